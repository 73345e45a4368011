/*
 * Drives a home-screen widget that shows the date, a clock and fifteen agenda notes read from the
 * SQLite row for the current day of the year, and rings an hourly chime and note alarms. A
 * broadcast receiver forwards each system intent into the service, which passes it to the widget
 * event dispatcher, redraws the views through _rv_requestupdate and books its own restart at the
 * start of the next minute. The redraw therefore repeats about once a minute. Each refresh takes a
 * partial wake lock that timer pausa3 releases five seconds later, while the chime and alarm steps
 * are chained through timers pausa1, pausa2 and pausa5. All state sits in static fields shared by
 * the lifecycle callbacks, the event subs and the timers, and _process_globals must fill them
 * before any sub runs.
 */
package ixlevik.web.agenda_2018_pro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.MediaPlayerWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.RemoteViewsWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.PackageManagerWrapper;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.sql.SQL;
import anywheresoftware.b4j.object.JavaObject;

import b4a.example.dateutils;

import edsmith.calendar.Calendar;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Android service that hosts the widget; its lifecycle callbacks hand control to the shared
 * runtime, which calls the underscore-prefixed subs below by event name.
 */
public class wid_age_4x4 extends Service {

    /**
     * Receiver for the widget's system broadcasts: it turns each broadcast into a start of the
     * service, carrying the original intent as an extra so handleStart can unwrap it again.
     */
    public static class wid_age_4x4_BR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent in = new Intent(context, wid_age_4x4.class);
            // A null broadcast intent still starts the service, just without the extra, and
            // handleStart then falls back to the service's own intent.
            if (intent != null) {
                in.putExtra("b4a_internal_intent", intent);
            }
            context.startService(in);
        }

    }

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no service instance is
     * alive.
     */
    static wid_age_4x4 mostCurrent;
    /**
     * Built only by the first onCreate in the process; later instances of the service reuse it and
     * its loaded sub table.
     */
    public static BA processBA;
    public static String _anno_c = "";
    /**
     * Agenda year: _rv_requestupdate shows live data only while the current year equals this value
     * and a frozen page otherwise.
     */
    public static int _no_co = 0;
    public static String _databasename = "";
    public static String _databasepath = "";
    public static String _tablename = "";
    public static SQL _database = null;
    public static SQL.CursorWrapper _cur = null;
    public static String _ag_ann = "";
    public static String _apppackage = "";
    public static String[] _nota_wd = null;
    public static String[] _ora_wd = null;
    public static String[] _label_wd = null;
    public static String[] _oreliteralicomposto = null;
    public static int _g_m = 0;
    public static int _volcorrente = 0;
    public static int _volallarme = 0;
    /**
     * Notification id, taken from the hour of the alarm time, so _pausa5_tick can cancel and
     * repost the same notification.
     */
    public static int _id = 0;
    public static int _giornoanno = 0;
    /**
     * Calendar id read from entry 13 of silent.txt; calendar events are merged only when it is
     * above zero.
     */
    public static int _idcalendario = 0;
    public static int _defaulttextcolor = 0;
    public static int _holidaycolor = 0;
    public static int _clockcolor = 0;
    public static int _monthcolor = 0;
    public static int _saturdaycolor = 0;
    public static boolean _suonaora = false;
    public static boolean _suonabile = false;
    public static boolean _hourlychime = false;
    public static Phone _afono = null;
    public static Phone _volcontrol = null;
    public static Object[] _mylock = null;
    public static String[] _rispostaxml = null;
    public static String _oratestuale = "";
    public static String _g_s = "";
    public static String _n_mese = "";
    public static String _prefissosuono = "";
    /**
     * Clock format restored after every temporary DateTime format change, because DateTime formats
     * are process-wide.
     */
    public static String _formato_ore = "";
    /**
     * Current time as its first five characters, e.g. "14:05", compared with the times stored in
     * the table.
     */
    public static String _ora = "";
    public static String _testonotifica = "";
    public static String _iconanotifica = "";
    public static NotificationWrapper _notifica = null;
    public static Timer _pausa1 = null;
    public static Timer _pausa2 = null;
    public static Timer _pausa3 = null;
    public static Timer _pausa5 = null;
    public static MediaPlayerWrapper _sound = null;
    public static RemoteViewsWrapper _rv = null;
    public static Phone.PhoneWakeState _partialwake = null;
    private ServiceHelper _service;
    public Common __c = null;
    public dateutils _dateutils = null;
    public main _main = null;
    public slidingpanels _slidingpanels = null;
    public wid_age_2x2 _wid_age_2x2 = null;
    public wid_age_3x4 _wid_age_3x4 = null;
    public wid_age_3x3 _wid_age_3x3 = null;

    public static Class<?> getObject() {
        return wid_age_4x4.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // Only the first instance in the process creates the runtime, runs main's
        // initializeProcessGlobals by reflection and loads the sub table; any failure there is
        // rethrown unchecked and aborts creation.
        if (processBA == null) {
            processBA = new BA(this, null, null, "ixlevik.web.agenda_2018_pro",
                    "ixlevik.web.agenda_2018_pro.wid_age_4x4");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals")
                        .invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "ixlevik.web.agenda_2018_pro.wid_age_4x4", processBA,
                    _service, Common.Density);
        }
        // service_create is raised here only when the starter helper allows it; otherwise
        // onStartCommand queues it together with the start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (wid_age_4x4) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Legacy start entry point, forwarded with zero flags and id.
        onStartCommand(intent, 0, 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the starter helper cannot run the start yet, the queued runnable raises
        // service_create before handleStart, so create always comes before start.
        if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            @Override
            public void run() {
                wid_age_4x4.this.handleStart(intent);
            }
        })) {
            ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
                @Override
                public void run() {
                    wid_age_4x4.processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (wid_age_4x4) Create **");
                    wid_age_4x4.processBA.raiseEvent(null, "service_create");
                    wid_age_4x4.this.handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        }
        processBA.runHook("onstartcommand", this, new Object[]{intent, flags, startId});
        // The system does not restart the service after a kill; the exact alarm booked in
        // _service_start brings it back instead.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    /**
     * Calls service_start only if the sub exists, passing a wrapper only when the sub takes a
     * parameter; the receiver's wrapped broadcast takes precedence over the start intent itself.
     */
    private void handleStart(Intent intent) {
        BA.LogInfo("** Service (wid_age_4x4) Start **");
        Method method = processBA.htSubs.get("service_start");
        if (method != null) {
            if (method.getParameterTypes().length > 0) {
                IntentWrapper wrapper = new IntentWrapper();
                // With a null intent the wrapper is passed without an object set.
                if (intent != null) {
                    if (intent.hasExtra("b4a_internal_intent")) {
                        wrapper.setObject((Intent) intent.getParcelableExtra("b4a_internal_intent"));
                    } else {
                        wrapper.setObject(intent);
                    }
                }
                processBA.raiseEvent(null, "service_start", wrapper);
            } else {
                processBA.raiseEvent(null, "service_start");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (wid_age_4x4) Destroy **");
        // service_destroy runs before the service reference is cleared, so the handler still sees
        // a live service.
        processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
        mostCurrent = null;
        processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Opens the app whose package name is in _apppackage; when that fails the exception is
     * recorded and a long toast is shown instead.
     */
    public static String _imageview2_click() throws Exception {
        try {
            IntentWrapper _in = new PackageManagerWrapper().GetApplicationIntent(_apppackage);
            Common.StartActivity(processBA, _in.getObject());
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to launch app! "), true);
        }
        return "";
    }

    /**
     * Same launch as _imageview2_click, bound to the other icon of the pair toggled in
     * _rv_requestupdate.
     */
    public static String _imageview4_click() throws Exception {
        try {
            IntentWrapper _in = new PackageManagerWrapper().GetApplicationIntent(_apppackage);
            Common.StartActivity(processBA, _in.getObject());
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to launch app! "), true);
        }
        return "";
    }

    /**
     * Same launch as _imageview2_click, for the settings label.
     */
    public static String _label_set_click() throws Exception {
        try {
            IntentWrapper _in = new PackageManagerWrapper().GetApplicationIntent(_apppackage);
            Common.StartActivity(processBA, _in.getObject());
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to launch app! "), true);
        }
        return "";
    }

    public static String _truncatetext(String _text) throws Exception {
        // Caps widget text at 60 characters: a 75-character note keeps its first 60, a shorter one
        // is returned as it is.
        return _text.length() > 60 ? _text.substring(0, 60) : _text;
    }

    /**
     * Second step of the chime, fired 2 seconds after _play_ora starts the doorbell.
     */
    public static String _pausa1_tick() throws Exception {
        if (_suonaora) {
            DateTime.setTimeFormat("HH");
            // The hour as two digits picks the clip, so at 09:00 the asset name is _prefissosuono
            // followed by "09".
            _oratestuale = DateTime.Time(DateTime.getNow());
            // stream 3 = music
            Phone.SetVolume(3, _volallarme, false);
            if (_suonabile) {
                _sound.Load(File.getDirAssets(), _prefissosuono + _oratestuale + "");
                _sound.Play();
            }
        }
        // Disarms itself so it fires only once, and arms pausa2 to restore the volume 10 seconds
        // later.
        _pausa1.setEnabled(false);
        _pausa2.setEnabled(true);
        return "";
    }

    public static String _pausa2_tick() throws Exception {
        // Puts back the music volume saved by _play_ora and ends the wake lock taken for the
        // refresh.
        Phone.SetVolume(3, _volcorrente, false);
        Phone.PhoneWakeState.ReleasePartialLock();
        _pausa2.setEnabled(false);
        return "";
    }

    public static String _pausa3_tick() throws Exception {
        // Ends the wake lock five seconds after a start or a refresh; it is disarmed so it fires
        // only once per arming.
        Phone.PhoneWakeState.ReleasePartialLock();
        _pausa3.setEnabled(false);
        return "";
    }

    /**
     * Runs 8 seconds after _play_alarm: it replaces the insistent notification with a
     * non-insistent copy under the same id, so the repeating alert stops but the note stays
     * visible.
     */
    public static String _pausa5_tick() throws Exception {
        DateTime.setTimeFormat("");
        _notifica.Cancel(_id);
        _notifica.Initialize();
        _notifica.setLight(true);
        _notifica.setVibrate(true);
        _notifica.setOnGoingEvent(true);
        _notifica.setSound(true);
        _notifica.setIcon(_iconanotifica);
        _notifica.SetInfo(processBA, _ag_ann + DateTime.Time(DateTime.getNow()), _testonotifica, "");
        _notifica.setAutoCancel(true);
        _notifica.setInsistent(false);
        _notifica.Notify(_id);
        // Restores the clock format that was replaced at the top of this sub.
        DateTime.setTimeFormat(_formato_ore);
        _pausa5.setEnabled(false);
        return "";
    }

    /**
     * Raises the note alarm at most once per stored time, even though the refresh that calls it
     * runs every minute.
     */
    public static String _play_alarm() throws Exception {
        // Notification id from the hour part of _ora, e.g. "14:30" gives 14.
        _id = (int) Double.parseDouble(_ora.substring(0, 2));
        // suonato.txt remembers the last alarm time so it rings only once
        if (File.Exists(File.getDirInternal(), "suonato.txt")) {
            // The same time as the stored one means this alarm has already rung, so nothing
            // happens; a different time replaces the file and the alarm rings.
            if (File.ReadString(File.getDirInternal(), "suonato.txt").equals(_ora)) {
                return "";
            }
            File.Delete(File.getDirInternal(), "suonato.txt");
        }
        DateTime.setTimeFormat("");
        _iconanotifica = "icon";
        DateTime.setTimeFormat("");
        _notifica.Initialize();
        _notifica.setLight(true);
        _notifica.setVibrate(true);
        _notifica.setOnGoingEvent(true);
        _notifica.setSound(true);
        _notifica.setIcon(_iconanotifica);
        _notifica.SetInfo(processBA, _ag_ann + DateTime.Time(DateTime.getNow()), _testonotifica, "");
        _notifica.setAutoCancel(true);
        // Insistent mode repeats the alert sound until pausa5 reposts the notification without it.
        _notifica.setInsistent(true);
        _notifica.Notify(_id);
        _pausa5.setEnabled(true);
        // Remembers this time so the next refresh within the same minute returns early at the
        // check above.
        File.WriteString(File.getDirInternal(), "suonato.txt", _ora);
        DateTime.setTimeFormat(_formato_ore);
        return "";
    }

    /**
     * First step of the hourly chime: it saves the music volume, plays the doorbell one step below
     * the alarm volume and arms pausa1 for the hour clip, e.g. with _volallarme 7 the doorbell
     * plays at 6 and the clip at 7.
     */
    public static String _play_ora() throws Exception {
        _volcorrente = Phone.GetVolume(3);
        Phone.SetVolume(3, _volallarme - 1, false);
        _sound.Initialize();
        _sound.Load(File.getDirAssets(), "doorbell.mp3");
        _sound.Play();
        _pausa1.setEnabled(true);
        return "";
    }

    /**
     * Resets every shared field and derives the package name, notification title, database name,
     * database path and table name from the year string _anno_c.
     */
    public static String _process_globals() throws Exception {
        _anno_c = BA.__b(new byte[]{}, 186479);
        _no_co = 2018;
        _databasename = "";
        _databasepath = "";
        _tablename = "";
        _database = new SQL();
        _cur = new SQL.CursorWrapper();
        _ag_ann = "";
        _apppackage = "";
        _apppackage = BA.__b(new byte[]{}, 522028)
                + _anno_c + BA.__b(new byte[]{}, 733167);
        _ag_ann = BA.__b(new byte[]{}, 399052) + _anno_c
                + BA.__b(new byte[]{}, 829101);
        _databasename = BA.__b(new byte[]{}, 411016) + _anno_c
                + BA.__b(new byte[]{}, 180508);
        // The database file is placed under the external storage root.
        _databasepath = File.getDirRootExternal() + BA.__b(new byte[]{}, 464426)
                + _anno_c + BA.__b(new byte[]{}, 203931);
        _tablename = BA.__b(new byte[]{}, 53780) + _anno_c;
        _nota_wd = new String[0];
        Arrays.fill(_nota_wd, "");
        _ora_wd = new String[0];
        Arrays.fill(_ora_wd, "");
        _label_wd = new String[0];
        Arrays.fill(_label_wd, "");
        _oreliteralicomposto = new String[0];
        Arrays.fill(_oreliteralicomposto, "");
        // Index j (0 to 14) ties column ora_{j+1} and nota_{j+1} to the view label_{j+1}; the
        // refresh loops rely on the three arrays lining up.
        _nota_wd = new String[]{"nota_1", "nota_2", "nota_3", "nota_4", "nota_5", "nota_6", "nota_7", "nota_8",
                "nota_9", "nota_10", "nota_11", "nota_12", "nota_13", "nota_14", "nota_15"};
        _ora_wd = new String[]{"ora_1", "ora_2", "ora_3", "ora_4", "ora_5", "ora_6", "ora_7", "ora_8",
                "ora_9", "ora_10", "ora_11", "ora_12", "ora_13", "ora_14", "ora_15"};
        _label_wd = new String[]{"label_1", "label_2", "label_3", "label_4", "label_5", "label_6", "label_7", "label_8",
                "label_9", "label_10", "label_11", "label_12", "label_13", "label_14", "label_15"};
        // Fifteen fixed hour strings, one per slot, compared in _rv_requestupdate with the first
        // two characters of _ora for slots that have no stored time.
        _oreliteralicomposto = new String[]{BA.__b(new byte[]{}, 512746), BA.__b(new byte[]{}, 329756),
                BA.__b(new byte[]{}, 574326), BA.__b(new byte[]{}, 361687),
                BA.__b(new byte[]{}, 280520), BA.__b(new byte[]{}, 34839),
                BA.__b(new byte[]{}, 191081), BA.__b(new byte[]{}, 274712),
                BA.__b(new byte[]{}, 726184), BA.__b(new byte[]{}, 768377),
                BA.__b(new byte[]{}, 551407), BA.__b(new byte[]{}, 592775),
                BA.__b(new byte[]{}, 656721), BA.__b(new byte[]{}, 46276),
                BA.__b(new byte[]{}, 268501)};
        _g_m = 0;
        _volcorrente = 0;
        _volallarme = 0;
        _id = 0;
        _giornoanno = 0;
        _idcalendario = 0;
        _defaulttextcolor = 0;
        _holidaycolor = 0;
        _clockcolor = 0;
        _monthcolor = 0;
        _saturdaycolor = 0;
        _suonaora = false;
        _suonaora = true;
        _suonabile = false;
        _hourlychime = false;
        _hourlychime = false;
        _afono = new Phone();
        _volcontrol = new Phone();
        _mylock = new Object[0];
        int length = _mylock.length;
        for (int i = 0; i < length; i++) {
            _mylock[i] = new Object();
        }
        _rispostaxml = new String[0];
        Arrays.fill(_rispostaxml, "");
        _oratestuale = "";
        _g_s = "";
        _n_mese = "";
        _prefissosuono = "";
        _formato_ore = "";
        _ora = "";
        _testonotifica = "";
        _iconanotifica = "";
        _notifica = new NotificationWrapper();
        _testonotifica = BA.__b(new byte[]{}, 866889);
        _pausa1 = new Timer();
        _pausa2 = new Timer();
        _pausa3 = new Timer();
        _pausa5 = new Timer();
        _sound = new MediaPlayerWrapper();
        _rv = new RemoteViewsWrapper();
        _partialwake = new Phone.PhoneWakeState();
        // Chooses one of two clock formats, depending on the value of a system setting.
        if (Phone.GetSettings(BA.__b(new byte[]{}, 541147))
                .equals(BA.__b(new byte[]{}, 307682))) {
            _formato_ore = BA.__b(new byte[]{}, 977712);
        } else {
            _formato_ore = BA.__b(new byte[]{}, 96417);
        }
        return "";
    }

    /**
     * Raised when the widget is disabled: it cancels the scheduled restart and stops the service.
     */
    public static String _rv_disabled() throws Exception {
        Common.CancelScheduledService(processBA, "");
        Common.StopService(processBA, "");
        return "";
    }

    /**
     * Redraws the whole widget, live for the agenda year and frozen on a stored day otherwise,
     * then pushes the views in one update.
     */
    public static String _rv_requestupdate() throws Exception {
        // The lock is held until pausa3, armed at the end of this sub, releases it.
        Phone.PhoneWakeState.PartialLock(processBA);
        List _silentlist = File.ReadList(File.getDirInternal(), "silent.txt");
        // Entry 9 of silent.txt picks which of the two launch icons is shown: "0" shows
        // ImageView2, "1" shows ImageView4, and any other value leaves both as they are.
        if (_silentlist.Get(9).equals("0")) {
            _rv.SetVisible(processBA, "ImageView2", true);
            _rv.SetVisible(processBA, "ImageView4", false);
        } else if (_silentlist.Get(9).equals("1")) {
            _rv.SetVisible(processBA, "ImageView2", false);
            _rv.SetVisible(processBA, "ImageView4", true);
        }
        if (DateTime.GetYear(DateTime.getNow()) == _no_co) {
            DateTime.setTimeFormat("MMMM");
            _n_mese = DateTime.Time(DateTime.getNow());
            _rv.SetText(processBA, "mese", BA.ObjectToCharSequence(_n_mese));
            DateTime.setTimeFormat("");
            // Colors are reset to the default first because the views keep the color from the
            // previous refresh.
            _rv.SetTextColor(processBA, "giorno_sett", _defaulttextcolor);
            _rv.SetTextColor(processBA, "giorno_mese", _defaulttextcolor);
            DateTime.setTimeFormat("EEEE");
            _g_s = DateTime.Time(DateTime.getNow());
            _rv.SetText(processBA, "giorno_sett", BA.ObjectToCharSequence(_g_s));
            // Day of week 1 is Sunday and gets the holiday color, 7 is Saturday and gets the
            // Saturday color.
            if (DateTime.GetDayOfWeek(DateTime.getNow()) == 1) {
                _rv.SetTextColor(processBA, "giorno_sett", _holidaycolor);
                _rv.SetTextColor(processBA, "giorno_mese", _holidaycolor);
            } else if (DateTime.GetDayOfWeek(DateTime.getNow()) == 7) {
                _rv.SetTextColor(processBA, "giorno_sett", _saturdaycolor);
                _rv.SetTextColor(processBA, "giorno_mese", _saturdaycolor);
            }
            DateTime.setTimeFormat("d");
            _g_m = (int) Double.parseDouble(DateTime.Time(DateTime.getNow()));
            _rv.SetText(processBA, "giorno_mese", BA.ObjectToCharSequence(_g_m));
            DateTime.setTimeFormat("mm");
            // on the full hour
            if (DateTime.Time(DateTime.getNow()).equals("00") && _hourlychime) {
                List _setting = File.ReadList(File.getDirInternal(), "silento.txt");
                // In silento.txt, entry 24 holds the alarm volume, 26 whether sound is allowed and
                // 25 whether the spoken hour plays.
                _volallarme = (int) BA.ObjectToNumber(_setting.Get(24));
                if (_setting.Get(26).equals("1")) {
                    _suonabile = true;
                    if (_setting.Get(25).equals("1")) {
                        _suonaora = true;
                    } else {
                        _suonaora = false;
                    }
                    DateTime.setTimeFormat("");
                    if (_setting.Get((int) Double.parseDouble(DateTime.Time(DateTime.getNow()))).equals("0")) {
                        _sound.Initialize();
                        _play_ora();
                    }
                } else {
                    // With sound not allowed the doorbell still plays, but _suonabile is false so
                    // pausa1 skips the hour clip.
                    _suonabile = false;
                    _play_ora();
                }
            }
            DateTime.setTimeFormat(_formato_ore);
            _rv.SetText(processBA, "lClock", BA.ObjectToCharSequence(DateTime.Time(DateTime.getNow())));
            _ora = DateTime.Time(DateTime.getNow()).substring(0, 5);
            // The database is opened on each refresh and closed again at the end of this sub.
            _database.Initialize(_databasepath, _databasename, true);
            _cur.setObject(_database.ExecQuery("Select ora_1, nota_1, ora_2, nota_2, ora_3, nota_3, ora_4, nota_4, ora_5, nota_5, ora_6, nota_6, ora_7, nota_7, ora_8, nota_8, ora_9, nota_9, ora_10, nota_10, ora_11, nota_11, ora_12, nota_12, ora_13, nota_13, ora_14, nota_14, ora_15, nota_15 from "
                    + _tablename));
            // One row per day in calendar order: day of year 34 (3 February) is row 33.
            _cur.setPosition(DateTime.GetDayOfYear(DateTime.getNow()) - 1);
            for (int j = 0; j <= 14; j++) {
                _rv.SetText(processBA, _label_wd[j],
                        BA.ObjectToCharSequence(_truncatetext(_cur.GetString(_nota_wd[j]))));
                // Slots whose stored time is null, empty, "_" or "-" are treated as having no
                // time.
                if (_cur.GetString(_ora_wd[j]) != null && !_cur.GetString(_ora_wd[j]).equals("")
                        && !_cur.GetString(_ora_wd[j]).equals("_") && !_cur.GetString(_ora_wd[j]).equals("-")) {
                    // The stored hour sits at characters 1–2 after one leading character, so "
                    // 14:30" gives "14"; a slot in the current hour is painted brown, others
                    // black.
                    if (_ora.substring(0, 2).equals(_cur.GetString(_ora_wd[j]).substring(1, 3))) {
                        _rv.SetTextColor(processBA, _label_wd[j], Colors.RGB(150, 50, 0));
                    } else {
                        _rv.SetTextColor(processBA, _label_wd[j], Colors.Black);
                    }
                    if (_cur.GetString(_ora_wd[j]).substring(6, 7).equals("")) {
                        // fifteen minutes ahead
                        _ora = DateTime.Time(DateTime.getNow() + 900000L).substring(0, 5);
                    }
                    // An exact "HH:mm" match paints the slot red, uses its note as the
                    // notification text and raises the alarm.
                    if (_ora.equals(_cur.GetString(_ora_wd[j]).substring(1, 6))
                            && _cur.GetString(_ora_wd[j]).startsWith("")) {
                        _testonotifica = _cur.GetString(_nota_wd[j]);
                        _rv.SetTextColor(processBA, _label_wd[j], Colors.RGB(250, 0, 0));
                        _play_alarm();
                    }
                    // Resets _ora because the check above may have moved it fifteen minutes ahead
                    // for this slot.
                    _ora = DateTime.Time(DateTime.getNow()).substring(0, 5);
                } else if (_ora.substring(0, 2).equals(_oreliteralicomposto[j])) {
                    _rv.SetTextColor(processBA, _label_wd[j], Colors.RGB(150, 50, 0));
                } else {
                    _rv.SetTextColor(processBA, _label_wd[j], Colors.Black);
                }
            }
            // Calendar events are merged after the table notes, so a matching event overwrites the
            // note in its slot.
            _idcalendario = (int) BA.ObjectToNumber(_silentlist.Get(13));
            _giornoanno = DateTime.GetDayOfYear(DateTime.getNow());
            if (_idcalendario > 0) {
                _sincro_wcal();
            }
        } else {
            // Frozen mode: the day number comes from before.txt, and the shown date is that day
            // plus 2 in the agenda year, e.g. "100" gives "102/2018" under the "DDD/yyyy" format.
            _giornoanno = (int) Double.parseDouble(File.ReadString(File.getDirInternal(), "before.txt"));
            DateTime.setDateFormat("DDD/yyyy");
            DateTime.setTimeFormat("MMMM");
            _n_mese = DateTime.Time(DateTime.DateParse(BA.NumberToString(_giornoanno + 2) + "/" + BA.NumberToString(_no_co)));
            _rv.SetText(processBA, "mese", BA.ObjectToCharSequence(_n_mese));
            DateTime.setTimeFormat("");
            _rv.SetTextColor(processBA, "giorno_sett", _defaulttextcolor);
            _rv.SetTextColor(processBA, "giorno_mese", _defaulttextcolor);
            DateTime.setTimeFormat("EEEE");
            _g_s = DateTime.Time(DateTime.DateParse(BA.NumberToString(_giornoanno + 2) + "/" + BA.NumberToString(_no_co)));
            _rv.SetText(processBA, "giorno_sett", BA.ObjectToCharSequence(_g_s));
            if (DateTime.GetDayOfWeek(DateTime.DateParse(BA.NumberToString(_giornoanno + 2) + "/" + BA.NumberToString(_no_co)))
                    == 1) {
                _rv.SetTextColor(processBA, "giorno_sett", _holidaycolor);
                _rv.SetTextColor(processBA, "giorno_mese", _holidaycolor);
            } else if (DateTime.GetDayOfWeek(DateTime.DateParse(BA.NumberToString(_giornoanno + 2) + "/"
                    + BA.NumberToString(_no_co))) == 7) {
                _rv.SetTextColor(processBA, "giorno_sett", _saturdaycolor);
                _rv.SetTextColor(processBA, "giorno_mese", _saturdaycolor);
            }
            DateTime.setTimeFormat("d");
            _g_m = (int) Double.parseDouble(DateTime.Time(DateTime.DateParse(BA.NumberToString(_giornoanno + 2) + "/"
                    + BA.NumberToString(_no_co))));
            _rv.SetText(processBA, "giorno_mese", BA.ObjectToCharSequence(_g_m));
            DateTime.setTimeFormat(_formato_ore);
            _rv.SetText(processBA, "lClock", BA.ObjectToCharSequence(DateTime.Time(DateTime.getNow())));
            // The clock text set just above is replaced by the agenda year, drawn in the holiday
            // color.
            _rv.SetText(processBA, "lClock", BA.ObjectToCharSequence(" " + BA.NumberToString(_no_co)));
            _rv.SetTextColor(processBA, "lClock", _holidaycolor);
            _ora = DateTime.Time(DateTime.getNow()).substring(0, 5);
            _database.Initialize(_databasepath, _databasename, true);
            _cur.setObject(_database.ExecQuery("Select nota_1,nota_2,nota_3,nota_4,nota_5,nota_6,nota_7,nota_8,nota_9,nota_10,nota_11,nota_12,nota_13,nota_14,nota_15 from "
                    + _tablename));
            // The row shown is the stored day plus one.
            _cur.setPosition(_giornoanno + 1);
            for (int i = 0; i <= 14; i++) {
                _rv.SetText(processBA, _label_wd[i],
                        BA.ObjectToCharSequence(_truncatetext(_cur.GetString(_nota_wd[i]))));
            }
        }
        _cur.Close();
        _database.Close();
        // Arms the lock release before pushing the views to the widget.
        _pausa3.setEnabled(true);
        _rv.UpdateWidget(processBA);
        return "";
    }

    /**
     * Deleting suonato.txt lets an alarm ring again after the service is recreated, and
     * silento.txt is created if it is missing.
     */
    public static String _service_create() throws Exception {
        if (File.Exists(File.getDirInternal(), "suonato.txt")) {
            File.Delete(File.getDirInternal(), "suonato.txt");
        }
        if (Common.Not(File.Exists(File.getDirInternal(), "silento.txt"))) {
            List _list2save = new List();
            _list2save.Initialize2(Common.ArrayToList(new int[]{}));
            File.WriteList(File.getDirInternal(), "silento.txt", _list2save);
        }
        // Timer intervals: pausa1 2 s, pausa2 10 s, pausa3 5 s, pausa5 8 s; each is armed only by
        // the subs that need it.
        _pausa1.Initialize(processBA, "pausa1", 2000L);
        _pausa2.Initialize(processBA, "pausa2", 10000L);
        _pausa3.Initialize(processBA, "pausa3", 5000L);
        _pausa5.Initialize(processBA, "pausa5", 8000L);
        // Views come from the 4x4 widget layout; the event prefix "rv" routes widget events to
        // _rv_requestupdate and _rv_disabled.
        _rv = RemoteViewsWrapper.createRemoteViews(processBA, R.layout.wid_age_4x4_layout, "", "rv");
        return "";
    }

    public static String _service_destroy() throws Exception {
        Common.CancelScheduledService(processBA, "");
        return "";
    }

    /**
     * Entry point for every start: it sets the palette, takes the wake lock, handles the widget
     * event and books the next start.
     */
    public static String _service_start(IntentWrapper _startingintent) throws Exception {
        _defaulttextcolor = Colors.RGB(0, 0, 0);
        _holidaycolor = Colors.RGB(240, 0, 0);
        _clockcolor = Colors.RGB(150, 150, 220);
        _monthcolor = Colors.RGB(0, 0, 100);
        _saturdaycolor = Colors.RGB(220, 110, 0);
        _rv.SetTextColor(processBA, "giorno_mese", _defaulttextcolor);
        _rv.SetTextColor(processBA, "giorno_sett", _defaulttextcolor);
        _rv.SetTextColor(processBA, "mese", _monthcolor);
        _rv.SetTextColor(processBA, "lClock", _clockcolor);
        Phone.PhoneWakeState.PartialLock(processBA);
        _pausa3.setEnabled(true);
        // Nothing more happens for a widget that was deleted.
        if (!_startingintent.getAction().equals("android.appwidget.action.APPWIDGET_DELETED")) {
            // HandleWidgetEvents returns true when it has handled the intent itself; otherwise the
            // widget is redrawn here directly.
            if (!_rv.HandleWidgetEvents(processBA, _startingintent.getObject())) {
                _rv_requestupdate();
            }
            // A disabled widget is not rescheduled, which ends the once-a-minute cycle.
            if (!_startingintent.getAction().equals("android.appwidget.action.APPWIDGET_DISABLED")) {
                _startserviceatexact(_nextminute(), "");
            }
        }
        return "";
    }

    /**
     * Books an exact wake-up start at tick _dt: below API 23 through the library call, from API 23
     * on through the method StartServiceAtExactWhileIdle called by reflection, so that method's
     * name must stay as it is.
     */
    public static String _startserviceatexact(long _dt, String _servicename) throws Exception {
        _volcontrol = new Phone();
        if (Phone.getSdkVersion() < 23) {
            Common.StartServiceAtExact(processBA, _servicename, _dt, true);
        } else {
            JavaObject _jo = new JavaObject();
            _jo.InitializeContext(processBA);
            _jo.RunMethod("StartServiceAtExactWhileIdle", new Object[]{_dt, true});
        }
        return "";
    }

    /**
     * Copies today's calendar events whose description holds "Sync by Agenda " plus the year into
     * the note slots of the widget.
     */
    public static String _sincro_wcal() throws Exception {
        Calendar _calendario = new Calendar();
        List _events = new List();
        _calendario.Initialize(processBA);
        _events.Initialize();
        // The previous formats are saved here and restored at the end because DateTime formats are
        // shared by the whole process.
        String _oldtimeformat = DateTime.getTimeFormat();
        String _olddateformat = DateTime.getDateFormat();
        DateTime.setTimeFormat("HH");
        DateTime.setDateFormat("D/yyyy");
        // Parses the day of year as "D/yyyy", and the query covers the 24 hours that follow.
        long _d = DateTime.DateTimeParse(BA.NumberToString(_giornoanno) + "/" + BA.NumberToString(_no_co), "");
        _events = _calendario.ListofEventsWithDescKeywordBetweenDates(_idcalendario, "Sync by Agenda " + _anno_c + "", _d,
                DateTime.TicksPerDay + _d);
        int limit = _events.getSize() - 1;
        // each event takes seven entries in the list
        for (int _i = 0; _i <= limit; _i += 7) {
            String _description = BA.ObjectToString(_events.Get(_i + 1));
            String _starthour = DateTime.Time(BA.ObjectToLongNumber(_events.Get(_i + 2)));
            int _posizioneora;
            // A two-digit number at description characters 25–26 names the slot directly, e.g.
            // "07" gives slot 6; otherwise the start hour minus 7 is used, so 07:00 gives slot 0
            // and 21:00 gives slot 14.
            if (_description.length() > 27 && Common.IsNumber(_description.substring(25, 27))) {
                _posizioneora = (int) (Double.parseDouble(_description.substring(25, 27)) - 1.0);
            } else {
                _posizioneora = (int) (Double.parseDouble(_starthour.substring(0, 2)) - 7.0);
            }
            // Positions outside slots 0–14 are dropped.
            if (_posizioneora >= 0 && _posizioneora <= 14) {
                _rv.SetText(processBA, _label_wd[_posizioneora],
                        BA.ObjectToCharSequence(_truncatetext(BA.ObjectToString(_events.Get(_i)))));
            }
        }
        DateTime.setTimeFormat(_oldtimeformat);
        DateTime.setDateFormat(_olddateformat);
        return "";
    }

    // start of the next minute
    public static long _nextminute() throws Exception {
        // Rounds down after adding a minute: now = 125,500 ms gives 185,500, minus 185,500 %
        // 60,000 = 5,500, which is 180,000.
        long next = DateTime.getNow() + DateTime.TicksPerMinute;
        return next - next % DateTime.TicksPerMinute;
    }

    /**
     * Sets an exact alarm that may fire during Doze; request code 1 with FLAG_UPDATE_CURRENT makes
     * each call replace the alarm already pending rather than add a second one.
     */
    public void StartServiceAtExactWhileIdle(Long timeMillis, Boolean wakeUp) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), getClass());
        PendingIntent pi = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.setExactAndAllowWhileIdle(wakeUp.booleanValue() ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, timeMillis.longValue(), pi);
    }
}
