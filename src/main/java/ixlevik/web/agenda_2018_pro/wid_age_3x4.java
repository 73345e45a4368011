/*
 * Runs an Android home-screen widget as a service: it redraws the date, a clock and fifteen agenda
 * labels from today's row of an SQLite table, can sound an hourly chime and per-entry alarm
 * notifications, then schedules its own restart for the next whole minute. The nested receiver
 * forwards broadcasts to the service. onCreate builds the shared BA process object and raises
 * service_create. onStartCommand reaches handleStart, which raises service_start with the
 * unwrapped intent. All widget state lives in static fields shared by the event subs. The timers
 * pausa1, pausa2, pausa3 and pausa5 finish the chime, release the wake lock and quiet the alarm
 * notification after fixed delays.
 */
package ixlevik.web.agenda_2018_pro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.MediaPlayerWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.RemoteViewsWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.phone.PackageManagerWrapper;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.sql.SQL;
import anywheresoftware.b4j.object.JavaObject;

import b4a.example.dateutils;

import edsmith.calendar.Calendar;

import java.lang.reflect.Method;
import java.util.Arrays;

public class wid_age_3x4 extends Service {
	/**
	 * Wraps the received broadcast as the extra "b4a_internal_intent" so that handleStart can pass
	 * the original intent, not this forwarding one, to service_start.
	 */
	public static class wid_age_3x4_BR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent in = new Intent(context, wid_age_3x4.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			context.startService(in);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
     */
    static wid_age_3x4 mostCurrent;
	/**
	 * Static, so it is built once per process and reused by later instances of the service; every
	 * event sub below raises and logs through it.
	 */
	public static BA processBA;
	private ServiceHelper _service;

    public static Class<?> getObject() {
        return wid_age_3x4.class;
    }

    @Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // Only the first creation in a process builds BA, runs main.initializeProcessGlobals by
        // reflection and loads htSubs, the sub table handleStart searches for service_start.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "ixlevik.web.agenda_2018_pro", "ixlevik.web.agenda_2018_pro.wid_age_3x4");
		    if (BA.isShellModeRuntimeCheck(processBA)) {
			    processBA.raiseEvent2(null, true, "SHELL", false);
		    }
			try {
                // A failure to find or run the globals initializer is rethrown unchecked, so the
                // service cannot start with half-set static fields.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "ixlevik.web.agenda_2018_pro.wid_age_3x4", processBA, _service, Common.Density);
		}
        // When the starter helper allows it, service_create is raised here. Otherwise it is raised
        // later from the deferred runnable in onStartCommand.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (wid_age_3x4) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		// The legacy entry point routes to onStartCommand, with zero for flags and startId.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// If the helper accepts the runnable, handleStart runs through it. Otherwise the start
    	// waits for layout, and in that path service_create is raised just before handleStart, so
    	// create still comes before start.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
	        ;
        else {
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (wid_age_3x4) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
        }
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// Not sticky, so the system does not restart the service after killing it; the exact alarm
		// from _scheduleservicestart brings it back each minute.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

    }
    /**
     * Looks up service_start by name. If that sub takes a parameter, it gets an IntentWrapper
     * holding the forwarded broadcast when present, else the start intent itself; a null intent
     * leaves the wrapper without an object.
     */
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (wid_age_3x4) Start **");
    	Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			IntentWrapper iw = new IntentWrapper();
    			if (intent != null) {
    				if (intent.hasExtra("b4a_internal_intent"))
    					iw.setObject((android.content.Intent) intent.getParcelableExtra("b4a_internal_intent"));
    				else
    					iw.setObject(intent);
    			}
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
    
    @Override
	public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (wid_age_3x4) Destroy **");
    	// service_destroy is raised while processBA.service still points here, and only then is
    	// the reference cleared.
    	processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
    }

@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service impossible to bind; it is driven only by start intents.
		return null;
	}
public Common __c = null;
public static String _anno_c = "";
/**
 * Holds a year, compared against the current year to choose between the live display and the
 * fixed-day display in _rv_requestupdate.
 */
public static int _no_co = 0;
public static String _dbfilename = "";
public static String _dbdir = "";
public static String _tablename = "";
public static SQL _database = null;
public static SQL.CursorWrapper _cursor = null;
public static String _ag_ann = "";
public static String _apppackagename = "";
public static String[] _nota_wd = null;
public static String[] _ora_wd = null;
public static String[] _label_wd = null;
public static String[] _defaulthours = null;
public static int _g_m = 0;
/**
 * Stream volume read in _play_ora before the chime and written back by _pausa2_tick.
 */
public static int _savedvolume = 0;
public static int _volume = 0;
/**
 * Notification id, set to the hour of the alarm, so a second alarm in the same hour replaces the
 * first.
 */
