// Stand-in for the B4A runtime's BA (outside code that no registry serves), written from this
// project's callers: it finds a module's subs by name and raises events to them.
package anywheresoftware.b4a;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import anywheresoftware.b4a.keywords.Common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class BA {
    public static Context applicationContext;
    public final Context context;
    public final String packageName;
    public final String className;
    public Service service;
    public HashMap<String, Method> htSubs = new HashMap<String, Method>();
    public boolean activityPaused = true;
    public Exception lastException;

    public BA(Context context, Object eventsTarget, Object sharedProcessBA, String packageName, String className) {
        this.context = context;
        this.packageName = packageName;
        this.className = className;
        applicationContext = context.getApplicationContext();
        Common.Density = context.getResources().getDisplayMetrics().density;
    }

    /** Maps each static method _name of the module to the sub name. */
    public void loadHtSubs(Class<?> module) {
        for (Method m : module.getDeclaredMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getName().startsWith("_"))
                htSubs.put(m.getName().substring(1).toLowerCase(), m);
        }
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    /**
     * This stub never checks allowDuringPause or activityPaused, so events run even while paused;
     * B4A's BA skips an event raised during a pause unless allowDuringPause is true.
     */
    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
        Method sub = htSubs.get(event.toLowerCase());
        if (sub == null) {
            if (throwErrorIfMissingSub)
                throw new RuntimeException("Sub " + event + " was not found.");
            return null;
        }
        try {
            return sub.invoke(null, params);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void setActivityPaused(boolean paused) {
        activityPaused = paused;
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    /** No hooks are registered in this app. */
    public boolean runHook(String name, Object target, Object[] args) {
        return false;
    }

    /** There is no debugger shell here. */
    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public static void LogInfo(String text) {
        Log.i("B4A", text);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
    }

    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }

    public static double ObjectToNumber(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
    }

    public static long ObjectToLongNumber(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o));
    }

    /** Whole numbers without ".0". */
    public static String NumberToString(double value) {
        return value == (long) value ? Long.toString((long) value) : Double.toString(value);
    }

    /** Hidden strings: nothing is decoded here. */
    public static String __b(byte[] data, int key) {
        return "";
    }
}
