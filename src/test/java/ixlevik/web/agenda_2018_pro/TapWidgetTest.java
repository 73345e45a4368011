/*
 * Checks that a tap on any of three widget views reaches the service and launches the agenda
 * package's Main activity, or shows a toast when that package is absent.
 */
package ixlevik.web.agenda_2018_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Job 3: tapping the widget's icon or its settings label opens the agenda app. */
@RunWith(RobolectricTestRunner.class)
public class TapWidgetTest {
    @Before
    public void newProcess() throws Exception {
        WidgetHost.newProcess();
    }

    /** Taps the view on the widget that Android holds, and starts the service as the receiver asked. */
    private static void tap(WidgetHost host, String view) throws Exception {
        host.view(view).performClick();
        host.start(host.startedService());
    }

    @Test
    public void tappingTheIconOrLabelLaunchesTheAgendaApp() throws Exception {
        ComponentName agenda = new ComponentName(WidgetHost.AGENDA_PACKAGE, WidgetHost.AGENDA_PACKAGE + ".Main");
        ShadowPackageManager packages = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        // Main is registered with a MAIN/LAUNCHER filter so that the package has a launcher
        // activity to resolve.
        packages.addActivityIfNotPresent(agenda);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(agenda, launcher);
        for (int w = 0; w < 4; w++) {
            WidgetHost host = new WidgetHost(w, "0");
            host.place();
            for (String view : new String[]{"imageview2", "imageview4", "label_set"}) {
                tap(host, view);
                assertEquals(agenda, shadowOf(host.app).getNextStartedActivity().getComponent());
                // Each tap must also leave no wake lock held after five seconds.
                assertFalse(WidgetHost.wakeLockHeldFiveSecondsOn());
            }
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void agendaAppNotInstalledGivesTheToast() throws Exception {
        for (int w = 0; w < 4; w++) {
            WidgetHost host = new WidgetHost(w, "1");
            host.place();
            // Clears toasts raised while placing, so that only the tap's toast is read.
            ShadowToast.reset();
            tap(host, "label_set");
            assertEquals("Failed to launch app! ", ShadowToast.getTextOfLatestToast());
            // AGENDA_PACKAGE is never registered in this test, so no activity may start.
            assertNull(shadowOf(host.app).getNextStartedActivity());
        }
    }
}