public static int _notifyid = 0;
public static int _dayofyear = 0;
public static int _idcalendar = 0;
public static int _c_black = 0;
public static int _c_red = 0;
public static int _cl_blue = 0;
public static int _c_blue = 0;
public static int _c_org = 0;
public static boolean _suonochime = false;
public static boolean _suonoilla = false;
public static boolean _hourlychime = false;
public static Phone _phone1 = null;
public static Phone _phone2 = null;
public static Object[] _synclocks = null;
public static String[] _txt = null;
public static String _ora_c = "";
public static String _g_s = "";
public static String _n_mese = "";
public static String _n_sound = "";
public static String _formato_ore = "";
/**
 * First five characters of the formatted current time, matched against characters 1 to 5 of each
 * slot's stored time.
 */
public static String _ora_c_hhmm = "";
public static String _notificationtext = "";
public static String _n_icon = "";
public static NotificationWrapper _ntf = null;
public static Timer _pausa1 = null;
public static Timer _pausa2 = null;
public static Timer _pausa3 = null;
public static Timer _pausa5 = null;
public static MediaPlayerWrapper _mp = null;
public static RemoteViewsWrapper _rv = null;
public static Phone.PhoneWakeState _pd = null;
public dateutils _dateutils = null;
public main _main = null;
public slidingpanels _slidingpanels = null;
public wid_age_2x2 _wid_age_2x2 = null;
public wid_age_4x4 _wid_age_4x4 = null;
public wid_age_3x3 _wid_age_3x3 = null;
/**
 * Opens the app whose package is in _apppackagename and shows a toast if the launch fails;
 * _imageview4_click and _label_set_click below do exactly the same.
 */
public static String  _imageview2_click() throws Exception{
try {
		IntentWrapper ix = new IntentWrapper();
        ix = new PackageManagerWrapper().GetApplicationIntent(_apppackagename);
		anywheresoftware.b4a.keywords.Common.StartActivity(processBA, ix.getObject());
		
		} 
       catch (Exception e) {
			processBA.setLastException(e);anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to launch app! "), true);
		}
return "";
}
public static String  _imageview4_click() throws Exception{
try {
		IntentWrapper ix = new IntentWrapper();
        ix = new PackageManagerWrapper().GetApplicationIntent(_apppackagename);
		anywheresoftware.b4a.keywords.Common.StartActivity(processBA, ix.getObject());
		
		} 
       catch (Exception e) {
			processBA.setLastException(e);anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to launch app! "), true);
		}
return "";
}
public static String  _label_set_click() throws Exception{
try {
		IntentWrapper ix = new IntentWrapper();
        ix = new PackageManagerWrapper().GetApplicationIntent(_apppackagename);
		anywheresoftware.b4a.keywords.Common.StartActivity(processBA, ix.getObject());
		
		} 
       catch (Exception e) {
			processBA.setLastException(e);anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to launch app! "), true);
		}
return "";
}
/**
 * Caps a label at 60 characters: a 75-character note keeps characters 0 to 59. The text must not
 * be null.
 */
public static String  _truncatetext(String _text) throws Exception{
if (_text.length()>60) { 
_text = _text.substring((int) (0),(int) (60));
 };
return _text;
}
/**
 * Fires 2 s after _play_ora. When the chime is on, it sets stream 3 to _volume and, if _suonoilla
 * is set, plays the asset named _n_sound plus the current two-digit hour. It then hands over to
 * pausa2.
 */
public static String  _pausa1_tick() throws Exception{
if (_suonochime==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH");
_ora_c = anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
_phone2.SetVolume((int) (3),_volume,anywheresoftware.b4a.keywords.Common.False);
if (_suonoilla==anywheresoftware.b4a.keywords.Common.True) { 
_mp.Load(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),_n_sound+_ora_c+"");
_mp.Play();
 };
};
_pausa1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_pausa2.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Fires 10 s after pausa1. It restores the volume saved by _play_ora, releases the partial wake
 * lock and stops, ending the chime sequence.
 */
