// Stand-in for the B4A runtime's Common keywords (outside code that no registry serves), written
// from this project's callers.
package anywheresoftware.b4a.keywords;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static float Density = 1;
    public static final DateTime DateTime = new DateTime();
    public static final anywheresoftware.b4a.objects.streams.File File = new anywheresoftware.b4a.objects.streams.File();
    public static final anywheresoftware.b4a.keywords.constants.Colors Colors = new anywheresoftware.b4a.keywords.constants.Colors();

    public static boolean Not(boolean value) {
        return !value;
    }

    public static boolean IsNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static List ArrayToList(int[] array) {
        List list = new List();
        list.Initialize();
        for (int item : array)
            list.Add(item);
        return list;
    }

    public static void StartActivity(BA ba, Object activity) {
        // This stub accepts only an Intent; B4A's StartActivity also takes an activity module or
        // its name.
        if (!(activity instanceof Intent))
            throw new IllegalArgumentException("Cannot start activity: " + activity);
        Intent intent = (Intent) activity;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ba.context.startActivity(intent);
    }

    public static void ToastMessageShow(CharSequence message, boolean longDuration) {
        Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void StartServiceAtExact(BA ba, Object service, long time, boolean wakeUp) throws ClassNotFoundException {
        AlarmManager am = (AlarmManager) BA.applicationContext.getSystemService(Context.ALARM_SERVICE);
        am.setExact(wakeUp ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, scheduled(ba, service));
    }

    public static void CancelScheduledService(BA ba, Object service) throws ClassNotFoundException {
        AlarmManager am = (AlarmManager) BA.applicationContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(scheduled(ba, service));
    }

    public static void StopService(BA ba, Object service) throws ClassNotFoundException {
        BA.applicationContext.stopService(new Intent(BA.applicationContext, serviceClass(ba, service)));
    }

    /** The same PendingIntent as the widgets' own StartServiceAtExactWhileIdle. */
    private static PendingIntent scheduled(BA ba, Object service) throws ClassNotFoundException {
        Intent in = new Intent(BA.applicationContext, serviceClass(ba, service));
        return PendingIntent.getService(BA.applicationContext, 1, in, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Service "" is the calling service. */
    private static Class<?> serviceClass(BA ba, Object service) throws ClassNotFoundException {
        return Class.forName("".equals(service) ? ba.className : ba.packageName + "." + service);
    }
}
