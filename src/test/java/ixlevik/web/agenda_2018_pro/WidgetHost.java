/*
 * Plays the launcher and Android for one widget per instance. The constructor writes the input
 * files and binds widget id index + 1 to the service's nested receiver. place sends
 * APPWIDGET_UPDATE and starts the service with the intent the receiver asked for, and view reads
 * back what the AppWidgetManager shadow holds. Service globals are read and written by reflection.
 * newProcess must run before each test, because the services' statics, the main flag and the wake
 * lock outlive a Robolectric test; start creates the service only while controller is null.
 */
package ixlevik.web.agenda_2018_pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import anywheresoftware.b4a.phone.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the widgets in Robolectric: writes the input that the agenda app would
 * have written, binds a widget to a receiver, delivers its broadcasts, creates and starts the
 * service that the receiver asks for, and sets the globals that the hidden strings would fill.
 */
final class WidgetHost {
    /** The four widgets and the names of their globals: database folder, file, table, app package, entry time, entry text, calendar id, day. */
    static final Object[][] WIDGETS = {
            {wid_age_2x2.class, "_path", "_nomedatabase", "_nometabella", "_packageandroid", "_clock", "_campotesto", "_calendarid", "_aday"},
            {wid_age_3x3.class, "_dbdirectory", "_dbname", "_tablename", "_targetapppackage", "_current_hour_minute", "_alarmmessage", "_calendarid", "_dayofyear"},
            {wid_age_3x4.class, "_dbdir", "_dbfilename", "_tablename", "_apppackagename", "_ora_c_hhmm", "_notificationtext", "_idcalendar", "_dayofyear"},
            {wid_age_4x4.class, "_databasepath", "_databasename", "_tablename", "_apppackage", "_ora", "_testonotifica", "_idcalendario", "_giornoanno"}};
    /**
     * Package name the service is given as the app to launch; TapWidgetTest registers its Main
     * activity.
     */
    static final String AGENDA_PACKAGE = "test.agenda.app";
    /**
     * Written to before.txt. The widgets are expected to show day of year BEFORE + 2 and database
     * row BEFORE + 1, that is, day 42 and row 41.
     */
    static final int BEFORE = 40;
    /**
     * Stored only in row BEFORE + 1 under nota_4, to check the cut at 60 characters.
     */
    static final String LONG_NOTE = "a note much longer than sixty characters, to be cut at the sixtieth one";

    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    final File dbDir = new File(Environment.getExternalStorageDirectory(), "agenda");
    final Object[] spec;
    final Class<?> service;
    /**
     * index + 1 keeps the ids from 1 to 4 and never 0, which AppWidgetManager reserves as
     * INVALID_APPWIDGET_ID.
     */
    final int widgetId;
    /**
     * Null until the first start, and again after a test clears it; while it is non-null the
     * service exists and keeps its globals.
     */
    ServiceController<? extends Service> controller;

    /** A new process: the statics that Robolectric keeps from one test to the next are reset. */
    static void newProcess() throws Exception {
        // Clears each service's processBA static, which would otherwise survive into the next
        // test's new Application.
        for (Object[] w : WIDGETS)
            set((Class<?>) w[0], "processBA", null);
        main.processGlobalsRun = false;
        // Releases a partial wake lock left held by an earlier test.
        Phone.PhoneWakeState.ReleasePartialLock();
    }

    WidgetHost(int index, String silent) throws Exception {
        spec = WIDGETS[index];
        service = (Class<?>) spec[0];
        writeInput(silent, 0);
        widgetId = index + 1;
        shadowOf(widgets).bindAppWidgetId(widgetId, receiver());
    }