public static String  _pausa2_tick() throws Exception{
_phone2.SetVolume((int) (3),_savedvolume,anywheresoftware.b4a.keywords.Common.False);
_pd.ReleasePartialLock();
_pausa2.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Fires 5 s after being enabled and releases the partial wake lock taken in _service_start and
 * _rv_requestupdate, giving the redraw time to finish.
 */
public static String  _pausa3_tick() throws Exception{
_pd.ReleasePartialLock();
_pausa3.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Fires 8 s after _play_alarm. It reposts the same notification id with insistent off, so the
 * alert sound stops repeating while the notification stays. It then restores the widget's time
 * format.
 */
public static String  _pausa5_tick() throws Exception{
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("");
_ntf.Cancel(_notifyid);
_ntf.Initialize();
_ntf.setLight(anywheresoftware.b4a.keywords.Common.True);
_ntf.setVibrate(anywheresoftware.b4a.keywords.Common.True);
_ntf.setOnGoingEvent(anywheresoftware.b4a.keywords.Common.True);
_ntf.setSound(anywheresoftware.b4a.keywords.Common.True);
_ntf.setIcon(_n_icon);
_ntf.SetInfo(processBA,_ag_ann+anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()),_notificationtext,"");
_ntf.setAutoCancel(anywheresoftware.b4a.keywords.Common.True);
_ntf.setInsistent(anywheresoftware.b4a.keywords.Common.False);
_ntf.Notify(_notifyid);
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat(_formato_ore);
_pausa5.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * The notification id comes from the hour digits, so "14:30" gives 14. suonato.txt stores the last
 * minute that fired. If it equals the current minute, the method returns at once, so several
 * starts within one minute alert only once.
 */
public static String  _play_alarm() throws Exception{
_notifyid = (int) (Double.parseDouble(_ora_c_hhmm.substring((int) (0),(int) (2))));
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"suonato.txt")==anywheresoftware.b4a.keywords.Common.True) { 
if (anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"suonato.txt").equals(_ora_c_hhmm)) { 
return "";
 }else {
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"suonato.txt");
 };
 };
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("");
_n_icon = "icon";
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("");
// The notification starts insistent, and pausa5 reposts it non-insistent 8 s later.
_ntf.Initialize();
_ntf.setLight(anywheresoftware.b4a.keywords.Common.True);
_ntf.setVibrate(anywheresoftware.b4a.keywords.Common.True);
_ntf.setOnGoingEvent(anywheresoftware.b4a.keywords.Common.True);
_ntf.setSound(anywheresoftware.b4a.keywords.Common.True);
_ntf.setIcon(_n_icon);
_ntf.SetInfo(processBA,_ag_ann+anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()),_notificationtext,"");
_ntf.setAutoCancel(anywheresoftware.b4a.keywords.Common.True);
_ntf.setInsistent(anywheresoftware.b4a.keywords.Common.True);
_ntf.Notify(_notifyid);
_pausa5.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// Records this minute so a repeat call within the same minute is skipped by the check above.
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"suonato.txt",_ora_c_hhmm);
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat(_formato_ore);
return "";
}
/**
 * Starts the chime chain: it saves the current volume of stream 3, plays doorbell.mp3 at _volume -
 * 1, then pausa1 (2 s) and pausa2 (10 s) follow.
 */
