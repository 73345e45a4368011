/*
 * Drives a home-screen agenda widget on the B4A runtime. A nested broadcast receiver forwards each
 * widget broadcast to this service, which sets up the shared `BA` runtime once per process and
 * turns Android lifecycle calls into named events (`service_create`, `service_start`,
 * `service_destroy`). Each start redraws a `RemoteViews` layout with the date, the clock and
 * fifteen note rows read from an SQLite table, and it can play an hourly sound or post a
 * notification when a row's time matches the current minute. It then schedules itself again for
 * the start of the next minute. Timers finish the slow work later: they restore the volume,
 * release the partial wake lock and repost the notification, and they share state through static
 * fields set by `process_globals`.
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
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.phone.PackageManagerWrapper;
import anywheresoftware.b4j.object.JavaObject;

import edsmith.calendar.Calendar;

import java.lang.reflect.Method;

public class wid_age_2x2 extends Service{
	/**
	 * Wraps every received broadcast in the extra "b4a_internal_intent" so that `handleStart` can
	 * pass the original widget intent to `service_start` rather than this wrapper.
	 */
	public static class wid_age_2x2_BR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            Intent in = new Intent(context, wid_age_2x2.class);
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            context.startService(in);
		}

    }
    /**
     * Set in `onCreate` and cleared in `onDestroy`, so it is non-null only while an instance of
     * the service is alive.
     */
    static wid_age_2x2 mostCurrent;
	/**
	 * Shared by every static handler below. It is null only before the first `onCreate` in the
	 * process, and that null is what triggers the one-time runtime setup.
	 */
	public static BA processBA;
    private ServiceHelper _service;

    public static Class<?> getObject() {
		return wid_age_2x2.class;
	}

    @Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // Runs once per process. Later re-creations of the service reuse `processBA` and the subs
        // already loaded into it.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "ixlevik.web.agenda_2018_pro", "ixlevik.web.agenda_2018_pro.wid_age_2x2");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
		    }
            try {
                // Calls `main.initializeProcessGlobals` through reflection. Any failure aborts
                // service creation with a `RuntimeException` instead of running with uninitialised
                // globals.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Registers this class's methods by event name. `raiseEvent` can then find, for
            // example, `_service_create`, and `handleStart` can look up `service_start` in
            // `htSubs`.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;

        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "ixlevik.web.agenda_2018_pro.wid_age_2x2", processBA, _service, Common.Density);
		}
        // When this returns false, `service_create` is not raised here. `onStartCommand` has a
        // queued path that raises `service_create` itself before the first `handleStart`.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (wid_age_2x2) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }

	@Override
	public void onStart(Intent intent, int startId) {
		// Legacy entry point. It forwards to `onStartCommand` with zero flags and start id, so
		// both paths share one start routine.
		onStartCommand(intent, 0, 0);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	// If the starter helper accepts the runnable, `handleStart` runs through it. Otherwise the
    	// work is queued with `addWaitForLayout`, which raises `service_create`, runs the start,
    	// and only then removes the wait, in that order.
    	if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            @Override
            public void run() {
                handleStart(intent);
            }})) {
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				@Override
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (wid_age_2x2) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// The system does not recreate the service after killing it. The next run comes from the
		// exact alarm set in `_schedulesvcat` or from a widget broadcast.
		return android.app.Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Raises `service_start` only if that sub exists. If it declares a parameter, it receives an
     * `IntentWrapper` holding the unwrapped original intent; a null intent leaves the wrapper
     * empty.
     */
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (wid_age_2x2) Start **");
    	Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			IntentWrapper iw = new IntentWrapper();
    			// The extra is present when the start came through `wid_age_2x2_BR`. Intents sent
    			// directly, such as the alarm's `PendingIntent`, are passed as they are.
    			if (intent != null) {
    				if (intent.hasExtra("b4a_internal_intent"))
    					iw.setObject((Intent)intent.getParcelableExtra("b4a_internal_intent"));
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
        BA.LogInfo("** Service (wid_age_2x2) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started and never bound, so binding returns null.
        return null;
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public static String _anno_c = "";
public static int _no_co = 0;
public static String _nomedatabase = "";
public static String _path = "";
public static String _nometabella = "";
/**
 * Opened and closed inside every `_rv_requestupdate` call, so no connection is held between
 * refreshes.
 */
public static anywheresoftware.b4a.sql.SQL _db = null;
public static anywheresoftware.b4a.sql.SQL.CursorWrapper _cursor = null;
public static String _ag_ann = "";
public static String _packageandroid = "";
public b4a.example.dateutils _dateutils = null;
/**
 * The three arrays are parallel over indexes 0 to 14. Index i links column `ora_{i+1}` and
 * `nota_{i+1}` to the widget view `label_{i+1}`.
 */
public static String[] _nota_wd = null;
public static String[] _ora_wd = null;
public static String[] _label_wd = null;
public static String[] _ora = null;
public static int _g_m = 0;
public static int _volume_rip = 0;
public static int _volume_allarme = 0;
public static int _idnot = 0;
public static int _aday = 0;
public static int _calendarid = 0;
public static int _normalcolor = 0;
public static int _holidaycolor = 0;
public static int _clockcolor = 0;
public static int _monthcolor = 0;
public static int _colorsaturday = 0;
/**
 * Read by `_pausa1_tick` to decide whether to raise the volume and whether to play the per-hour
 * asset after the doorbell.
 */
public static boolean _sonua = false;
public static boolean _allarm = false;
public static boolean _hourlychime = false;
public static anywheresoftware.b4a.phone.Phone _p = null;
public static anywheresoftware.b4a.phone.Phone _volumephone = null;
public static Object[] _ora2 = null;
public static String[] _scrittauduename = null;
/**
 * Holds the first five characters of the current time formatted with `_formato_ore`.
 * `_rv_requestupdate` compares it with stored row times, and `_play_alarm` takes its first two
 * characters as the notification id.
 */
public static String _oracorrente = "";
public static String _g_s = "";
public static String _n_mese = "";
public static String _media = "";
public static String _formato_ore = "";
public static String _clock = "";
public static String _campotesto = "";
public static String _iconato = "";
public static anywheresoftware.b4a.objects.NotificationWrapper _n = null;
/**
 * Each timer disables itself on its first tick, so each one acts as a one-shot delay. Their
 * intervals are set in `_service_create`.
 */
public static anywheresoftware.b4a.objects.Timer _pausa1 = null;
public static anywheresoftware.b4a.objects.Timer _pausa2 = null;
public static anywheresoftware.b4a.objects.Timer _pausa3 = null;
public static anywheresoftware.b4a.objects.Timer _pausa5 = null;
public static anywheresoftware.b4a.objects.MediaPlayerWrapper _mp = null;
public static anywheresoftware.b4a.objects.RemoteViewsWrapper _rview = null;
public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _pws = null;
public main _main = null;
public slidingpanels _slidingpanels = null;
public wid_age_3x4 _wid_age_3x4 = null;
public wid_age_4x4 _wid_age_4x4 = null;
public wid_age_3x3 _wid_age_3x3 = null;
/**
 * Fires 2 seconds after `_play_ora` starts the doorbell. If `_sonua` is set, it raises stream 3 to
 * `_volume_allarme`; if `_allarm` is also set, it plays the asset named `_media` followed by the
 * two-digit hour, e.g. `_media`+"09" at nine o'clock.
 */
public static String  _pausa1_tick() throws Exception{
if (_sonua==Common.True) { 
Common.DateTime.setTimeFormat("HH");
_oracorrente = Common.DateTime.Time(Common.DateTime.getNow());
_volumephone.SetVolume(3,_volume_allarme,Common.False);
if (_allarm==Common.True) { 
_mp.Load(Common.File.getDirAssets(),_media+_oracorrente+"");
_mp.Play();
 };
 };
// Hands off to `pausa2` whether or not anything played, so the volume is always restored 10
// seconds later.
_pausa1.setEnabled(Common.False);
_pausa2.setEnabled(Common.True);
return "";
}
public static String  _pausa2_tick() throws Exception{
// Restores the stream-3 volume that `_play_ora` saved in `_volume_rip`, then drops the wake lock
// for the chime.
_volumephone.SetVolume(3,_volume_rip,Common.False);
_pws.ReleasePartialLock();
_pausa2.setEnabled(Common.False);
return "";
}
public static String  _pausa3_tick() throws Exception{
// Releases the partial wake lock taken by `_service_start` or `_rv_requestupdate`, 5 seconds after
// it was enabled.
_pws.ReleasePartialLock();
_pausa3.setEnabled(Common.False);
return "";
}
/**
 * Fires 8 seconds after `_play_alarm`. It cancels the insistent notification and reposts it under
 * the same id with insistent off, so the note stays shown but stops repeating its sound.
 */
public static String  _pausa5_tick() throws Exception{
Common.DateTime.setTimeFormat("");
_n.Cancel(_idnot);
_n.Initialize();
_n.setLight(Common.True);
_n.setVibrate(Common.True);
_n.setOnGoingEvent(Common.True);
_n.setSound(Common.True);
_n.setIcon(_iconato);
_n.SetInfo(processBA,_ag_ann+Common.DateTime.Time(Common.DateTime.getNow()),_campotesto,"");
_n.setAutoCancel(Common.True);
_n.setInsistent(Common.False);
_n.Notify(_idnot);
Common.DateTime.setTimeFormat(_formato_ore);
_pausa5.setEnabled(Common.False);
return "";
}
/**
 * Resets every static field to its starting value. It builds the package, database, path and table
 * names from `_anno_c`, and it picks the time format.
 */
public static String  _process_globals() throws Exception{
_anno_c = BA.__b(new byte[] {},103850);
_no_co = (int) (2018);
_nomedatabase = "";
_path = "";
_nometabella = "";
_db = new anywheresoftware.b4a.sql.SQL();
_cursor = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
_ag_ann = "";
_packageandroid = "";
_packageandroid = BA.__b(new byte[] {}, 894765)+_anno_c+BA.__b(new byte[] {}, 780871);
_ag_ann = BA.__b(new byte[] {}, 307615)+_anno_c+BA.__b(new byte[] {}, 619365);
_nomedatabase = BA.__b(new byte[] {}, 974179)+_anno_c+BA.__b(new byte[] {}, 347171);
_path = anywheresoftware.b4a.keywords.Common.File.getDirRootExternal()+BA.__b(new byte[] {}, 387395)+_anno_c+BA.__b(new byte[] {}, 560855);
_nometabella = BA.__b(new byte[] {}, 56247)+_anno_c;
_nota_wd = new String[(int) (0)];
java.util.Arrays.fill(_nota_wd,"");
_ora_wd = new String[(int) (0)];
java.util.Arrays.fill(_ora_wd,"");
_label_wd = new String[(int) (0)];
java.util.Arrays.fill(_label_wd,"");
_ora = new String[(int) (0)];
java.util.Arrays.fill(_ora,"");
// These literal lists replace the empty arrays just filled above. Each list holds exactly 15
// names, which matches the 0-to-14 loops in `_rv_requestupdate`.
_nota_wd = new String[]{"nota_1","nota_2","nota_3","nota_4","nota_5","nota_6","nota_7","nota_8","nota_9","nota_10","nota_11","nota_12","nota_13","nota_14","nota_15"};
_ora_wd = new String[]{"ora_1","ora_2","ora_3","ora_4","ora_5","ora_6","ora_7","ora_8","ora_9","ora_10","ora_11","ora_12","ora_13","ora_14","ora_15"};
_label_wd = new String[]{"label_1","label_2","label_3","label_4","label_5","label_6","label_7","label_8","label_9","label_10","label_11","label_12","label_13","label_14","label_15"};
// Fifteen values, one per row. `_rv_requestupdate` compares them with the hour part of `_clock`
// for rows that have no stored time.
_ora = new String[]{BA.__b(new byte[] {}, 390029),BA.__b(new byte[] {}, 549402),BA.__b(new byte[] {}, 207205),BA.__b(new byte[] {}, 369199),BA.__b(new byte[] {}, 926602),BA.__b(new byte[] {}, 526549),BA.__b(new byte[] {}, 28653),BA.__b(new byte[] {}, 987448),BA.__b(new byte[] {}, 912785),BA.__b(new byte[] {}, 314287),BA.__b(new byte[] {}, 900436),BA.__b(new byte[] {}, 348144),BA.__b(new byte[] {}, 717575),BA.__b(new byte[] {}, 683032),BA.__b(new byte[] {}, 720479)};
_g_m = (int) (0);
_volume_rip = 0;
_volume_allarme = 0;
_idnot = (int) (0);
_aday = (int) (0);
_calendarid = (int) (0);
_normalcolor = 0;
_holidaycolor = 0;
_clockcolor = 0;
_monthcolor = 0;
_colorsaturday = 0;
_sonua = Common.False;
// This assignment overrides the line above, so `_sonua` starts out true.
_sonua = Common.True;
_allarm = Common.False;
_hourlychime = Common.False;
_hourlychime = Common.False;
_p = new anywheresoftware.b4a.phone.Phone();
_volumephone = new anywheresoftware.b4a.phone.Phone();
_ora2 = new Object[(int) (0)];
{
int d0 = _ora2.length;
for (int i0 = 0;i0 < d0;i0++) {
_ora2[i0] = new Object();
}
}
;
_scrittauduename = new String[(int) (0)];
java.util.Arrays.fill(_scrittauduename,"");
_oracorrente = "";
_g_s = "";
_n_mese = "";
_media = "";
_formato_ore = "";
_clock = "";
_campotesto = "";
_iconato = "";
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
_campotesto = BA.__b(new byte[] {}, 659529);
_pausa1 = new anywheresoftware.b4a.objects.Timer();
_pausa2 = new anywheresoftware.b4a.objects.Timer();
_pausa3 = new anywheresoftware.b4a.objects.Timer();
_pausa5 = new anywheresoftware.b4a.objects.Timer();
_mp = new anywheresoftware.b4a.objects.MediaPlayerWrapper();
_rview = new anywheresoftware.b4a.objects.RemoteViewsWrapper();
_pws = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
// Picks one of two time formats, depending on whether a system setting equals a given value.
if ((_p.GetSettings(BA.__b(new byte[] {}, 259397)).equals((Object)(BA.__b(new byte[] {}, 560002))))) { 
_formato_ore = BA.__b(new byte[] {}, 732859);
 }else {
_formato_ore = BA.__b(new byte[] {}, 794134);
 };
return "";
}
/**
 * All three click handlers open the app named by `_packageandroid`. If the lookup or the launch
 * throws, the exception is recorded as the last exception and a long toast is shown instead.
 */
public static String  _imageview2_click() throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _launcher = null;
try {
_launcher = new anywheresoftware.b4a.objects.IntentWrapper();
_launcher = new PackageManagerWrapper().GetApplicationIntent(_packageandroid);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_launcher.getObject()));
 } 
       catch (Exception e6) {
			processBA.setLastException(e6);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to launch app! "),Common.True);
 };
return "";
}
public static String  _imageview4_click() throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _launcher = null;
try {
_launcher = new anywheresoftware.b4a.objects.IntentWrapper();
_launcher = new PackageManagerWrapper().GetApplicationIntent(_packageandroid);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_launcher.getObject()));
 } 
       catch (Exception e6) {
			processBA.setLastException(e6);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to launch app! "),Common.True);
 };
