/*
 * Runs a home-screen widget as an Android service that redraws itself about once a minute. Each
 * start, whether from a widget broadcast forwarded by the nested receiver or from the service's
 * own exact alarm, raises _service_start, which refreshes a RemoteViews layout through
 * _rv_requestupdate and then books the next start for the top of the following minute. The refresh
 * shows the date, a clock and fifteen notes read from today's row of a SQLite table, and it can
 * overlay calendar events. When a note's time equals the current minute it posts a notification,
 * at most once per minute, which a timer later makes quiet. Static state set by _process_globals
 * and _service_create is shared by every handler: timers, media player, wake lock, notification,
 * colours and formats.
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

public class wid_age_3x3 extends Service  {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while a service instance is
	 * alive.
	 */
	static wid_age_3x3 mostCurrent;
	/**
	 * Static and created behind a null check, so it lasts for the whole process and is reused when
	 * the service is destroyed and created again.
	 */
	public static BA processBA;
	private ServiceHelper _service;

	public static Class<?> getObject() {
		return wid_age_3x3.class;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        mostCurrent = this;
        // Only the first creation in a process builds the runtime, initializes globals and loads
        // the handler table; later creations reuse all of them.
        if (processBA == null) {
			processBA = new BA(this, null, null, "ixlevik.web.agenda_2018_pro", "ixlevik.web.agenda_2018_pro.wid_age_3x3");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
			try {
				// Reflection runs the process-globals initializer of the package's main module;
				// any failure is rethrown unchecked, so the service cannot be created without it.
				Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Builds the name-to-method table that raiseEvent and handleStart's lookup of
			// "service_start" depend on.
			processBA.loadHtSubs(this.getClass());
			ServiceHelper.init();
        }
		_service = new ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "ixlevik.web.agenda_2018_pro.wid_age_3x3", processBA, _service, Common.Density);
		}
		// When this returns false, service_create is not raised here; the deferred runnable queued
		// in onStartCommand raises it instead.
		if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (wid_age_3x3) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The legacy start callback forwards with zero flags and id, so both entry points share
		// one path.
		onStartCommand(intent, 0, 0);
	}
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	// If the start cannot be handled now, the queued runnable raises service_create first and
    	// then the start, so the create handler still runs before the start handler.
    	if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }})) {
            ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
                public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (wid_age_3x3) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        }
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// The system will not restart the service after killing it; the next run depends on the
		// scheduled alarm or a new widget broadcast.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (wid_age_3x3) Start **");
    	// A handler is looked up by name, and nothing is raised if the module defines none.
    	Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		// The intent is passed only to a start handler that takes a parameter, as
    		// _service_start does.
    		if (startEvent.getParameterTypes().length > 0) {
    			IntentWrapper iw = new IntentWrapper();
    			if (intent != null) {
    				// A start from wid_age_3x3_BR carries the original broadcast under this extra,
    				// so it is unwrapped and the handler sees the widget action instead of the
    				// service intent.
    				if (intent.hasExtra("b4a_internal_intent"))
    					iw.setObject((Intent) intent.getParcelableExtra("b4a_internal_intent"));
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
        BA.LogInfo("** Service (wid_age_3x3) Destroy **");
		// The destroy handler is raised before the service reference is cleared, so it runs while
		// the service is still registered; _service_destroy cancels the scheduled start.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
public Common __c = null;
public static String _anno_c = "";
/**
 * The year the table covers; _rv_requestupdate compares it with the current year to choose live or
 * fixed display.
 */
public static int _no_co = 0;
public static String _dbname = "";
public static String _dbdirectory = "";
public static String _tablename = "";
/**
 * Opened and closed again inside every _rv_requestupdate, together with _cursor.
 */
public static SQL _database = null;
public static SQL.CursorWrapper _cursor = null;
public static String _ag_ann = "";
public static String _targetapppackage = "";
/**
 * _nota_wd, _ora_wd, _label_wd and _hourcodes are parallel: index i names the note column, time
 * column, widget label and hour code of slot i+1.
 */
public static String[] _nota_wd = null;
public static String[] _ora_wd = null;
public static String[] _label_wd = null;
public static String[] _hourcodes = null;
public static int _g_m = 0;
/**
 * Volume of stream 3 before a chime, taken by _play_ora and put back by _pausa2_tick.
 */
public static int _savedvolume = 0;
public static int _alarmvolume = 0;
/**
 * Set to the hour of the alarm, so alarms in the same hour reuse and replace one notification.
 */
public static int _notificationid = 0;
public static int _dayofyear = 0;
public static int _calendarid = 0;
public static int _blackcolor = 0;
public static int _redcolor = 0;
public static int _bluecolor = 0;
public static int _darkbluecolor = 0;
public static int _orangecolor = 0;
public static boolean _alarmsoundenabled = false;
public static boolean _alarmactive = false;
public static boolean _hourlychime = false;
public static Phone _phonesetup = null;
public static Phone _phone = null;
public main _main = null;
public slidingpanels _slidingpanels = null;
public static Object[] _notavalues = null;
public static String[] _timevalues = null;
/**
 * First five characters of the clock text; its first two give the hour compared with note times
 * and used as notification id.
 */
public static String _current_time = "";
public static String _g_s = "";
public static String _n_mese = "";
public static String _sound_time = "";
public static String _formato_ore = "";
public static String _current_hour_minute = "";
public static String _alarmmessage = "";
public static String _notificationicon = "";
public static NotificationWrapper _notification = null;
/**
 * One-shot timers, each disabling itself on tick: pausa1 plays the hour sound, pausa2 restores
 * volume, pausa3 releases the wake lock, pausa5 quiets the alarm notification.
 */
public static Timer _pausa1 = null;
public static Timer _pausa2 = null;
public static Timer _pausa3 = null;
public static Timer _pausa5 = null;
public dateutils _dateutils = null;
public static MediaPlayerWrapper _mp = null;
public static Phone.PhoneWakeState _ps = null;
public wid_age_2x2 _wid_age_2x2 = null;
public wid_age_3x4 _wid_age_3x4 = null;
public wid_age_4x4 _wid_age_4x4 = null;
public static RemoteViewsWrapper _rv = null;

/**
 * Tapping ImageView2 opens the app named in _targetapppackage; any failure is stored as the last
 * exception and shown as a long toast instead of being thrown.
 */
public static String _imageview2_click() throws Exception{
IntentWrapper _it = null;
_it = new IntentWrapper();
try {
_it = new PackageManagerWrapper().GetApplicationIntent(_targetapppackage);
Common.StartActivity(processBA,(Object)(_it.getObject()));
 } 
       catch (Exception e5) {
			processBA.setLastException(e5);
Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to launch app! "),Common.True);
 };
return "";
}
/**
 * Same launch as ImageView2 for the alternate image, which is shown instead of ImageView2 when
 * entry 9 of silent.txt is "1".
 */
public static String _imageview4_click() throws Exception{
IntentWrapper _it = null;
_it = new IntentWrapper();
try {
_it = new PackageManagerWrapper().GetApplicationIntent(_targetapppackage);
Common.StartActivity(processBA,(Object)(_it.getObject()));
 } 
       catch (Exception e5) {
			processBA.setLastException(e5);
Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to launch app! "),Common.True);
 };
return "";
}
/**
 * Same launch for the label_set view.
 */
public static String _label_set_click() throws Exception{
IntentWrapper _it = null;
_it = new IntentWrapper();
try {
_it = new PackageManagerWrapper().GetApplicationIntent(_targetapppackage);
Common.StartActivity(processBA,(Object)(_it.getObject()));
 } 
       catch (Exception e5) {
			processBA.setLastException(e5);
Common.ToastMessageShow(BA.ObjectToCharSequence("Failed to launch app! "),Common.True);
 };
return "";
}
/**
 * Keeps the first 60 characters: a 75-character note becomes its first 60, and a shorter one is
 * returned as is.
 */
public static String _truncatetext(String _originaltext) throws Exception{
if (_originaltext.length()>60) { 
return _originaltext.substring((int) (0),60);
 };
return _originaltext;
}
/**
 * Fires 2 s after _play_ora starts the doorbell; with the "HH" format _current_time is the
 * two-digit hour, such as "09", and it is appended to _sound_time to name the asset played.
 */
public static String _pausa1_tick() throws Exception{
if (_alarmsoundenabled) { 
Common.DateTime.setTimeFormat("HH");
_current_time = Common.DateTime.Time(Common.DateTime.getNow());
_phone.SetVolume(3,_alarmvolume,Common.False);
if (_alarmactive) { 
_mp.Load(Common.File.getDirAssets(),_sound_time+_current_time+"");
_mp.Play();
 };
 };
// It always hands over to pausa2, even when sound is disabled, so the saved volume is restored
// whatever the flags are.
_pausa1.setEnabled(Common.False);
_pausa2.setEnabled(Common.True);
return "";
}
public static String _pausa2_tick() throws Exception{
// Puts back the volume saved by _play_ora and drops the partial wake lock held during the chime.
_phone.SetVolume(3,_savedvolume,Common.False);
_ps.ReleasePartialLock();
_pausa2.setEnabled(Common.False);
return "";
}
public static String _pausa3_tick() throws Exception{
// Ends the wake lock taken for a refresh 5 s after the refresh enables this timer.
_ps.ReleasePartialLock();
_pausa3.setEnabled(Common.False);
return "";
}
/**
 * Fires 8 s after _play_alarm and reposts the notification with the same id but not insistent, so
 * the sound stops repeating while the entry stays visible.
 */
public static String _pausa5_tick() throws Exception{
// The empty format selects the default time format for the title; _formato_ore is put back
// afterwards so the clock keeps its own format.
Common.DateTime.setTimeFormat("");
_notification.Cancel(_notificationid);
_notification.Initialize();
_notification.setLight(Common.True);
_notification.setVibrate(Common.True);
_notification.setOnGoingEvent(Common.True);
_notification.setSound(Common.True);
_notification.setIcon(_notificationicon);
_notification.SetInfo(processBA,_ag_ann+Common.DateTime.Time(Common.DateTime.getNow()),_alarmmessage,"");
_notification.setAutoCancel(Common.True);
_notification.setInsistent(Common.False);
_notification.Notify(_notificationid);
Common.DateTime.setTimeFormat(_formato_ore);
_pausa5.setEnabled(Common.False);
return "";
}
public static String _play_alarm() throws Exception{
// The hour digits become the id: "14:05" gives 14.
_notificationid = (int)(Double.parseDouble(_current_hour_minute.substring((int) (0),(int) (2))));
// the last time an alarm was played is kept in suonato.txt so it rings only once
if (Common.File.Exists(Common.File.getDirInternal(),"suonato.txt")) { 
if (Common.File.ReadString(Common.File.getDirInternal(),"suonato.txt").equals(_current_hour_minute)) { 
return "";
 }else {
// A record from an earlier minute is deleted, and the write further down stores the current
// minute, so only the latest alarm minute is remembered.
Common.File.Delete(Common.File.getDirInternal(),"suonato.txt");
 };
 };
Common.DateTime.setTimeFormat("");
_notificationicon = "icon";
Common.DateTime.setTimeFormat("");
_notification.Initialize();
_notification.setLight(Common.True);
_notification.setVibrate(Common.True);
_notification.setOnGoingEvent(Common.True);
_notification.setSound(Common.True);
_notification.setIcon(_notificationicon);
_notification.SetInfo(processBA,_ag_ann+Common.DateTime.Time(Common.DateTime.getNow()),_alarmmessage,"");
_notification.setAutoCancel(Common.True);
// Insistent makes the sound repeat until _pausa5_tick replaces the notification 8 s later.
_notification.setInsistent(Common.True);
_notification.Notify(_notificationid);
_pausa5.setEnabled(Common.True);
Common.File.WriteString(Common.File.getDirInternal(),"suonato.txt",_current_hour_minute);
Common.DateTime.setTimeFormat(_formato_ore);
return "";
}
/**
 * Saves the stream-3 volume and plays the doorbell one step below _alarmvolume; pausa1 then sets
 * _alarmvolume for the hour sound, and pausa2 restores the saved level.
 */
public static String _play_ora() throws Exception{
_savedvolume = (int) (_phone.GetVolume(3));
_phone.SetVolume(3,_alarmvolume-1,Common.False);
_mp.Initialize();
_mp.Load(Common.File.getDirAssets(),"doorbell.mp3");
_mp.Play();
_pausa1.setEnabled(Common.True);
return "";
}
/**
 * Gives every static its starting value; the target package, title prefix, database name,
 * directory and table name are all built around _anno_c, so it must be set first.
 */
public static String _process_globals() throws Exception{
_anno_c = BA.__b(new byte[] {
}, 491404);
_no_co = (int) (2018);
_dbname = "";
_dbdirectory = "";
_tablename = "";
_database = new SQL();
_cursor = new SQL.CursorWrapper();
_ag_ann = "";
_targetapppackage = "";
_targetapppackage = BA.__b(new byte[] {
}, 2290)+_anno_c+BA.__b(new byte[] {
}, 609474);
_ag_ann = BA.__b(new byte[] {
}, 170616)+_anno_c+BA.__b(new byte[] {
}, 388885);
_dbname = BA.__b(new byte[] {
}, 233186)+_anno_c+BA.__b(new byte[] {
}, 35277);
_dbdirectory = Common.File.getDirRootExternal()+BA.__b(new byte[] {
}, 249125)+_anno_c+BA.__b(new byte[] {
}, 202769);
_tablename = BA.__b(new byte[] {
}, 517523)+_anno_c;
// Each array starts empty and is replaced below by a 15-element literal, matching the 15 slots the
// refresh loops walk.
_nota_wd = new String[(int) (0)];
Arrays.fill(_nota_wd,"");
_ora_wd = new String[(int) (0)];
Arrays.fill(_ora_wd,"");
_label_wd = new String[(int) (0)];
Arrays.fill(_label_wd,"");
_hourcodes = new String[(int) (0)];
Arrays.fill(_hourcodes,"");
_nota_wd = new String[]{"nota_1", "nota_2", "nota_3", "nota_4", "nota_5", "nota_6", "nota_7", "nota_8", "nota_9", "nota_10", "nota_11", "nota_12", "nota_13", "nota_14", "nota_15"};
_ora_wd = new String[]{"ora_1", "ora_2", "ora_3", "ora_4", "ora_5", "ora_6", "ora_7", "ora_8", "ora_9", "ora_10", "ora_11", "ora_12", "ora_13", "ora_14", "ora_15"};
_label_wd = new String[]{"label_1", "label_2", "label_3", "label_4", "label_5", "label_6", "label_7", "label_8", "label_9", "label_10", "label_11", "label_12", "label_13", "label_14", "label_15"};
// One code per slot, compared with the first two characters of the clock to tint slots that have
// no time of their own.
_hourcodes = new String[]{BA.__b(new byte[] {
}, 865369),BA.__b(new byte[] {
}, 241842),BA.__b(new byte[] {
}, 772927),BA.__b(new byte[] {
}, 133457),BA.__b(new byte[] {
}, 730715),BA.__b(new byte[] {
}, 326300),BA.__b(new byte[] {
}, 430875),BA.__b(new byte[] {
}, 449771),BA.__b(new byte[] {
}, 634556),BA.__b(new byte[] {
}, 496180),BA.__b(new byte[] {
}, 613713),BA.__b(new byte[] {
}, 224474),BA.__b(new byte[] {
}, 642487),BA.__b(new byte[] {
}, 503737),BA.__b(new byte[] {
}, 313122)};
_g_m = 0;
_savedvolume = 0;
_alarmvolume = 0;
_notificationid = 0;
_dayofyear = 0;
_calendarid = 0;
_blackcolor = 0;
_redcolor = 0;
_bluecolor = 0;
_darkbluecolor = 0;
_orangecolor = 0;
_alarmsoundenabled = false;
// Sound starts enabled and the hourly chime disabled; _rv_requestupdate may change the sound flag
// from silento.txt.
_alarmsoundenabled = Common.True;
_alarmactive = false;
_hourlychime = false;
_hourlychime = Common.False;
_phonesetup = new Phone();
_phone = new Phone();
_notavalues = new Object[(int) (0)];
{
int d0 = _notavalues.length;
for (int i0 = 0;i0 < d0;i0++) {
_notavalues[i0] = new Object();
}
}
;
_timevalues = new String[(int) (0)];
Arrays.fill(_timevalues,"");
_current_time = "";
_g_s = "";
_n_mese = "";
_sound_time = "";
_formato_ore = "";
_current_hour_minute = "";
_alarmmessage = "";
_notificationicon = "";
_notification = new NotificationWrapper();
_alarmmessage = BA.__b(new byte[] {
}, 820323);
_pausa1 = new Timer();
_pausa2 = new Timer();
_pausa3 = new Timer();
_pausa5 = new Timer();
_mp = new MediaPlayerWrapper();
_rv = new RemoteViewsWrapper();
_ps = new Phone.PhoneWakeState();
// The clock format is picked by comparing a system setting read through Phone.GetSettings with a
// fixed value.
if (_phonesetup.GetSettings(BA.__b(new byte[] {
}, 433230)).equals(BA.__b(new byte[] {
}, 776960))) { 
_formato_ore = BA.__b(new byte[] {
}, 398793);
 }else {
_formato_ore = BA.__b(new byte[] {
}, 713584);
 };
return "";
}
/**
 * Runs when the widget is disabled: cancels the pending timed start and stops the service, which
 * breaks the once-a-minute loop.
 */
public static String _rv_disabled() throws Exception{
Common.CancelScheduledService(processBA,"");
Common.StopService(processBA,"");
return "";
}
/**
 * Rebuilds the widget in one pass; the partial wake lock taken first is released by pausa3, which
 * is enabled near the end.
 */
public static String _rv_requestupdate() throws Exception{
List _alarm_silent_time_array = null;
List _alarm_time_array = null;
int _i = 0;
_ps.PartialLock(processBA);
_alarm_silent_time_array = new List();
_alarm_silent_time_array.Initialize();
// silent.txt must hold at least 14 entries: entry 9 picks the image shown and entry 13 is the
// calendar id.
_alarm_silent_time_array = Common.File.ReadList(Common.File.getDirInternal(),"silent.txt");
// Only "0" or "1" changes visibility; any other value leaves both images as they were.
if ((_alarm_silent_time_array.Get((int) (9))).equals((Object)("0"))) { 
_rv.SetVisible(processBA,"ImageView2",Common.True);
_rv.SetVisible(processBA,"ImageView4",Common.False);
 }else if((_alarm_silent_time_array.Get((int) (9))).equals((Object)("1"))) { 
_rv.SetVisible(processBA,"ImageView2",Common.False);
_rv.SetVisible(processBA,"ImageView4",Common.True);
 };
// In the table's own year the widget shows live data; in any other year it shows a fixed day taken
// from before.txt.
if (Common.DateTime.GetYear(Common.DateTime.getNow())==_no_co) { 
Common.DateTime.setTimeFormat("MMMM");
_n_mese = Common.DateTime.Time(Common.DateTime.getNow());
_rv.SetText(processBA,"mese",BA.ObjectToCharSequence(_n_mese));
Common.DateTime.setTimeFormat("");
_rv.SetTextColor(processBA,"giorno_sett",_blackcolor);
_rv.SetTextColor(processBA,"giorno_mese",_blackcolor);
Common.DateTime.setTimeFormat("EEEE");
_g_s = Common.DateTime.Time(Common.DateTime.getNow());
_rv.SetText(processBA,"giorno_sett",BA.ObjectToCharSequence(_g_s));
// Day of week 1 is Sunday and 7 is Saturday, giving red or orange; other days keep the black set
// just above.
if (Common.DateTime.GetDayOfWeek(Common.DateTime.getNow())==1) { 
_rv.SetTextColor(processBA,"giorno_sett",_redcolor);
_rv.SetTextColor(processBA,"giorno_mese",_redcolor);
 }else if(Common.DateTime.GetDayOfWeek(Common.DateTime.getNow())==7) { 
_rv.SetTextColor(processBA,"giorno_sett",_orangecolor);
_rv.SetTextColor(processBA,"giorno_mese",_orangecolor);
 };
Common.DateTime.setTimeFormat("d");
// "d" gives the day without a leading zero, so "7" becomes 7.
_g_m = (int)(Double.parseDouble(Common.DateTime.Time(Common.DateTime.getNow())));
_rv.SetText(processBA,"giorno_mese",BA.ObjectToCharSequence(_g_m));
Common.DateTime.setTimeFormat("mm");
// Only at minute "00" and with the hourly chime enabled; silento.txt must then hold at least 27
// entries, with 24 the volume, 25 the sound flag and 26 the active flag.
if (Common.DateTime.Time(Common.DateTime.getNow()).equals("00") && _hourlychime) { 
_alarm_time_array = new List();
_alarm_time_array.Initialize();
_alarm_time_array = Common.File.ReadList(Common.File.getDirInternal(),"silento.txt");
_alarmvolume = (int) (BA.ObjectToNumber(_alarm_time_array.Get((int) (24))));
if ((_alarm_time_array.Get((int) (26))).equals("1")) { 
_alarmactive = Common.True;
if ((_alarm_time_array.Get((int) (25))).equals("1")) { 
_alarmsoundenabled = Common.True;
 }else {
_alarmsoundenabled = Common.False;
 };
Common.DateTime.setTimeFormat("");
// The chime plays only when the entry indexed by the current time, read as a number, is "0".
if ((_alarm_time_array.Get((int) (Double.parseDouble(Common.DateTime.Time(Common.DateTime.getNow()))))).equals("0")) { 
_mp.Initialize();
_play_ora();
 };
 }else {
// With the active flag off the doorbell still plays, but pausa1 skips the hour sound because
// _alarmactive is false.
_alarmactive = Common.False;
_play_ora();
 };
 };
Common.DateTime.setTimeFormat(_formato_ore);
_rv.SetText(processBA,"lClock",BA.ObjectToCharSequence(Common.DateTime.Time(Common.DateTime.getNow())));
_current_hour_minute = Common.DateTime.Time(Common.DateTime.getNow()).substring((int) (0),(int) (5));
_database.Initialize(_dbdirectory,_dbname,Common.True);
// Selects all fifteen time and note pairs of the table.
_cursor.setObject(_database.ExecQuery(("Select ora_1, nota_1, ora_2, nota_2, ora_3, nota_3, ora_4, nota_4, ora_5, nota_5, ora_6, nota_6, ora_7, nota_7, ora_8, nota_8, ora_9, nota_9, ora_10, nota_10, ora_11, nota_11, ora_12, nota_12, ora_13, nota_13, ora_14, nota_14, ora_15, nota_15 from "+_tablename)));
// one row per day of the year
_cursor.setPosition(Common.DateTime.GetDayOfYear(Common.DateTime.getNow())-1);
{
final int step31 = 1;
final int limit31 = (int) (14);
_i = (int) (0) ;
// Runs slots 0 through 14 inclusive, one per label.
for (;_i <= limit31 ;_i = _i + step31 ) {
_rv.SetText(processBA,_label_wd[_i],BA.ObjectToCharSequence(_truncatetext(_cursor.GetString(_nota_wd[_i]))));
// Empty, "_" and "-" mean no time. Characters 1-2 of a time hold its hour and 1-5 its hour and
// minute, so a time must be at least seven characters long. With 1-5 reading 14:05, the label is
// brown through hour 14 and red at 14:05.
if (((_cursor.GetString(_ora_wd[_i])!= null && !_cursor.GetString(_ora_wd[_i]).equals("")) && !_cursor.GetString(_ora_wd[_i]).equals("_")) && !_cursor.GetString(_ora_wd[_i]).equals("-")) { 
if ((_current_hour_minute.substring((int) (0),(int) (2))).equals(_cursor.GetString(_ora_wd[_i]).substring((int) (1),(int) (3)))) { 
_rv.SetTextColor(processBA,_label_wd[_i],Common.Colors.RGB((int) (150),(int) (50),(int) (0)));
 }else {
_rv.SetTextColor(processBA,_label_wd[_i],Common.Colors.Black);
 };
if ((_cursor.GetString(_ora_wd[_i]).substring((int) (6),(int) (7))).equals("")) { 
_current_hour_minute = Common.DateTime.Time(Common.DateTime.getNow()+15*Common.DateTime.TicksPerMinute).substring((int) (0),(int) (5));
 };
// On a match the note becomes the notification text and the alarm is raised, once per minute
// through suonato.txt.
if ((_current_hour_minute).equals(_cursor.GetString(_ora_wd[_i]).substring((int) (1),(int) (6))) && (_cursor.GetString(_ora_wd[_i]).startsWith(""))) { 
_alarmmessage = _cursor.GetString(_nota_wd[_i]);
_rv.SetTextColor(processBA,_label_wd[_i],Common.Colors.RGB((int) (250),(int) (0),(int) (0)));
_play_alarm();
 };
// Reset because the branch above may have moved it 15 minutes ahead, and the next slot must
// compare against the real minute.
_current_hour_minute = Common.DateTime.Time(Common.DateTime.getNow()).substring((int) (0),(int) (5));
 }else if((_current_hour_minute.substring((int) (0),(int) (2))).equals(_hourcodes[_i])) { 
_rv.SetTextColor(processBA,_label_wd[_i],Common.Colors.RGB((int) (150),(int) (50),(int) (0)));
 }else {
_rv.SetTextColor(processBA,_label_wd[_i],Common.Colors.Black);
 };
 }
};
// A calendar id above zero makes matching calendar events overwrite the labels just filled from
// the table.
_calendarid = (int) (BA.ObjectToNumber(_alarm_silent_time_array.Get((int) (13))));
_dayofyear = Common.DateTime.GetDayOfYear(Common.DateTime.getNow());
if (_calendarid>0) { 
_sincro_wcal();};
 }else {
// before.txt must hold a day-of-year number. Dates are built as day+2 of _no_co, so a stored 40
// shows day 42, and the cursor row 41.
_dayofyear = (int)(Double.parseDouble(Common.File.ReadString(Common.File.getDirInternal(),"before.txt")));
Common.DateTime.setDateFormat("DDD/yyyy");
Common.DateTime.setTimeFormat("MMMM");
_n_mese = Common.DateTime.Time(Common.DateTime.DateParse(BA.NumberToString(_dayofyear+2)+"/"+BA.NumberToString(_no_co)));
_rv.SetText(processBA,"mese",BA.ObjectToCharSequence(_n_mese));
Common.DateTime.setTimeFormat("");
_rv.SetTextColor(processBA,"giorno_sett",_blackcolor);
_rv.SetTextColor(processBA,"giorno_mese",_blackcolor);
Common.DateTime.setTimeFormat("EEEE");
_g_s = Common.DateTime.Time(Common.DateTime.DateParse(BA.NumberToString(_dayofyear+2)+"/"+BA.NumberToString(_no_co)));
_rv.SetText(processBA,"giorno_sett",BA.ObjectToCharSequence(_g_s));
if (Common.DateTime.GetDayOfWeek(Common.DateTime.DateParse(BA.NumberToString(_dayofyear+2)+"/"+BA.NumberToString(_no_co)))==1) { 
_rv.SetTextColor(processBA,"giorno_sett",_redcolor);
_rv.SetTextColor(processBA,"giorno_mese",_redcolor);
 }else if(Common.DateTime.GetDayOfWeek(Common.DateTime.DateParse(BA.NumberToString(_dayofyear+2)+"/"+BA.NumberToString(_no_co)))==7) { 
_rv.SetTextColor(processBA,"giorno_sett",_orangecolor);
_rv.SetTextColor(processBA,"giorno_mese",_orangecolor);
 };
Common.DateTime.setTimeFormat("d");
_g_m = (int)(Double.parseDouble(Common.DateTime.Time(Common.DateTime.DateParse(BA.NumberToString(_dayofyear+2)+"/"+BA.NumberToString(_no_co)))));
_rv.SetText(processBA,"giorno_mese",BA.ObjectToCharSequence(_g_m));
Common.DateTime.setTimeFormat(_formato_ore);
_rv.SetText(processBA,"lClock",BA.ObjectToCharSequence(Common.DateTime.Time(Common.DateTime.getNow())));
// The clock text set just above is replaced at once by the year in red, marking the fixed display.
_rv.SetText(processBA,"lClock",BA.ObjectToCharSequence(" "+BA.NumberToString(_no_co)));
_rv.SetTextColor(processBA,"lClock",_redcolor);
_current_hour_minute = Common.DateTime.Time(Common.DateTime.getNow()).substring((int) (0),(int) (5));
_database.Initialize(_dbdirectory,_dbname,Common.True);
_cursor.setObject(_database.ExecQuery(("Select nota_1,nota_2,nota_3,nota_4,nota_5,nota_6,nota_7,nota_8,nota_9,nota_10,nota_11,nota_12,nota_13,nota_14,nota_15 from "+_tablename)));
_cursor.setPosition(_dayofyear+1);
{
final int step82 = 1;
final int limit82 = (int) (14);
_i = (int) (0) ;
for (;_i <= limit82 ;_i = _i + step82 ) {
_rv.SetText(processBA,_label_wd[_i],BA.ObjectToCharSequence(_truncatetext(_cursor.GetString(_nota_wd[_i]))));
 }
};
 };
// Cursor and database are closed after each refresh and opened again on the next.
_cursor.Close();
_database.Close();
// Releases the wake lock taken at the top of this method 5 s from now.
_pausa3.setEnabled(Common.True);
// Sends every change made to _rv since the last update to the widget in a single push.
_rv.UpdateWidget(processBA);
return "";
}
/**
 * Clears the alarm record so a new process can ring again, and creates silento.txt as an empty
 * list when missing.
 */
public static String _service_create() throws Exception{
List _l1 = null;
if (Common.File.Exists(Common.File.getDirInternal(),"suonato.txt")) { 
Common.File.Delete(Common.File.getDirInternal(),"suonato.txt");
 };
if (Common.Not(Common.File.Exists(Common.File.getDirInternal(),"silento.txt"))) { 
_l1 = new List();
_l1.Initialize2(Common.ArrayToList(new int[]{}));
Common.File.WriteList(Common.File.getDirInternal(),"silento.txt",_l1);
 };
// Intervals are 2, 10, 5 and 8 s; each timer's event prefix routes its ticks to the matching
// pausaN_tick method.
_pausa1.Initialize(processBA,"pausa1",(long) (2000));
_pausa2.Initialize(processBA,"pausa2",(long) (10000));
_pausa3.Initialize(processBA,"pausa3",(long) (5000));
_pausa5.Initialize(processBA,"pausa5",(long) (8000));
// Builds the widget views from the layout with event prefix "rv", which routes widget updates to
// _rv_requestupdate and disabling to _rv_disabled.
_rv = RemoteViewsWrapper.createRemoteViews(processBA, R.layout.wid_age_3x3_layout, "", "rv");
return "";
}
public static String _service_destroy() throws Exception{
Common.CancelScheduledService(processBA,"");
return "";
}
/**
 * Sets the colours and the label styles, takes the wake lock with its 5 s release, then refreshes
 * and reschedules depending on the intent's action.
 */
public static String _service_start(IntentWrapper _startingintent) throws Exception{
_blackcolor = Common.Colors.RGB((int) (0),(int) (0),(int) (0));
_redcolor = Common.Colors.RGB((int) (240),(int) (0),(int) (0));
_bluecolor = Common.Colors.RGB((int) (150),(int) (150),(int) (220));
_darkbluecolor = Common.Colors.RGB((int) (0),(int) (0),(int) (100));
_orangecolor = Common.Colors.RGB((int) (220),(int) (110),(int) (0));
_rv.SetTextColor(processBA,"giorno_mese",_blackcolor);
_rv.SetTextColor(processBA,"giorno_sett",_blackcolor);
_rv.SetTextColor(processBA,"mese",_darkbluecolor);
_rv.SetTextColor(processBA,"lClock",_bluecolor);
_ps.PartialLock(processBA);
_pausa3.setEnabled(Common.True);
// A deleted widget gets no refresh and no new timed start.
if ((_startingintent.getAction()).equals("android.appwidget.action.APPWIDGET_DELETED")) { 
 }else {
// When the views do not handle the intent themselves, as with the service's own timed start, the
// refresh is run directly.
if (Common.Not(_rv.HandleWidgetEvents(processBA,(Object)(_startingintent.getObject())))) { 
_rv_requestupdate();};
// Every start except a disable books the next minute, which keeps the minute-by-minute cycle
// going.
if (!(_startingintent.getAction()).equals("android.appwidget.action.APPWIDGET_DISABLED")) { 
_scheduleserviceat(_nextminutemillis(),"");
 };
 };
return "";
}
/**
 * Below API level 23 the runtime's exact start is used. From 23 on, the service's own
 * StartServiceAtExactWhileIdle is called by reflection on the context, so the alarm can fire in
 * idle mode.
 */
public static String _scheduleserviceat(long _time,String _servicename) throws Exception{
JavaObject _j = null;
_phone = new Phone();
if (_phone.getSdkVersion()<23) { 
Common.StartServiceAtExact(processBA,_servicename,_time,Common.True);
 }else {
_j = new JavaObject();
_j.InitializeContext(processBA);
_j.RunMethod("StartServiceAtExactWhileIdle",new Object[]{(Object)(_time),(Object)(Common.True)});
 };
return "";
}
/**
 * Overlays one day of calendar events on the labels. The time and date formats are saved first and
 * restored at the end, because the parsing here needs "HH" and "D/yyyy".
 */
public static String _sincro_wcal() throws Exception{
Calendar _calendar1 = null;
List _list1 = null;
int _i = 0;
String _ev_desc = "";
String _ev_start = "";
int _orario = 0;
String _old_timeformat = "";
String _old_dateformat = "";
long _date_zero = 0L;
_calendar1 = new Calendar();
_list1 = new List();
_calendar1.Initialize(processBA);
_list1.Initialize();
_old_timeformat = Common.DateTime.getTimeFormat();
_old_dateformat = Common.DateTime.getDateFormat();
Common.DateTime.setTimeFormat("HH");
Common.DateTime.setDateFormat("D/yyyy");
// Parses day _dayofyear of _no_co at its start; events are listed from then through one day later
// whose description holds the sync keyword.
_date_zero = Common.DateTime.DateTimeParse(BA.NumberToString(_dayofyear)+"/"+BA.NumberToString(_no_co),"");
_list1 = _calendar1.ListofEventsWithDescKeywordBetweenDates(_calendarid,"Sync by Agenda "+_anno_c+"",_date_zero,_date_zero+Common.DateTime.TicksPerDay);
// each event takes seven consecutive entries of the list
{
final int step19 = (int) (7);
// An empty event list skips the loop.
final int limit19 = (int) (_list1.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit19 ;_i = _i + step19 ) {
_ev_desc = BA.ObjectToString(_list1.Get((int) (_i+1)));
_ev_start = Common.DateTime.Time(BA.ObjectToLongNumber(_list1.Get((int) (_i+2))));
// When characters 25-26 of the description are a number, the slot is that number minus one: "05"
// fills label_5. Otherwise it is the start hour minus 7: 09 fills label_3.
if (_ev_desc.length()>27 && Common.IsNumber(_ev_desc.substring((int) (25),(int) (27)))) { 
_orario = (int) (Double.parseDouble(_ev_desc.substring((int) (25),(int) (27)))-1);
 }else {
_orario = (int) (Double.parseDouble(_ev_start.substring((int) (0),(int) (2)))-7);
 };
// Slots outside 0-14 are skipped, so only events mapped to a label are shown.
if (_orario>=0 && _orario<=14) { 
_rv.SetText(processBA,_label_wd[_orario],BA.ObjectToCharSequence(_truncatetext(BA.ObjectToString(_list1.Get(_i)))));
 };
 }
};
Common.DateTime.setTimeFormat(_old_timeformat);
Common.DateTime.setDateFormat(_old_dateformat);
return "";
}
/**
 * Called only by reflection from _scheduleserviceat. Request code 1 with FLAG_UPDATE_CURRENT
 * yields the same PendingIntent each time, so a new alarm replaces the pending one instead of
 * stacking.
 */
public void StartServiceAtExactWhileIdle (Long Time, final Boolean WakeUp) {
    final AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(getApplicationContext(), this.getClass());
    PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    am.setExactAndAllowWhileIdle(WakeUp ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, Time, pendingIntent);

}
/**
 * Integer division rounds down to a whole minute: with now at 125,000 ms, (60,000+125,000)/60,000
 * is 3, giving 180,000.
 */
public static long _nextminutemillis() throws Exception{
// start of the next minute
return (Common.DateTime.TicksPerMinute+Common.DateTime.getNow())/Common.DateTime.TicksPerMinute*Common.DateTime.TicksPerMinute;
}
/**
 * Forwards widget broadcasts to the service as starts.
 */
public static class wid_age_3x3_BR extends BroadcastReceiver {

@Override
public void onReceive(Context context, Intent intent) {
	Intent serviceIntent = new Intent(context, wid_age_3x3.class);
	if (intent != null) {
		// The broadcast is nested so handleStart can unwrap it and pass the widget action to
		// _service_start; a null broadcast gives a plain start.
		serviceIntent.putExtra("b4a_internal_intent", intent);
	}
	context.startService(serviceIntent);
}
}
}
