// Stand-in for the B4A runtime's RemoteViewsWrapper (outside code that no registry serves), written
// from this project's callers: a home-screen widget's RemoteViews, whose views are named by their
// resource ids in lower case, and the widget events that reach the module's service.
package anywheresoftware.b4a.objects;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import anywheresoftware.b4a.BA;

public class RemoteViewsWrapper {
    private static final String CLICKED_VIEW = "b4a_widget_view";
    private RemoteViews views;
    private String eventName;

    public static RemoteViewsWrapper createRemoteViews(BA ba, int layoutId, String layoutName, String eventName)
            throws ClassNotFoundException {
        RemoteViewsWrapper rv = new RemoteViewsWrapper();
        rv.views = new RemoteViews(ba.packageName, layoutId);
        rv.eventName = eventName.toLowerCase();
        int requestCode = 0;
        for (String sub : ba.htSubs.keySet()) {
            if (!sub.endsWith("_click"))
                continue;
            String view = sub.substring(0, sub.length() - "_click".length());
            Intent click = new Intent(BA.applicationContext, receiver(ba)).putExtra(CLICKED_VIEW, view);
            rv.views.setOnClickPendingIntent(id(view), PendingIntent.getBroadcast(BA.applicationContext,
                    ++requestCode, click, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return rv;
    }

    public void SetText(BA ba, String view, CharSequence text) {
        views.setTextViewText(id(view), text);
    }

    public void SetTextColor(BA ba, String view, int color) {
        views.setTextColor(id(view), color);
    }

    public void SetVisible(BA ba, String view, boolean visible) {
        views.setViewVisibility(id(view), visible ? View.VISIBLE : View.GONE);
    }

    /** Updates every widget of the module's receiver. */
    public void UpdateWidget(BA ba) throws ClassNotFoundException {
        AppWidgetManager manager = AppWidgetManager.getInstance(BA.applicationContext);
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(BA.applicationContext, receiver(ba))), views);
    }

    /** Raises the widget event that the intent carries; true when it raised one. */
    public boolean HandleWidgetEvents(BA ba, Object intent) {
        Intent in = (Intent) intent;
        if (in == null)
            return false;
        if (in.hasExtra(CLICKED_VIEW)) {
            ba.raiseEvent(this, in.getStringExtra(CLICKED_VIEW) + "_click");
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(in.getAction())) {
            ba.raiseEvent(this, eventName + "_requestupdate");
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(in.getAction())) {
            ba.raiseEvent(this, eventName + "_disabled");
        } else {
            return false;
        }
        return true;
    }

    private static int id(String view) {
        Context c = BA.applicationContext;
        return c.getResources().getIdentifier(view.toLowerCase(), "id", c.getPackageName());
    }

    /** The module's receiver, <class name>$<simple name>_BR. */
    private static Class<?> receiver(BA ba) throws ClassNotFoundException {
        return Class.forName(ba.className + "$" + ba.className.substring(ba.className.lastIndexOf('.') + 1) + "_BR");
    }
}