return "";
}
public static String  _label_set_click() throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _launcher = null;
try {
_launcher = new anywheresoftware.b4a.objects.IntentWrapper();
_launcher = new PackageManagerWrapper().GetApplicationIntent(_packageandroid);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_launcher.getObject()));
 } 
       catch (Exception e6) {
			processBA.setLastException(e6);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to launch app! "),Common.True);
 };
return "";
}
/**
 * Cuts text to its first 60 characters for the widget labels. For example, a 75-character note
 * keeps characters 0 to 59, while shorter text is returned unchanged.
 */
public static String  _limitlength(String _mystr) throws Exception{
if (_mystr.length()>60) { 
_mystr = _mystr.substring((int) (0),(int) (60));};
return _mystr;
}
public static String  _play_alarm() throws Exception{
// Uses the hour as the notification id. For example, a `_clock` of "14:30" gives id 14, so a later
// alarm in the same hour replaces the earlier notification.
_idnot = (int) (Double.parseDouble(_clock.substring((int) (0),(int) (2))));
// Guards against posting twice for one minute. If "suonato.txt" already holds this `_clock`, the
// method returns; otherwise the stale file is removed and rewritten at the end.
if (Common.File.Exists(Common.File.getDirInternal(),"suonato.txt")) { 
if ((Common.File.ReadString(Common.File.getDirInternal(),"suonato.txt").equals((Object)(_clock)))) { 
if (true) return "";
 };
Common.File.Delete(Common.File.getDirInternal(),"suonato.txt");
 };
Common.DateTime.setTimeFormat("");
_iconato = "icon";
Common.DateTime.setTimeFormat("");
_n.Initialize();
_n.setLight(Common.True);
_n.setVibrate(Common.True);
_n.setOnGoingEvent(Common.True);
_n.setSound(Common.True);
_n.setIcon(_iconato);
_n.SetInfo(processBA,_ag_ann+Common.DateTime.Time(Common.DateTime.getNow()),_campotesto,"");
_n.setAutoCancel(Common.True);
// The notification is posted insistent. `pausa5`, enabled just below, reposts it without that flag
// 8 seconds later.
_n.setInsistent(Common.True);
_n.Notify(_idnot);
_pausa5.setEnabled(Common.True);
Common.File.WriteString(Common.File.getDirInternal(),"suonato.txt",_clock);
Common.DateTime.setTimeFormat(_formato_ore);
return "";
}
public static String  _play_ora() throws Exception{
// Saves the current stream-3 volume so that `_pausa2_tick` can restore it. The doorbell then plays
// one step below `_volume_allarme`, and `pausa1` starts the timer chain.
_volume_rip = _volumephone.GetVolume(3);
_volumephone.SetVolume(3,_volume_allarme-1,Common.False);
_mp.Initialize();
_mp.Load(Common.File.getDirAssets(),"doorbell.mp3");
_mp.Play();
_pausa1.setEnabled(Common.True);
return "";
}
/**
 * Runs when the last widget instance is disabled. It cancels the pending scheduled start and stops
 * the service, so the minute loop ends.
 */