public static String  _play_ora() throws Exception{
_savedvolume = _phone2.GetVolume((int) (3));
_phone2.SetVolume((int) (3),(int) (_volume-1),anywheresoftware.b4a.keywords.Common.False);
_mp.Initialize();
_mp.Load(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"doorbell.mp3");
_mp.Play();
_pausa1.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Resets every static field to its starting value. The app package, title prefix, database file,
 * directory and table names are built around _anno_c. _formato_ore is picked by comparing one
 * system setting against a fixed value.
 */
public static String  _process_globals() throws Exception{
_anno_c = BA.__b(new byte[]{}, 12253);
_no_co = (int) (2018);
_dbfilename = "";
_dbdir = "";
_tablename = "";
_database = new SQL();
_cursor = new SQL.CursorWrapper();
_ag_ann = "";
_apppackagename = "";
_apppackagename = BA.__b(new byte[]{},
504998)+_anno_c+BA.__b(new byte[]{}, 721178);
_ag_ann = BA.__b(new byte[]{}, 579223)+_anno_c+BA.__b(new byte[]{}, 46886);
_dbfilename = BA.__b(new byte[]{}, 149399)+_anno_c+BA.__b(new byte[]{}, 681991);
_dbdir = anywheresoftware.b4a.keywords.Common.File.getDirRootExternal()+BA.__b(new byte[]{}, 462767)+_anno_c+BA.__b(new byte[]{}, 619918);
_tablename = BA.__b(new byte[]{}, 770469)+_anno_c;
_nota_wd = new String[(int) (0)];
Arrays.fill(_nota_wd,"");
_ora_wd = new String[(int) (0)];
Arrays.fill(_ora_wd,"");
_label_wd = new String[(int) (0)];
Arrays.fill(_label_wd,"");
_defaulthours = new String[(int) (0)];
Arrays.fill(_defaulthours,"");
// These three arrays line up by index: slot i reads columns ora_{i+1} and nota_{i+1} and writes
// the view label_{i+1}.
_nota_wd = new String[]{"nota_1","nota_2","nota_3","nota_4","nota_5","nota_6","nota_7","nota_8","nota_9","nota_10","nota_11","nota_12","nota_13","nota_14","nota_15"};
_ora_wd = new String[]{"ora_1","ora_2","ora_3","ora_4","ora_5","ora_6","ora_7","ora_8","ora_9","ora_10","ora_11","ora_12","ora_13","ora_14","ora_15"};
_label_wd = new String[]{"label_1","label_2","label_3","label_4","label_5","label_6","label_7","label_8","label_9","label_10","label_11","label_12","label_13","label_14","label_15"};
// Fifteen per-slot hour strings. A slot with no stored time is highlighted when its entry equals
// the current two-digit hour.
_defaulthours = new String[]{BA.__b(new byte[]{}, 471881),BA.__b(new byte[]{}, 20859),BA.__b(new byte[]{}, 455509),BA.__b(new byte[]{}, 242783),BA.__b(new byte[]{}, 686837),BA.__b(new byte[]{}, 881422),BA.__b(new byte[]{}, 199940),BA.__b(new byte[]{}, 423920),BA.__b(new byte[]{}, 806223),BA.__b(new byte[]{}, 392693),BA.__b(new byte[]{}, 278029),BA.__b(new byte[]{}, 354945),BA.__b(new byte[]{}, 662172),BA.__b(new byte[]{}, 332219),BA.__b(new byte[]{}, 178950)};
_g_m = (int) (0);
_savedvolume = 0;
_volume = 0;
_notifyid = 0;
_dayofyear = 0;
_idcalendar = (int) (0);
_c_black = 0;
_c_red = 0;
_cl_blue = 0;
_c_blue = 0;
_c_org = 0;
_suonochime = false;
// Defaults: the chime is on and the hourly chime off. _rv_requestupdate only attempts the chime
// when _hourlychime is true.
_suonochime = anywheresoftware.b4a.keywords.Common.True;
_suonoilla = false;
_hourlychime = false;
_hourlychime = anywheresoftware.b4a.keywords.Common.False;
_phone1 = new Phone();
_phone2 = new Phone();
// The array has zero length, so the fill loop below creates no lock objects.
_synclocks = new Object[(int) (0)];
{
int d0 = _synclocks.length;
for (int i0 = 0;i0 < d0;i0++) {
_synclocks[i0] = new Object();
}
}
;
_txt = new String[(int) (0)];
Arrays.fill(_txt,"");
_ora_c = "";
_g_s = "";
_n_mese = "";
_n_sound = "";
_formato_ore = "";
_ora_c_hhmm = "";
_notificationtext = "";
_n_icon = "";
_ntf = new NotificationWrapper();
_notificationtext = BA.__b(new byte[]{}, 222624);
_pausa1 = new Timer();
_pausa2 = new Timer();
_pausa3 = new Timer();
_pausa5 = new Timer();
_mp = new MediaPlayerWrapper();
_rv = new RemoteViewsWrapper();
_pd = new Phone.PhoneWakeState();
if ((_phone1.GetSettings(BA.__b(new byte[]{}, 51599))).equals(BA.__b(new byte[]{}, 635329))) { 
_formato_ore = BA.__b(new byte[]{}, 569054);
 }else {
_formato_ore = BA.__b(new byte[]{}, 354690);
 };
return "";
}
/**
 * Event sub for the "rv" prefix given to createRemoteViews: it cancels the pending scheduled start
 * and stops this service.
 */
public static String  _rv_disabled() throws Exception{
anywheresoftware.b4a.keywords.Common.CancelScheduledService(processBA,"");
anywheresoftware.b4a.keywords.Common.StopService(processBA,"");
return "";
}
/**
 * Main redraw. It holds a partial wake lock until pausa3 fires and reads settings from silent.txt.
 * When the current year equals _no_co it shows today live: header, optional chime, clock, then
 * today's fifteen slots with highlights and alarms, and an optional calendar overlay. Otherwise it
 * shows a fixed day from before.txt. It ends by closing the database and pushing the views.
 */
public static String  _rv_requestupdate() throws Exception{
int _i = 0;
List _cfgl = null;
List _cfgk = null;
_pd.PartialLock(processBA);
_cfgl = new List();
_cfgl.Initialize();
_cfgl = anywheresoftware.b4a.keywords.Common.File.ReadList(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"silent.txt");
// Entry 9 of silent.txt picks which image view is visible: "0" shows ImageView2 and "1" shows
// ImageView4. Any other value leaves both as they were.
if ((_cfgl.Get((int) (9))).equals((Object)("0"))) { 
_rv.SetVisible(processBA,"ImageView2",anywheresoftware.b4a.keywords.Common.True);
_rv.SetVisible(processBA,"ImageView4",anywheresoftware.b4a.keywords.Common.False);
 }else if((_cfgl.Get((int) (9))).equals((Object)("1"))) { 
_rv.SetVisible(processBA,"ImageView2",anywheresoftware.b4a.keywords.Common.False);
_rv.SetVisible(processBA,"ImageView4",anywheresoftware.b4a.keywords.Common.True);
 };
if (anywheresoftware.b4a.keywords.Common.DateTime.GetYear(anywheresoftware.b4a.keywords.Common.DateTime.getNow())==_no_co) { 
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("MMMM");
_n_mese = anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
_rv.SetText(processBA,"mese",BA.ObjectToCharSequence(_n_mese));
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("");
_rv.SetTextColor(processBA,"giorno_sett",_c_black);
_rv.SetTextColor(processBA,"giorno_mese",_c_black);
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("EEEE");
_g_s = anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
_rv.SetText(processBA,"giorno_sett",BA.ObjectToCharSequence(_g_s));
// Day of week 1 colors the weekday and day labels red, and 7 colors them orange; other days keep
// the black set just above.
if (anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfWeek(anywheresoftware.b4a.keywords.Common.DateTime.getNow())==1) { 
_rv.SetTextColor(processBA,"giorno_sett",_c_red);
_rv.SetTextColor(processBA,"giorno_mese",_c_red);
 }else if(anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfWeek(anywheresoftware.b4a.keywords.Common.DateTime.getNow())==7) { 
_rv.SetTextColor(processBA,"giorno_sett",_c_org);
_rv.SetTextColor(processBA,"giorno_mese",_c_org);
 };
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("d");
// The "d" format gives the day without padding, so "7" parses to 7.
_g_m = (int)(Double.parseDouble(anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow())));
_rv.SetText(processBA,"giorno_mese",BA.ObjectToCharSequence(_g_m));
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("mm");
// Hourly chime at the turn of the hour
if (anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()).equals("00") && _hourlychime==anywheresoftware.b4a.keywords.Common.True) { 
// silento.txt supplies the chime settings: entry 24 is the volume, entry 25 turns the chime part
// on, and entry 26 turns the hour sound on. With 26 off, the doorbell still plays, but pausa1
// skips the hour sound.
_cfgk = new List();
_cfgk.Initialize();
_cfgk = anywheresoftware.b4a.keywords.Common.File.ReadList(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"silento.txt");
_volume = (int)(BA.ObjectToNumber(_cfgk.Get((int) (24))));
if ((_cfgk.Get((int) (26))).equals((Object)("1"))) {
_suonoilla = anywheresoftware.b4a.keywords.Common.True;
if ((_cfgk.Get((int) (25))).equals((Object)("1"))) {
_suonochime = anywheresoftware.b4a.keywords.Common.True;
 }else {
_suonochime = anywheresoftware.b4a.keywords.Common.False;
 };
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("");
// With the hour sound on, the chime plays only when the list entry picked by the parsed current
// time is "0".
if ((_cfgk.Get((int) (Double.parseDouble(anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()))))).equals((Object)("0"))) {
_mp.Initialize();
_play_ora();
 };
 }else {
_suonoilla = anywheresoftware.b4a.keywords.Common.False;
_play_ora();
 };
 };
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat(_formato_ore);
_rv.SetText(processBA,"lClock",BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow())));
_ora_c_hhmm = anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()).substring((int) (0),(int) (5));
// The last argument lets Initialize create the database file if it is missing.
_database.Initialize(_dbdir,_dbfilename,anywheresoftware.b4a.keywords.Common.True);
_cursor.setObject(_database.ExecQuery("Select ora_1, nota_1, ora_2, nota_2, ora_3, nota_3, ora_4, nota_4, ora_5, nota_5, ora_6, nota_6, ora_7, nota_7, ora_8, nota_8, ora_9, nota_9, ora_10, nota_10, ora_11, nota_11, ora_12, nota_12, ora_13, nota_13, ora_14, nota_14, ora_15, nota_15 from "+_tablename));
// Rows are 0-based by day of year, so 1 February (day 32) reads row 31.
_cursor.setPosition(anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfYear(anywheresoftware.b4a.keywords.Common.DateTime.getNow())-1);
{
final int step134 = 1;
final int limit134 = (int) (14);
_i = (int) (0) ;
for (;_i <= limit134 ;_i = _i + step134 ) {
_rv.SetText(processBA,_label_wd[_i],BA.ObjectToCharSequence(_truncatetext(_cursor.GetString(_nota_wd[_i]))));
// A slot counts as timed unless its stored value is null, empty, "_" or "-".
if (_cursor.GetString(_ora_wd[_i])!= null && (_cursor.GetString(_ora_wd[_i])).equals("") == false && (_cursor.GetString(_ora_wd[_i])).equals("_") == false && (_cursor.GetString(_ora_wd[_i])).equals("-") == false) { 
// Characters 1 and 2 of the stored time are its hour. When they match the current hour, the label
// turns brown, RGB(150,50,0).
if (_ora_c_hhmm.substring((int) (0),(int) (2)).equals(_cursor.GetString(_ora_wd[_i]).substring((int) (1),(int) (3)))) {
_rv.SetTextColor(processBA,_label_wd[_i],anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (150),(int) (50),(int) (0)));
 }else {
_rv.SetTextColor(processBA,_label_wd[_i],anywheresoftware.b4a.keywords.Common.Colors.Black);
 };
if ((_cursor.GetString(_ora_wd[_i]).substring((int) (6),(int) (7))).equals("")) {
_ora_c_hhmm = anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()+15*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute).substring((int) (0),(int) (5));
 };
// An exact minute match turns the label red, makes its note the notification text and fires
// _play_alarm.
if ((_ora_c_hhmm).equals(_cursor.GetString(_ora_wd[_i]).substring((int) (1),(int) (6))) && _cursor.GetString(_ora_wd[_i]).startsWith("")==anywheresoftware.b4a.keywords.Common.True) {
_notificationtext = _cursor.GetString(_nota_wd[_i]);
_rv.SetTextColor(processBA,_label_wd[_i],anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (250),(int) (0),(int) (0)));
_play_alarm();
 };
