// Stand-in for the B4A Phone library's PackageManagerWrapper (outside code that no registry serves),
// written from this project's callers.
package anywheresoftware.b4a.phone;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.IntentWrapper;

public class PackageManagerWrapper {
    /** The package's launch intent; none when it is not installed. */
    public IntentWrapper GetApplicationIntent(String packageName) {
        IntentWrapper launcher = new IntentWrapper();
        launcher.setObject(BA.applicationContext.getPackageManager().getLaunchIntentForPackage(packageName));
        return launcher;
    }
}
