/*
 * Places each of the four widgets on fresh input, then checks what the bound view shows, the
 * single minute alarm and the wake lock. The second test flips the silent line and sends the
 * update broadcast again.
 */
package ixlevik.web.agenda_2018_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.graphics.Color;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Job 1: placing a widget shows the saved day's agenda. Run alone, it is the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class PlaceWidgetTest {
    @Before
    public void newProcess() throws Exception {
        WidgetHost.newProcess();
    }

    @Test
    public void placingEachWidgetShowsTheDayAfterTheAgendasYear() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(2018, Calendar.JANUARY, 1);
        // With BEFORE at 40 this is day of year 42, and the labels are expected to show database
        // row 41.
        day.set(Calendar.DAY_OF_YEAR, WidgetHost.BEFORE + 2);
        for (int w = 0; w < 4; w++) {
            WidgetHost host = new WidgetHost(w, "0");
            long before = System.currentTimeMillis();
            host.place();
            // Prints the widget's state, which is what the start command shows when this test runs
            // alone.
            System.out.print(host.shows());

            assertEquals(new SimpleDateFormat("MMMM").format(day.getTime()), host.text("mese"));
            assertEquals(new SimpleDateFormat("EEEE").format(day.getTime()), host.text("giorno_sett"));
            assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), host.text("giorno_mese"));
            assertEquals(" 2018", host.text("lclock"));
            // lclock is expected in red (240, 0, 0), and its text is the year with a leading
            // space.
            assertEquals(Color.rgb(240, 0, 0), host.color("lclock"));
            for (int k = 1; k <= 15; k++) {
                // Only row 41's nota_4 is longer than 60 characters, so label_4 is the only label
                // that is cut.
                String expected = k == 4 ? WidgetHost.LONG_NOTE.substring(0, 60) : "row " + (WidgetHost.BEFORE + 1) + " entry " + k;
                assertEquals(expected, host.text("label_" + k));
            }
            assertEquals(View.VISIBLE, host.view("imageview2").getVisibility());
            assertEquals(View.GONE, host.view("imageview4").getVisibility());

            assertEquals(1, host.alarms().size());
            ScheduledAlarm alarm = host.alarms().get(0);
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // The alarm must fall on a whole minute, after placing began and at most one minute
            // from now.
            assertEquals(0, alarm.getTriggerAtMs() % 60000);
            assertTrue(alarm.getTriggerAtMs() > before && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

            // Right after placing, the partial wake lock is held; five seconds of looper time must
            // release it.
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            assertFalse(WidgetHost.wakeLockHeldFiveSecondsOn());
        }
    }

    @Test
    public void silentLineSelectsTheIcon() throws Exception {
        for (int w = 0; w < 4; w++) {
            WidgetHost sound = new WidgetHost(w, "0");
            sound.place();
            assertEquals(View.VISIBLE, sound.view("imageview2").getVisibility());
            assertEquals(View.GONE, sound.view("imageview4").getVisibility());
            // writeInput rewrites silent.txt with "1" at index 9 and rebuilds the database. The
            // fresh update broadcast then goes to the service that is already running, and the
            // icons are expected to swap.
            sound.writeInput("1", 0);
            sound.start(sound.broadcast(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE));
            assertEquals(View.GONE, sound.view("imageview2").getVisibility());
            assertEquals(View.VISIBLE, sound.view("imageview4").getVisibility());
        }
    }
}