public static String  _rv_disabled() throws Exception{
anywheresoftware.b4a.keywords.Common.CancelScheduledService(processBA,"");
anywheresoftware.b4a.keywords.Common.StopService(processBA,"");
return "";
}
/**
 * Redraws the whole widget. It works in live mode when the current year equals `_no_co`, and
 * otherwise shows a fixed day of `_no_co` taken from "before.txt". `pausa3` later releases the
 * wake lock taken here.
 */
public static String  _rv_requestupdate() throws Exception{
anywheresoftware.b4a.objects.collections.List _silentlist = null;
anywheresoftware.b4a.objects.collections.List _silentolist = null;
int _ind = 0;
_silentlist = new anywheresoftware.b4a.objects.collections.List();
_silentolist = new anywheresoftware.b4a.objects.collections.List();
_ind = 0;
_pws.PartialLock(processBA);
_silentlist.Initialize();
_silentlist = Common.File.ReadList(Common.File.getDirInternal(),"silent.txt");
// Entry 9 of "silent.txt" chooses which of the two icons is shown. A value other than "0" or "1"
// leaves both views as they were.
if ((_silentlist.Get((int) (9)).equals((Object)("0")))) { 
_rview.SetVisible(processBA,"ImageView2",Common.True);
_rview.SetVisible(processBA,"ImageView4",Common.False);
 }else if((_silentlist.Get((int) (9)).equals((Object)("1")))) { 
_rview.SetVisible(processBA,"ImageView2",Common.False);
_rview.SetVisible(processBA,"ImageView4",Common.True);
 };
if (Common.DateTime.GetYear(Common.DateTime.getNow())==_no_co) {
Common.DateTime.setTimeFormat("MMMM");
_n_mese = Common.DateTime.Time(Common.DateTime.getNow());
_rview.SetText(processBA,"mese",BA.ObjectToCharSequence(_n_mese));
Common.DateTime.setTimeFormat("");
_rview.SetTextColor(processBA,"giorno_sett",_normalcolor);
_rview.SetTextColor(processBA,"giorno_mese",_normalcolor);
Common.DateTime.setTimeFormat("EEEE");
_g_s = Common.DateTime.Time(Common.DateTime.getNow());
_rview.SetText(processBA,"giorno_sett",BA.ObjectToCharSequence(_g_s));
// B4A numbers weekdays from 1 for Sunday to 7 for Saturday. Sunday takes the holiday colour,
// Saturday its own colour, and every other day keeps the normal colour set just before.
if (Common.DateTime.GetDayOfWeek(Common.DateTime.getNow())==1) { 
_rview.SetTextColor(processBA,"giorno_sett",_holidaycolor);
_rview.SetTextColor(processBA,"giorno_mese",_holidaycolor);
 }else if(Common.DateTime.GetDayOfWeek(Common.DateTime.getNow())==7) { 
_rview.SetTextColor(processBA,"giorno_sett",_colorsaturday);
_rview.SetTextColor(processBA,"giorno_mese",_colorsaturday);
 };
Common.DateTime.setTimeFormat("d");
_g_m = (int) (Double.parseDouble(Common.DateTime.Time(Common.DateTime.getNow())));
_rview.SetText(processBA,"giorno_mese",BA.ObjectToCharSequence(_g_m));
Common.DateTime.setTimeFormat("mm");
// on the full hour, optionally play the hourly chime
if ((Common.DateTime.Time(Common.DateTime.getNow()).equals("00")) && _hourlychime) { 
// Settings come from "silento.txt": entry 24 is the chime volume, entry 26 switches to the alarm
// path, and entry 25 sets `_sonua`.
_silentolist.Initialize();
_silentolist = Common.File.ReadList(Common.File.getDirInternal(),"silento.txt");
_volume_allarme = (int) (BA.ObjectToNumber(_silentolist.Get((int) (24))));
if ((_silentolist.Get((int) (26)).equals((Object)("1")))) { 
_allarm = Common.True;
if ((_silentolist.Get((int) (25)).equals((Object)("1")))) { 
_sonua = Common.True;
 }else {
_sonua = Common.False;
 };
Common.DateTime.setTimeFormat("");
// On the alarm path, the chime plays only when the entry at the index derived from the current
// time string equals "0".
if ((_silentolist.Get((int) (Double.parseDouble(Common.DateTime.Time(Common.DateTime.getNow())))).equals((Object)("0")))) { 
_mp.Initialize();
_play_ora();
 };
 }else {
// Here only the doorbell plays. `_pausa1_tick` may still raise the volume, depending on the last
// value of `_sonua`.
_allarm = Common.False;
_play_ora();
 };
 };
Common.DateTime.setTimeFormat(_formato_ore);
_rview.SetText(processBA,"lClock",BA.ObjectToCharSequence(Common.DateTime.Time(Common.DateTime.getNow())));
_clock = Common.DateTime.Time(Common.DateTime.getNow()).substring((int) (0),(int) (5));
_db.Initialize(_path,_nomedatabase,Common.True);
// The query returns every row. The cursor then moves to the row for day of year minus one, so 1
// February (day 32) reads row 31, and the table needs one row per day.
_cursor.setObject(_db.ExecQuery("Select ora_1, nota_1, ora_2, nota_2, ora_3, nota_3, ora_4, nota_4, ora_5, nota_5, ora_6, nota_6, ora_7, nota_7, ora_8, nota_8, ora_9, nota_9, ora_10, nota_10, ora_11, nota_11, ora_12, nota_12, ora_13, nota_13, ora_14, nota_14, ora_15, nota_15 from "+_nometabella));
_cursor.setPosition((int) (Common.DateTime.GetDayOfYear(Common.DateTime.getNow())-1));
{
final int step31 = 1;
final int limit31 = (int) (14);
for (_ind = (int) (0) ; (step31 > 0 && _ind <= limit31) || (step31 < 0 && _ind >= limit31); _ind = ((int)(0 + _ind + step31)) ) {
_rview.SetText(processBA,_label_wd[_ind],BA.ObjectToCharSequence(_limitlength(_cursor.GetString(_nota_wd[_ind]))));
// A row counts as timed unless its time is null, empty, "_" or "-". Timed rows are compared by
// characters 1 to 2 for the hour and characters 1 to 5 for the exact minute.
if (_cursor.GetString(_ora_wd[_ind])!= null && _cursor.GetString(_ora_wd[_ind]).equals("") == false && _cursor.GetString(_ora_wd[_ind]).equals("_") == false && _cursor.GetString(_ora_wd[_ind]).equals("-") == false) { 
// Rows in the current hour are shown in brown, RGB(150,50,0). For example, with `_clock` "14:05",
// any stored time whose characters 1 to 2 are "14" matches.
if ((_clock.substring((int) (0),(int) (2)).equals((Object)(_cursor.GetString(_ora_wd[_ind]).substring((int) (1),(int) (3)))))) { 
_rview.SetTextColor(processBA,_label_wd[_ind],anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (150),(int) (50),(int) (0)));
 }else {
_rview.SetTextColor(processBA,_label_wd[_ind],anywheresoftware.b4a.keywords.Common.Colors.Black);
 };
if ((_cursor.GetString(_ora_wd[_ind]).substring((int) (6),(int) (7)).equals((Object)("")))) {
_clock = Common.DateTime.Time(Common.DateTime.getNow()+900000).substring((int) (0),(int) (5));
 };
// An exact minute match turns the label red, copies the note into the notification text and calls
// `_play_alarm`.
if ((_clock).equals(_cursor.GetString(_ora_wd[_ind]).substring((int) (1),(int) (6))) && _cursor.GetString(_ora_wd[_ind]).startsWith("")) {
_campotesto = _cursor.GetString(_nota_wd[_ind]);
_rview.SetTextColor(processBA,_label_wd[_ind],anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (250),(int) (0),(int) (0)));
_play_alarm();
 };
// Resets `_clock` to the real current minute, in case the check above shifted it 15 minutes
// (900000 ms) ahead.
_clock = Common.DateTime.Time(Common.DateTime.getNow()).substring((int) (0),(int) (5));
 }else if(_clock.substring((int) (0),(int) (2)).equals(_ora[_ind])) {
_rview.SetTextColor(processBA,_label_wd[_ind],anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (150),(int) (50),(int) (0)));
 }else {
_rview.SetTextColor(processBA,_label_wd[_ind],anywheresoftware.b4a.keywords.Common.Colors.Black);
 };
 }
};
// Entry 13 of "silent.txt" is a calendar id. Any positive id lets `_sincro_wcal` overwrite rows
// with that day's calendar events.
_calendarid = (int) (BA.ObjectToNumber(_silentlist.Get((int) (13))));
_aday = Common.DateTime.GetDayOfYear(Common.DateTime.getNow());
if (_calendarid>0) { 
_sincro_wcal();};
 }else {
// "before.txt" holds a day number. The date shown is parsed as (day+2)/`_no_co`, so a stored 40
// gives "42/2018", which is 11 February 2018, and the cursor reads row 41.
_aday = (int) (Double.parseDouble(Common.File.ReadString(Common.File.getDirInternal(),"before.txt")));
Common.DateTime.setDateFormat("DDD/yyyy");
Common.DateTime.setTimeFormat("MMMM");
_n_mese = Common.DateTime.Time(Common.DateTime.DateParse(BA.NumberToString(_aday+2)+"/"+BA.NumberToString(_no_co)));
_rview.SetText(processBA,"mese",BA.ObjectToCharSequence(_n_mese));
Common.DateTime.setTimeFormat("");
_rview.SetTextColor(processBA,"giorno_sett",_normalcolor);
_rview.SetTextColor(processBA,"giorno_mese",_normalcolor);
Common.DateTime.setTimeFormat("EEEE");
_g_s = Common.DateTime.Time(Common.DateTime.DateParse(BA.NumberToString(_aday+2)+"/"+BA.NumberToString(_no_co)));
_rview.SetText(processBA,"giorno_sett",BA.ObjectToCharSequence(_g_s));
if (Common.DateTime.GetDayOfWeek(Common.DateTime.DateParse(BA.NumberToString(_aday+2)+"/"+BA.NumberToString(_no_co)))==1) { 
_rview.SetTextColor(processBA,"giorno_sett",_holidaycolor);
_rview.SetTextColor(processBA,"giorno_mese",_holidaycolor);
 }else if(Common.DateTime.GetDayOfWeek(Common.DateTime.DateParse(BA.NumberToString(_aday+2)+"/"+BA.NumberToString(_no_co)))==7) { 
_rview.SetTextColor(processBA,"giorno_sett",_colorsaturday);
_rview.SetTextColor(processBA,"giorno_mese",_colorsaturday);
 };
Common.DateTime.setTimeFormat("d");
_g_m = (int) (Double.parseDouble(Common.DateTime.Time(Common.DateTime.DateParse(BA.NumberToString(_aday+2)+"/"+BA.NumberToString(_no_co)))));
_rview.SetText(processBA,"giorno_mese",BA.ObjectToCharSequence(_g_m));
Common.DateTime.setTimeFormat(_formato_ore);
_rview.SetText(processBA,"lClock",BA.ObjectToCharSequence(Common.DateTime.Time(Common.DateTime.getNow())));
// In this mode the clock label shows the year `_no_co` in the holiday colour, replacing the time
// written just above.
_rview.SetText(processBA,"lClock",BA.ObjectToCharSequence(" "+BA.NumberToString(_no_co)));
_rview.SetTextColor(processBA,"lClock",_holidaycolor);
_clock = Common.DateTime.Time(Common.DateTime.getNow()).substring((int) (0),(int) (5));
_db.Initialize(_path,_nomedatabase,Common.True);
_cursor.setObject(_db.ExecQuery("Select nota_1,nota_2,nota_3,nota_4,nota_5,nota_6,nota_7,nota_8,nota_9,nota_10,nota_11,nota_12,nota_13,nota_14,nota_15 from "+_nometabella));
_cursor.setPosition((int) (_aday+1));
{
final int step98 = 1;
final int limit98 = (int) (14);
for (_ind = (int) (0) ; (step98 > 0 && _ind <= limit98) || (step98 < 0 && _ind >= limit98); _ind = ((int)(0 + _ind + step98)) ) {
_rview.SetText(processBA,_label_wd[_ind],BA.ObjectToCharSequence(_limitlength(_cursor.GetString(_nota_wd[_ind]))));
 }
};
 };