// Resets _ora_c_hhmm to the real current minute, because the branch above may have moved it
// forward 15 minutes, so the next slot compares against the current time.
_ora_c_hhmm = anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()).substring((int) (0),(int) (5));
 }else if((_ora_c_hhmm.substring((int) (0),(int) (2))).equals(_defaulthours[_i])) { 
_rv.SetTextColor(processBA,_label_wd[_i],anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (150),(int) (50),(int) (0)));
 }else {
_rv.SetTextColor(processBA,_label_wd[_i],anywheresoftware.b4a.keywords.Common.Colors.Black);
 };
 }
};
// Entry 13 of silent.txt is a calendar id. A positive id makes _sincro_wcal overwrite matching
// labels with today's calendar events.
_idcalendar = (int) (BA.ObjectToNumber(_cfgl.Get((int) (13))));
_dayofyear = anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfYear(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
if (_idcalendar>0) { 
_sincro_wcal();
 };
 }else {
// In the fixed-day branch, before.txt holds a day number. Every date below is parsed as that day
// plus 2 in year _no_co, using the "DDD/yyyy" format.
_dayofyear = (int)(Double.parseDouble(anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"before.txt")));
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("DDD/yyyy");
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("MMMM");
_n_mese = anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.DateParse(BA.NumberToString(_dayofyear+2)+"/"+BA.NumberToString(_no_co)));
_rv.SetText(processBA,"mese",BA.ObjectToCharSequence(_n_mese));
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("");
_rv.SetTextColor(processBA,"giorno_sett",_c_black);
_rv.SetTextColor(processBA,"giorno_mese",_c_black);
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("EEEE");
_g_s = anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.DateParse(BA.NumberToString(_dayofyear+2)+"/"+BA.NumberToString(_no_co)));
_rv.SetText(processBA,"giorno_sett",BA.ObjectToCharSequence(_g_s));
if (anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfWeek(anywheresoftware.b4a.keywords.Common.DateTime.DateParse(BA.NumberToString(_dayofyear+2)+"/"+BA.NumberToString(_no_co)))==1) { 
_rv.SetTextColor(processBA,"giorno_sett",_c_red);
_rv.SetTextColor(processBA,"giorno_mese",_c_red);
 }else if(anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfWeek(anywheresoftware.b4a.keywords.Common.DateTime.DateParse(BA.NumberToString(_dayofyear+2)+"/"+BA.NumberToString(_no_co)))==7) { 
_rv.SetTextColor(processBA,"giorno_sett",_c_org);
_rv.SetTextColor(processBA,"giorno_mese",_c_org);
 };
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("d");
_g_m = (int)(Double.parseDouble(anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.DateParse(BA.NumberToString(_dayofyear+2)+"/"+BA.NumberToString(_no_co)))));
_rv.SetText(processBA,"giorno_mese",BA.ObjectToCharSequence(_g_m));
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat(_formato_ore);
_rv.SetText(processBA,"lClock",BA.ObjectToCharSequence(anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow())));
// In this branch the clock label shows the year, for example " 2018", in red.
_rv.SetText(processBA,"lClock",BA.ObjectToCharSequence(" "+BA.NumberToString(_no_co)));
_rv.SetTextColor(processBA,"lClock",_c_red);
_ora_c_hhmm = anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()).substring((int) (0),(int) (5));
_database.Initialize(_dbdir,_dbfilename,anywheresoftware.b4a.keywords.Common.True);
_cursor.setObject(_database.ExecQuery("Select nota_1,nota_2,nota_3,nota_4,nota_5,nota_6,nota_7,nota_8,nota_9,nota_10,nota_11,nota_12,nota_13,nota_14,nota_15 from "+_tablename));
// This branch reads row _dayofyear + 1 and fills notes only, with no time highlights or alarms.
_cursor.setPosition(_dayofyear+1);
{
final int step189 = 1;
final int limit189 = (int) (14);
_i = (int) (0) ;
for (;_i <= limit189 ;_i = _i + step189 ) {
_rv.SetText(processBA,_label_wd[_i],BA.ObjectToCharSequence(_truncatetext(_cursor.GetString(_nota_wd[_i]))));
 }
};
 };
