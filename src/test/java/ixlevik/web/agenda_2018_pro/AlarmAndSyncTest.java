/*
 * Calls two service subs directly by reflection once each widget is placed. The alarm test fills
 * the entry time and text globals named in WidgetHost.WIDGETS, calls _play_alarm, and reads
 * notifications 9 and 10 from Robolectric's notification shadow, advancing the main looper to let
 * delayed posts run. The sync test fills CalendarStandIn through the content resolver, points each
 * service at calendar 3 and day DAY, calls _sincro_wcal and reads the labels back.
 */
package ixlevik.web.agenda_2018_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.CalendarContract.Events;

import anywheresoftware.b4a.objects.RemoteViewsWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

/** Jobs 5 and 6, behind the year check: the subs are called directly once the service runs. */
@RunWith(RobolectricTestRunner.class)
public class AlarmAndSyncTest {
    /**
     * Day of year given both to the inserted events and to each service's day global, so only
     * events on this day can match.
     */
    private static final int DAY = 100;

    @Before
    public void newProcess() throws Exception {
        WidgetHost.newProcess();
    }

    /**
     * The subs are public static methods without arguments on the service class, hence the null
     * receiver; a sub that throws surfaces as an InvocationTargetException.
     */
    private static Object call(WidgetHost host, String sub) throws Exception {
        return host.service.getMethod(sub).invoke(null);
    }

    private static boolean insistent(Notification n) {
        return (n.flags & Notification.FLAG_INSISTENT) != 0;
    }

    @Test
    public void entryAlarmRingsOnceAndIsPostedAgainAfterEightSeconds() throws Exception {
        for (int w = 0; w < 4; w++) {
            WidgetHost host = new WidgetHost(w, "0");
            host.place();
            NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
            ShadowNotificationManager notes = shadowOf(manager);
            WidgetHost.set(host.service, "_ag_ann", "Agenda");
            // spec[5] and spec[6] name this widget class's entry time and entry text globals,
            // which differ from class to class.
            WidgetHost.set(host.service, (String) host.spec[5], "09:30");
            WidgetHost.set(host.service, (String) host.spec[6], "Dentist");

            call(host, "_play_alarm");
            Notification n = notes.getNotification(9);
            assertEquals("Dentist", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals("Agenda", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
            assertTrue(insistent(n));
            // suonato.txt holds exactly the time of the entry that rang, with no trailing newline.
            assertEquals("09:30", new String(Files.readAllBytes(new File(host.app.getFilesDir(), "suonato.txt").toPath())));

            manager.cancel(9);
            call(host, "_play_alarm");
            assertNull(notes.getNotification(9));

            // Eight seconds of looper time run the delayed re-post, which comes back under the
            // same id without the insistent flag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            assertEquals("Dentist", notes.getNotification(9).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertFalse(insistent(notes.getNotification(9)));

            // A new time counts as a new entry: it is posted under id 10 and is insistent again.
            WidgetHost.set(host.service, (String) host.spec[5], "10:15");
            call(host, "_play_alarm");
            assertTrue(insistent(notes.getNotification(10)));
            // Drains this entry's delayed re-post, so that it cannot land during the next widget's
            // checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        }
    }

    private static void event(Context c, int calendar, int day, int hour, String title, String description) {
        Calendar start = Calendar.getInstance();
        // clear() zeroes the minutes, seconds and milliseconds, so the start falls exactly on the
        // given hour.
        start.clear();
        start.set(Calendar.YEAR, 2018);
        start.set(Calendar.DAY_OF_YEAR, day);
        start.set(Calendar.HOUR_OF_DAY, hour);
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_ID, calendar);
        v.put(Events.TITLE, title);
        v.put(Events.DESCRIPTION, description);
        v.put(Events.DTSTART, start.getTimeInMillis());
        v.put(Events.DTEND, start.getTimeInMillis() + 3600000);
        v.put(Events.ALL_DAY, 0);
        // Events.CONTENT_URI uses the com.android.calendar authority, so the row lands in
        // CalendarStandIn's in-memory table.
        c.getContentResolver().insert(Events.CONTENT_URI, v);
    }

    @Test
    public void calendarSyncWritesEachEventIntoItsSlot() throws Exception {
        Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        String longTitle = "a meeting whose title is much longer than the sixty characters of a label";
        // The slot number in the description picks the label: slot 05 gives label_5, and slot 12
        // gives label_12 with the title cut to 60 characters. The event that has the keyword but
        // no slot, at hour 10, is expected on label_4.
        event(c, 3, DAY, 8, "Slot five", "Sync by Agenda 2018 slot 05 x");
        event(c, 3, DAY, 8, longTitle, "Sync by Agenda 2018 slot 12 x");
        event(c, 3, DAY, 10, "At ten", "Sync by Agenda 2018");
        // None of these four may land: slot 20 is past the fifteen labels, calendar 4 and DAY + 1
        // are not the ones selected, and the last event lacks the keyword. Labels 6 to 8 therefore
        // keep their database text.
        event(c, 3, DAY, 9, "Out of range", "Sync by Agenda 2018 slot 20 x");
        event(c, 4, DAY, 9, "Other calendar", "Sync by Agenda 2018 slot 06 x");
        event(c, 3, DAY + 1, 9, "Other day", "Sync by Agenda 2018 slot 07 x");
        event(c, 3, DAY, 9, "No keyword", "Something else entirely 08 x");
        for (int w = 0; w < 4; w++) {
            WidgetHost host = new WidgetHost(w, "0");
            host.place();
            WidgetHost.set(host.service, "_anno_c", "2018");
            WidgetHost.set(host.service, (String) host.spec[7], 3);
            WidgetHost.set(host.service, (String) host.spec[8], DAY);

            call(host, "_sincro_wcal");
            // Each RemoteViewsWrapper field of the service is pushed to the AppWidgetManager,
            // because host.text reads the views that the manager holds for the widget id.
            for (Field f : host.service.getDeclaredFields()) {
                if (f.getType() == RemoteViewsWrapper.class)
                    ((RemoteViewsWrapper) f.get(null)).UpdateWidget((anywheresoftware.b4a.BA) WidgetHost.get(host.service, "processBA"));
            }
            assertEquals("Slot five", host.text("label_5"));
            assertEquals(longTitle.substring(0, 60), host.text("label_12"));
            assertEquals("At ten", host.text("label_4"));
            // Labels the sync leaves alone show database row BEFORE + 1, here "row 41 entry k".
            String row = "row " + (WidgetHost.BEFORE + 1) + " entry ";
            assertEquals(row + 6, host.text("label_6"));
            assertEquals(row + 7, host.text("label_7"));
            assertEquals(row + 8, host.text("label_8"));
        }
    }
}