// Closing both here means each refresh opens a fresh database handle. `UpdateWidget` then pushes
// all queued view changes in one call.
_cursor.Close();
_db.Close();
_pausa3.setEnabled(Common.True);
_rview.UpdateWidget(processBA);
return "";
}
public static String  _service_create() throws Exception{
anywheresoftware.b4a.objects.collections.List _silentolist = null;
// Removing the marker lets an alarm for the same minute play again after the service is
// re-created.
if (Common.File.Exists(Common.File.getDirInternal(),"suonato.txt")) { 
Common.File.Delete(Common.File.getDirInternal(),"suonato.txt");
 };
// Creates an empty "silento.txt" when it is missing, so that the first `ReadList` of it has a file
// to open.
if (Common.Not(Common.File.Exists(Common.File.getDirInternal(),"silento.txt"))) {
_silentolist = new anywheresoftware.b4a.objects.collections.List();
_silentolist.Initialize2(anywheresoftware.b4a.keywords.Common.ArrayToList(new int[]{}));
Common.File.WriteList(Common.File.getDirInternal(),"silento.txt",_silentolist);
 };
// The timer event prefixes match the `_pausaN_tick` handlers above. The intervals are 2, 10, 5 and
// 8 seconds.
_pausa1.Initialize(processBA,"pausa1",(long) (2000));
_pausa2.Initialize(processBA,"pausa2",(long) (10000));
_pausa3.Initialize(processBA,"pausa3",(long) (5000));
_pausa5.Initialize(processBA,"pausa5",(long) (8000));
// The event prefix "rv" routes widget events to `_rv_requestupdate` and `_rv_disabled`.
_rview = anywheresoftware.b4a.objects.RemoteViewsWrapper.createRemoteViews(processBA,R.layout.wid_age_2x2_layout,"","rv");
return "";
}
public static String  _service_destroy() throws Exception{
anywheresoftware.b4a.keywords.Common.CancelScheduledService(processBA,"");
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
// Sets the colours again on every start, before any redraw uses them.
_normalcolor = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (0),(int) (0),(int) (0));
_holidaycolor = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (240),(int) (0),(int) (0));
_clockcolor = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (150),(int) (150),(int) (220));
_monthcolor = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (0),(int) (0),(int) (100));
_colorsaturday = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (220),(int) (110),(int) (0));
_rview.SetTextColor(processBA,"giorno_mese",_normalcolor);
_rview.SetTextColor(processBA,"giorno_sett",_normalcolor);
_rview.SetTextColor(processBA,"mese",_monthcolor);
_rview.SetTextColor(processBA,"lClock",_clockcolor);
// The wake lock keeps the CPU awake during the redraw. `pausa3` releases it 5 seconds later.
_pws.PartialLock(processBA);
_pausa3.setEnabled(Common.True);
// A deleted-widget broadcast neither redraws nor reschedules. An intent that `HandleWidgetEvents`
// does not handle, such as the alarm's own start, triggers the redraw directly.
if ((_startingintent.getAction()).equals("android.appwidget.action.APPWIDGET_DELETED") == false) { 
if (_rview.HandleWidgetEvents(processBA,(Intent)(_startingintent.getObject()))==Common.False) { 
_rv_requestupdate();
 };
// Every start other than a disable schedules the next run, which keeps the once-a-minute loop
// going.
if ((_startingintent.getAction()).equals("android.appwidget.action.APPWIDGET_DISABLED") == false) { 
_schedulesvcat(_nextminutemillis(),"");
 };
 };