_cursor.Close();
_database.Close();
// Arms the 5-second release of the wake lock taken at the top of this method.
_pausa3.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// Pushes every SetText, SetTextColor and SetVisible change made above to the widget in one update.
_rv.UpdateWidget(processBA);
return "";
}
/**
 * Deleting suonato.txt lets the first alarm minute after creation fire even if an earlier process
 * recorded it. silento.txt is created empty if missing. Timer event names route ticks to the
 * _pausaN_tick subs at 2, 10, 5 and 8 s, and the "rv" prefix routes widget events to the _rv_
 * subs.
 */
public static String  _service_create() throws Exception{
List _conf = null;
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"suonato.txt")==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"suonato.txt");
 };
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"silento.txt"))) { 
_conf = new List();
_conf.Initialize2(anywheresoftware.b4a.keywords.Common.ArrayToList(new int[]{}));
anywheresoftware.b4a.keywords.Common.File.WriteList(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"silento.txt",_conf);
 };
_pausa1.Initialize(processBA,"pausa1",(long) (2000));
_pausa2.Initialize(processBA,"pausa2",(long) (10000));
_pausa3.Initialize(processBA,"pausa3",(long) (5000));
_pausa5.Initialize(processBA,"pausa5",(long) (8000));
_rv = RemoteViewsWrapper.createRemoteViews(processBA, R.layout.wid_age_3x4_layout, "", "rv");
return "";
}
/**
 * Cancels the pending minute alarm so the widget stops restarting the service.
 */
