/*
 * Guards the four widget services' _process_globals calls behind a static flag, which
 * WidgetHost.newProcess clears between tests.
 */
package ixlevik.web.agenda_2018_pro;

// The app's main module: runs every module's process globals once per process.
public class main {
    static boolean processGlobalsRun = false;

    public static void initializeProcessGlobals() {
        if (processGlobalsRun)
            return;
        // The flag is set before the calls, so a call that throws is not retried on a later call.
        processGlobalsRun = true;
        try {
            wid_age_2x2._process_globals();
            wid_age_3x3._process_globals();
            wid_age_3x4._process_globals();
            wid_age_4x4._process_globals();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