return "";
}
public static String  _schedulesvcat(long _dt,String _mservice) throws Exception{
JavaObject _jo = null;
_volumephone = new anywheresoftware.b4a.phone.Phone();
// Below API 23 the B4A exact start is used. `setExactAndAllowWhileIdle` needs API 23, so newer
// devices go through this service's own method by reflection, and `_mservice` is used only in the
// first branch.
if (_volumephone.getSdkVersion()<23) { 
anywheresoftware.b4a.keywords.Common.StartServiceAtExact(processBA,_mservice,_dt,Common.True);
 }else {
_jo = new JavaObject();
_jo.InitializeContext(processBA);
// handled by StartServiceAtExactWhileIdle of this service
_jo.RunMethod("StartServiceAtExactWhileIdle",new Object[]{(Object)(_dt),(Object)(Common.True)});
 };
return "";
}
/**
 * Fills rows with the events of day `_aday` from calendar `_calendarid` whose description contains
 * the sync keyword. It saves the global time and date formats and restores them before returning,
 * because it changes both.
 */
public static String  _sincro_wcal() throws Exception{
Calendar _acal = null;
anywheresoftware.b4a.objects.collections.List _eventi = null;
String _mformatocorrente = "";
String _mformatdata = "";
String _descrizione;
String _orainizio;
long _dn = 0L;
int _w = 0;
int _riga = 0;
_acal = new Calendar();
_eventi = new anywheresoftware.b4a.objects.collections.List();
_acal.Initialize(processBA);
_eventi.Initialize();
_mformatocorrente = Common.DateTime.getTimeFormat();
_mformatdata = Common.DateTime.getDateFormat();
Common.DateTime.setTimeFormat("HH");
Common.DateTime.setDateFormat("D/yyyy");
_dn = 0L;
_dn = Common.DateTime.DateTimeParse(BA.NumberToString(_aday)+"/"+BA.NumberToString(_no_co),"");
_eventi = _acal.ListofEventsWithDescKeywordBetweenDates(_calendarid,"Sync by Agenda "+_anno_c+"",_dn,_dn+Common.DateTime.TicksPerDay);
_w = 0;
// each event takes seven consecutive entries of the list
{
final int step20 = 7;
final int limit20 = (int) (_eventi.getSize()-1);
for (_w = (int) (0) ; (step20 > 0 && _w <= limit20) || (step20 < 0 && _w >= limit20); _w = ((int)(0 + _w + step20)) ) {
_descrizione = BA.ObjectToString(_eventi.Get((int) (_w+1)));
_riga = 0;
// Each event's title is at w, its description at w+1 and its start ticks at w+2. The start is
// formatted as a two-digit hour.
_orainizio = Common.DateTime.Time(BA.ObjectToLongNumber(_eventi.Get((int) (_w+2))));
// If the description is longer than 27 characters and characters 25 to 26 are numeric, they give
// the row; "07", for example, gives row 6. Otherwise the start hour minus 7 is used, so 09:xx
// gives row 2.
if (_descrizione.length()>27 && Common.IsNumber(_descrizione.substring((int) (25),(int) (27)))) { 
_riga = (int) (Double.parseDouble(_descrizione.substring((int) (25),(int) (27)))-1);
 }else {
_riga = (int) (Double.parseDouble(_orainizio.substring((int) (0),(int) (2)))-7);
 };
// Rows outside 0 to 14 are skipped. With the hour rule, only events starting from 07 to 21 appear.
if (_riga<0) { 
if (true) continue;};
if (_riga>14) { 
if (true) continue;};
_rview.SetText(processBA,_label_wd[_riga],BA.ObjectToCharSequence(_limitlength(BA.ObjectToString(_eventi.Get(_w)))));
 }
};
Common.DateTime.setTimeFormat(_mformatocorrente);
Common.DateTime.setDateFormat(_mformatdata);
return "";
}
/**
 * Returns the start of the next whole minute. For example, now = 125000 ms gives next = 185000,
 * and 185000 % 60000 = 5000, so the result is 180000. The result is always later than now.
 */
public static long  _nextminutemillis() throws Exception{
long _next = Common.DateTime.getNow()+Common.DateTime.TicksPerMinute;
return _next-(_next%Common.DateTime.TicksPerMinute);
}
/**
 * Called by reflection from `_schedulesvcat`, so it takes boxed arguments. It always uses request
 * code 1 with `FLAG_UPDATE_CURRENT`, so each call replaces the previous alarm instead of adding
 * another. The intent has no extras, so `handleStart` passes it on as it is.
 */
public void StartServiceAtExactWhileIdle(Long time, Boolean wakeUp) {
    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    Intent in = new Intent(getApplicationContext(), getClass());
    PendingIntent pi = PendingIntent.getService(getApplicationContext(), 1, in, PendingIntent.FLAG_UPDATE_CURRENT);
    am.setExactAndAllowWhileIdle(wakeUp.booleanValue() ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time.longValue(), pi);
}
}
