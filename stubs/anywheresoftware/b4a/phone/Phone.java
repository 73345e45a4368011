// Stand-in for the B4A Phone library (outside code that no registry serves), written from this
// project's callers: settings, stream volumes, the SDK version and the partial wake lock.
package anywheresoftware.b4a.phone;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import anywheresoftware.b4a.BA;

public class Phone {
    /** Settings.System's value, "" when unset. */
    public static String GetSettings(String key) {
        String value = Settings.System.getString(BA.applicationContext.getContentResolver(), key);
        return value == null ? "" : value;
    }

    public static void SetVolume(int stream, int volume, boolean showUI) {
        audio().setStreamVolume(stream, volume, showUI ? AudioManager.FLAG_SHOW_UI : 0);
    }

    public static int GetVolume(int stream) {
        return audio().getStreamVolume(stream);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    private static AudioManager audio() {
        return (AudioManager) BA.applicationContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static class PhoneWakeState {
        private static PowerManager.WakeLock partialLock;

        /** Acquires a partial wake lock unless one is held. */
        public static void PartialLock(BA ba) {
            if (partialLock != null)
                return;
            PowerManager pm = (PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE);
            partialLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "B4A:partial");
            partialLock.acquire();
        }

        public static void ReleasePartialLock() {
            if (partialLock == null)
                return;
            partialLock.release();
            partialLock = null;
        }
    }
}