    /** silent.txt (line 9 sound or silent, line 13 the calendar id), before.txt and the agenda database. */
    void writeInput(String silent, int calendarId) throws Exception {
        // Fourteen lines, indices 0 to 13, all "0" except indices 9 and 13. For example, silent
        // "1" with id 3 gives "0" nine times, then "1", then "0" three times, then "3", each line
        // followed by a newline.
        String[] lines = new String[14];
        java.util.Arrays.fill(lines, "0");
        lines[9] = silent;
        lines[13] = String.valueOf(calendarId);
        Files.write(new File(app.getFilesDir(), "silent.txt").toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(app.getFilesDir(), "before.txt").toPath(), String.valueOf(BEFORE).getBytes(StandardCharsets.UTF_8));
        dbDir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dbDir, "agenda.db"), null);
        StringBuilder columns = new StringBuilder("create table if not exists agenda (");
        for (int k = 1; k <= 15; k++)
            columns.append(k > 1 ? ", " : "").append("ora_").append(k).append(" text, nota_").append(k).append(" text");
        // Thirty text columns: ora_1, nota_1 through ora_15, nota_15.
        db.execSQL(columns.append(")").toString());
        // Emptying the table keeps exactly 366 rows, however often writeInput runs on the same
        // file.
        db.delete("agenda", null, null);
        // Row r holds "row r entry k" under nota_k with every ora_k empty; row BEFORE + 1 has
        // LONG_NOTE under nota_4 instead.
        for (int row = 0; row < 366; row++) {
            ContentValues values = new ContentValues();
            for (int k = 1; k <= 15; k++) {
                values.put("ora_" + k, "");
                values.put("nota_" + k, k == 4 && row == BEFORE + 1 ? LONG_NOTE : "row " + row + " entry " + k);
            }
            db.insert("agenda", null, values);
        }
        db.close();
    }

    ComponentName receiver() {
        // The receiver is a nested class of the service, for example wid_age_2x2$wid_age_2x2_BR
        // for the first widget.
        return new ComponentName(app, service.getName() + "$" + service.getSimpleName() + "_BR");
    }

    /** Android's broadcast to the widget's receiver; returns the intent it started the service with. */
    Intent broadcast(String action) {
        app.sendBroadcast(new Intent(action).setComponent(receiver()));
        return startedService();
    }

    /**
     * The intent that the receiver started this service with. Robolectric also hands an explicit
     * broadcast to the other receivers whose filter takes its action: what they start is dropped.
     */
    Intent startedService() {
        idle();
        Intent ours = null;
        // Drains the whole started-service queue so that later calls start empty, keeping the last
        // intent aimed at this service; gives null if there was none.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(service.getName()))
                ours = i;
        }
        return ours;
    }

    /** Android creates the service; the globals that hidden strings would fill are then set; then it starts. */
    void start(Intent intent) throws Exception {
        // Creation happens once per controller. The globals are set after create and before the
        // first startCommand, so that this command already sees them.
        if (controller == null) {
            controller = Robolectric.buildService(service.asSubclass(Service.class), intent).create();
            set(service, (String) spec[1], dbDir.getPath());
            set(service, (String) spec[2], "agenda.db");
            set(service, (String) spec[3], "agenda");
            set(service, (String) spec[4], AGENDA_PACKAGE);
            set(service, "_formato_ore", "HH:mm");
        }
        // withIntent replaces the controller's intent, so a controller created for one broadcast
        // can take the next one; the flags are 0 and the start id is 1.
        controller.withIntent(intent).startCommand(0, 1);
    }

    /** Places the widget: APPWIDGET_UPDATE to its receiver, and the service that it starts. */
    void place() throws Exception {
        start(broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
    }

    /** The alarms pending for this widget's service. */
    List<ScheduledAlarm> alarms() {
        List<ScheduledAlarm> ours = new ArrayList<ScheduledAlarm>();
        for (ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            // Matching on the saved intent's class keeps out the alarms of the other widget
            // services.
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(service.getName()))
                ours.add(a);
        }
        return ours;
    }

    View view(String name) {
        View root = shadowOf(widgets).getViewFor(widgetId);
        // An unknown name gives id 0 and no view is found, so text and color then throw a
        // NullPointerException.
        return root.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    int color(String name) {
        return ((TextView) view(name)).getCurrentTextColor();
    }

    /** What the widget shows, as the start command prints it. */
    String shows() {
        StringBuilder s = new StringBuilder(service.getSimpleName() + ": ");
        for (String v : new String[]{"mese", "giorno_sett", "giorno_mese", "lclock"})
            s.append(v).append("=\"").append(text(v)).append("\" ");
        // The mask drops the alpha byte: Color.rgb(240, 0, 0) is 0xFFF00000 and prints as #F00000.
        s.append(String.format("lclock colour=#%06X icon=%s%n", color("lclock") & 0xFFFFFF,
                view("imageview2").getVisibility() == View.VISIBLE ? "sound" : "silent"));
        for (int k = 1; k <= 15; k++)
            s.append("  label_").append(k).append(": ").append(text("label_" + k)).append('\n');
        return s.toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the latest partial wake lock is still held five seconds on. */
    static boolean wakeLockHeldFiveSecondsOn() {
        // Advancing the main looper five seconds first runs any delayed release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return ShadowPowerManager.getLatestWakeLock().isHeld();
    }

    static Object get(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        // setAccessible lets the tests reach the services' non-public statics; the null receiver
        // means only static fields work.
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
