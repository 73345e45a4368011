/*
 * Drives the minute tick by firing the service's scheduled alarm and checks that the redraw reads
 * the database again. It also checks that disabling, destroying or deleting the widget leaves no
 * alarm for the service and releases the wake lock.
 */
package ixlevik.web.agenda_2018_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;

/** Jobs 2 and 4: the minute tick, disabling the widget, destroying the service. */
@RunWith(RobolectricTestRunner.class)
public class TickAndDisableTest {
    @Before
    public void newProcess() throws Exception {
        WidgetHost.newProcess();
    }

    @Test
    public void minuteTickRedrawsAndSchedulesTheNextMinute() throws Exception {
        for (int w = 0; w < 4; w++) {
            WidgetHost host = new WidgetHost(w, "0");
            host.place();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(host.dbDir, "agenda.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            // Changes nota_1 in every row directly in the file, so label_1 can only show the new
            // text if the tick reads the database again.
            db.execSQL("update agenda set nota_1 = 'changed since the last minute'");
            db.close();

            ScheduledAlarm first = host.alarms().get(0);
            shadowOf(host.alarmManager).fireAlarm(first);
            Intent tick = host.startedService();
            // The alarm's intent is the bare service intent that Common.StartServiceAtExact
            // builds, so it carries no action.
            assertNull(tick.getAction());
            host.start(tick);

            assertEquals("changed since the last minute", host.text("label_1"));
            // There is still exactly one alarm, because rescheduling with request code 1 and
            // FLAG_UPDATE_CURRENT replaces the fired one.
            assertEquals(1, host.alarms().size());
            ScheduledAlarm next = host.alarms().get(0);
            assertEquals(0, next.getTriggerAtMs() % 60000);
            // The clock has not moved past the first trigger, so the next trigger may fall on the
            // same minute.
            assertTrue(next.getTriggerAtMs() >= first.getTriggerAtMs());
        }
    }

    @Test
    public void disablingDestroyingOrDeletingLeavesNoUpdateScheduledNorTheWakeLockHeld() throws Exception {
        for (int w = 0; w < 4; w++) {
            WidgetHost host = new WidgetHost(w, "0");
            host.place();
            assertEquals(1, host.alarms().size());
            assertFalse(WidgetHost.wakeLockHeldFiveSecondsOn());
            // DISABLED must cancel the alarm and stop the service.
            host.start(host.broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
            assertEquals(0, host.alarms().size());
            assertEquals(host.service.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
            assertFalse(WidgetHost.wakeLockHeldFiveSecondsOn());

            host.place();
            assertEquals(1, host.alarms().size());
            // Destroying the service must cancel its alarm even when no broadcast is sent.
            host.controller.destroy();
            assertEquals(0, host.alarms().size());
            assertFalse(WidgetHost.wakeLockHeldFiveSecondsOn());

            // Dropping the controller makes start build a new service for the DELETED broadcast.
            host.controller = null;
            host.start(host.broadcast(AppWidgetManager.ACTION_APPWIDGET_DELETED));
            assertEquals(0, host.alarms().size());
            assertFalse(WidgetHost.wakeLockHeldFiveSecondsOn());
        }
    }
}
