// Stand-in for the B4A runtime's ServiceHelper (outside code that no registry serves), written from
// this project's callers. This app has no starter service, so a service's create and start run at
// once.
package anywheresoftware.b4a.objects;

import android.app.Service;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
    public ServiceHelper(Service service) {
    }

    /** Nothing to prepare: there is no starter service to wait for. */
    public static void init() {
    }

    public static class StarterHelper {
        public static boolean startFromServiceCreate(BA ba, boolean processGlobalsRun) {
            return true;
        }

        public static boolean onStartCommand(BA ba, Runnable handleStart) {
            handleStart.run();
            return true;
        }

        public static void addWaitForLayout(Runnable waiting) {
            waiting.run();
        }

        public static void removeWaitForLayout() {
        }
    }
}