public static String  _service_destroy() throws Exception{
anywheresoftware.b4a.keywords.Common.CancelScheduledService(processBA,"");
return "";
}
/**
 * Sets the five colors and the base text colors, then takes a wake lock that pausa3 releases.
 * Except for APPWIDGET_DELETED, it lets HandleWidgetEvents consume widget broadcasts (it returns
 * true when it handled one) and redraws otherwise. It also schedules the next minute unless the
 * action is APPWIDGET_DISABLED, so disabling the widget ends the cycle.
 */
public static String  _service_start(IntentWrapper _startingintent) throws Exception{
_c_black = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (0),(int) (0),(int) (0));
_c_red = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (240),(int) (0),(int) (0));
_cl_blue = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (150),(int) (150),(int) (220));
_c_blue = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (0),(int) (0),(int) (100));
_c_org = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (220),(int) (110),(int) (0));
_rv.SetTextColor(processBA,"giorno_mese",_c_black);
_rv.SetTextColor(processBA,"giorno_sett",_c_black);
_rv.SetTextColor(processBA,"mese",_c_blue);
_rv.SetTextColor(processBA,"lClock",_cl_blue);
_pd.PartialLock(processBA);
_pausa3.setEnabled(anywheresoftware.b4a.keywords.Common.True);
if ((_startingintent.getAction()).equals("android.appwidget.action.APPWIDGET_DELETED") == false) { 
if ((_rv.HandleWidgetEvents(processBA,_startingintent.getObject()) == false)) { 
_rv_requestupdate();
 };
if ((_startingintent.getAction()).equals("android.appwidget.action.APPWIDGET_DISABLED") == false) { 
_scheduleservicestart(_nextminutemillis(),"");
 };
 };
return "";
}
/**
 * Below SDK 23 it uses StartServiceAtExact with wake-up. From 23 it calls this service's
 * StartServiceAtExactWhileIdle through JavaObject, so the alarm still fires while the device is
 * idle.
 */
