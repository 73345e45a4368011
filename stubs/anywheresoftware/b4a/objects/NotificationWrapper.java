// Stand-in for the B4A runtime's NotificationWrapper (outside code that no registry serves), written
// from this project's callers: a notification posted through Android's NotificationManager.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import anywheresoftware.b4a.BA;

public class NotificationWrapper {
    private int defaults;
    private int flags;
    private int icon;
    private CharSequence title;
    private CharSequence body;

    public void Initialize() {
        defaults = 0;
        flags = 0;
        icon = 0;
        title = body = "";
    }

    public void setLight(boolean on) {
        defaults = set(defaults, Notification.DEFAULT_LIGHTS, on);
    }

    public void setVibrate(boolean on) {
        defaults = set(defaults, Notification.DEFAULT_VIBRATE, on);
    }

    public void setSound(boolean on) {
        defaults = set(defaults, Notification.DEFAULT_SOUND, on);
    }

    public void setOnGoingEvent(boolean on) {
        flags = set(flags, Notification.FLAG_ONGOING_EVENT, on);
    }

    public void setAutoCancel(boolean on) {
        flags = set(flags, Notification.FLAG_AUTO_CANCEL, on);
    }

    public void setInsistent(boolean on) {
        flags = set(flags, Notification.FLAG_INSISTENT, on);
    }

    /** The drawable of that name. */
    public void setIcon(String name) {
        Context c = BA.applicationContext;
        icon = c.getResources().getIdentifier(name, "drawable", c.getPackageName());
    }

    /** activity "": the notification opens nothing. */
    public void SetInfo(BA ba, CharSequence title, CharSequence body, Object activity) {
        // This stub ignores the ba and activity arguments and never gives the notification a
        // content intent, so tapping it opens nothing whatever activity is passed, unlike B4A,
        // where SetInfo makes the notification open that activity.
        this.title = title;
        this.body = body;
    }

    public void Notify(int id) {
        Notification n = new Notification.Builder(BA.applicationContext)
                .setSmallIcon(icon).setContentTitle(title).setContentText(body).build();
        n.defaults = defaults;
        n.flags |= flags;
        manager().notify(id, n);
    }

    public void Cancel(int id) {
        manager().cancel(id);
    }

    private static NotificationManager manager() {
        return (NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static int set(int bits, int bit, boolean on) {
        return on ? bits | bit : bits & ~bit;
    }
}