public static String  _scheduleservicestart(long _stime,String _pi) throws Exception{
JavaObject _jo = null;
_phone2 = new Phone();
if (_phone2.getSdkVersion()<23) {
anywheresoftware.b4a.keywords.Common.StartServiceAtExact(processBA,_pi,_stime,anywheresoftware.b4a.keywords.Common.True);
 }else {
_jo = new JavaObject();
_jo.InitializeContext(processBA);
_jo.RunMethod("StartServiceAtExactWhileIdle",new Object[]{(Object)(_stime),(Object)(anywheresoftware.b4a.keywords.Common.True)});
 };
return "";
}
/**
 * Fetches events from calendar _idcalendar for day _dayofyear of year _no_co, passing the keyword
 * "Sync by Agenda " plus _anno_c. It writes each event's first entry into a label slot, then
 * restores the caller's date and time formats.
 */
public static String  _sincro_wcal() throws Exception{
int _entriesperevent = 0;
Calendar _cal = null;
List _events = null;
String _oldtimeformat = "";
String _olddateformat = "";
long _numtimestamp = 0L;
int _index = 0;
String _desc = "";
String _hh = "";
int _slot = 0;
// Each event takes this many consecutive entries in the list
_entriesperevent = (int) (7);
_cal = new Calendar();
_events = new List();
_cal.Initialize(processBA);
_events.Initialize();
_oldtimeformat = anywheresoftware.b4a.keywords.Common.DateTime.getTimeFormat();
_olddateformat = anywheresoftware.b4a.keywords.Common.DateTime.getDateFormat();
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH");
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("D/yyyy");
// With "D/yyyy", day 32 and year 2018 parse to midnight on 1 February, and the search window runs
// one TicksPerDay from there.
_numtimestamp = anywheresoftware.b4a.keywords.Common.DateTime.DateTimeParse(BA.NumberToString(_dayofyear)+"/"+BA.NumberToString(_no_co),"");
_events = _cal.ListofEventsWithDescKeywordBetweenDates(_idcalendar,"Sync by Agenda "+_anno_c+"",_numtimestamp,_numtimestamp+anywheresoftware.b4a.keywords.Common.DateTime.TicksPerDay);
{
// The returned list is flat, seven consecutive entries per event, so the index moves in steps of
// 7. Entry +1 is read as a description and entry +2 as start ticks.
final int step31 = _entriesperevent;
final int limit31 = (int) (_events.getSize()-1);
_index = (int) (0) ;
for (;_index <= limit31 ;_index = _index + step31 ) {
_desc = BA.ObjectToString(_events.Get((int) (_index+1)));
_hh = anywheresoftware.b4a.keywords.Common.DateTime.Time(BA.ObjectToLongNumber(_events.Get((int) (_index+2))));
// A description longer than 27 characters with digits at positions 25 and 26 names its slot
// directly: "07" gives slot 6. Otherwise the slot is the start hour minus 7, so 09 gives slot 2.
if (_desc.length()>27 && anywheresoftware.b4a.keywords.Common.IsNumber(_desc.substring((int) (25),(int) (27)))) {
_slot = (int) (Double.parseDouble(_desc.substring((int) (25),(int) (27)))-1);
 }else {
_slot = (int)(Double.parseDouble(_hh.substring((int) (0),(int) (2)))-7);
 };
// Slots outside 0 to 14 are dropped, for example events starting before 07 or after 21.
if (_slot>=0 && _slot<=14) { 
_rv.SetText(processBA,_label_wd[_slot],BA.ObjectToCharSequence(_truncatetext(BA.ObjectToString(_events.Get(_index)))));
 };
 }
};
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat(_oldtimeformat);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat(_olddateformat);
return "";
}
// Returns the time of the next full minute
public static long  _nextminutemillis() throws Exception{
long _nextminute = 0L;
_nextminute = anywheresoftware.b4a.keywords.Common.DateTime.getNow()+anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute;
// Rounds down to the minute after one minute is added: at 12:00:45.300, adding 60 s gives
// 12:01:45.300, and removing the 45.300 s remainder gives 12:01:00.000.
return _nextminute-_nextminute%anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute;
}
// Called through JavaObject on API 23 and later
public void StartServiceAtExactWhileIdle(Long time, Boolean wakeUp) {
    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(getApplicationContext(), getClass());
    // Request code 1 with FLAG_UPDATE_CURRENT makes every call replace the same pending start
    // rather than add another. setExactAndAllowWhileIdle then fires it even in idle mode, waking
    // the device when wakeUp is true.
    PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    alarmManager.setExactAndAllowWhileIdle(wakeUp.booleanValue() ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time.longValue(), pendingIntent);
}
}
