/*
 * Runs FFmpeg audio conversions inside a background Android service and reports progress and
 * results back to the main module. A broadcast receiver and the start-command path bring the
 * service up, and creation holds a partial wake lock until destroy. _active_commandconvert builds
 * an argument list from the static _mode and then calls InitializeAsync through _nativeme. That
 * runs startJob on a worker thread, which raises process_info progress events and a ready event
 * that resumes the state machine. Static fields (processBA, mostCurrent, _mode, _nativeme) are
 * shared by every path, so _mode must be set before a conversion starts.
 */
package com.pelriren.mixdownloader.save.mix;

import android.app.Service;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4j.object.JavaObject;

import b4a.example.dateutils;

import java.util.ArrayList;

public class audioserver extends android.app.Service{
	/**
	 * Forwards any broadcast to the service, wrapping the original intent under the
	 * b4a_internal_intent extra so handleStart can pass it on to service_start.
	 */
	public static class audioserver_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			BA.LogInfo("** Receiver (audioserver) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, audioserver.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service instance
     * is alive; the conversion code reaches other modules through it.
     */
    static audioserver mostCurrent;
	public static Class<?> getObject() {
		return audioserver.class;
	}
    public static Phone.PhoneWakeState _lock;
    public static int _mode;
    public static JavaObject _nativeme;
    public static boolean _tracking;
    private anywheresoftware.b4a.objects.ServiceHelper _service;
    public static anywheresoftware.b4a.BA processBA;
    private String eventName;
    private long totalTime;

    public audioserver() {
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // processBA is static and outlives service instances, so the BA object, process globals
        // and sub table are built only on the first create in a process; later creates reuse them.
        if (processBA == null) {
		    processBA = new anywheresoftware.b4a.BA(this, null, null, "com.pelriren.mixdownloader.save.mix", "com.pelriren.mixdownloader.save.mix.audioserver");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
            try {
                // Process globals are initialised by reflection on the package's main class; any
                // failure is rethrown unchecked and aborts onCreate.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals", new Class[0]).invoke(null, (Object[])null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Fills processBA.htSubs, which handleStart later reads to find the service_start
            // method.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();

        }
        _service = new anywheresoftware.b4a.objects.ServiceHelper(this);

        processBA.service = this;
		
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "com.pelriren.mixdownloader.save.mix.audioserver", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // service_create is raised here only when the helper allows an immediate start; otherwise
        // onStartCommand raises it later from the queued runnable.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (audioserver) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
		
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	
		
    	// When the helper does not run handleStart at once, the start is queued with
    	// addWaitForLayout; the queued runnable raises service_create first, then handleStart,
    	// then removes itself.
    	if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
			public void run() {
				handleStart(intent);
			}})) {
            ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (audioserver) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY means the system does not recreate the service with a null intent after
		// killing it.
		return Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    /**
     * Passes an IntentWrapper only when service_start declares parameters; _service_start takes
     * one, so here the wrapper is always built.
     */
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (audioserver) Start **");
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
    
    @Override
    public void onTimeout(int startId) {
    	BA.LogInfo("** Service (audioserver) Timeout **");
        // The start id is packed into a Map under StartId so the service_timeout sub receives it
        // as one argument.
        anywheresoftware.b4a.objects.collections.Map m = new anywheresoftware.b4a.objects.collections.Map();
        m.Initialize();
        m.Put("StartId", startId);
        processBA.raiseEvent(null, "service_timeout", m);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (audioserver) Destroy **");
		// service_destroy runs while processBA.service still points at this instance; the
		// reference and mostCurrent are cleared only afterwards.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public dateutils _dateutils = null;
public main _main = null;
public activity_sharevideo _activity_sharevideo = null;
public downloadservice _downloadservice = null;
public downloadutils2service _downloadutils2service = null;
public act_videobuiltplayer _act_videobuiltplayer = null;
public mcgetlinkdownload _mcgetlinkdownload = null;
public noifile_tsm3u8 _noifile_tsm3u8 = null;
public starter _starter = null;
public httputils2service _httputils2service = null;
public xuiviewsutils _xuiviewsutils = null;
/**
 * Builds the sub with a null parent and runs it at once up to its first Sleep; the returned
 * wrapper lets a caller wait for the boolean result.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper _active_commandconvert(String _pathfilevao,String _pathfilera) throws Exception{
ResumableSub_active_commandconvert rsub = new ResumableSub_active_commandconvert(null,_pathfilevao,_pathfilera);
rsub.resume(processBA, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}
// Builds the FFmpeg command for the current mode, runs it on a background thread
// and reports the converted file name to main when it succeeds.
public static class ResumableSub_active_commandconvert extends BA.ResumableSub {
public ResumableSub_active_commandconvert(com.pelriren.mixdownloader.save.mix.audioserver parent,String _pathfilevao,String _pathfilera) {
this.parent = parent;
this._pathfilevao = _pathfilevao;
this._pathfilera = _pathfilera;
}
com.pelriren.mixdownloader.save.mix.audioserver parent;
String _pathfilevao;
String _pathfilera;
anywheresoftware.b4a.objects.collections.List _commandag = null;
boolean _thanhcong3 = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            // State -1 is reached only after completion and returns null.
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
_commandag = new anywheresoftware.b4a.objects.collections.List();
_commandag.Initialize();
break;

case 1:
this.state = 4;
// Only _mode 1 and 2 add arguments; any other mode leaves _commandag empty and still hands it to
// FFmpeg.
if (_mode==1) { 
this.state = 3;
}
break;

case 3:
// Mode 1: extract the audio stream without re-encoding
this.state = 4;
_commandag.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"-y","-i",_pathfilevao,"-vn","-c:a","copy",_pathfilera}));
break;

case 4:
this.state = 7;
if (_mode==2) { 
this.state = 6;
}
break;

case 6:
// Mode 2: re-encode the audio as MP3
this.state = 7;
_commandag.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"-y","-i",_pathfilevao,"-acodec","libmp3lame",_pathfilera}));
break;

case 7:
this.state = 8;
// Two zero-length sleeps (states 7 and 19) yield to the message loop twice before the native job
// starts; state 8 is pre-set but overwritten before each return.
anywheresoftware.b4a.keywords.Common.Sleep(audioserver.processBA,this,0);
this.state = 19;
return;

case 8:
this.state = 18;
// Before the job runs, _thanhcong3 is still false, so this branch is only reached with a real
// result after state 21.
if (_thanhcong3) { 
this.state = 10;
}
break;

case 10:
this.state = 11;
break;

case 11:
this.state = 14;
if (_mode==1) { 
this.state = 13;
}
break;

case 13:
this.state = 14;
// _getfilename drops the folder, so main receives only the output file name.
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,(Object)(audioserver.mostCurrent._main.getObject()),"ThanhCong_SangM4A",(Object)(audioserver._getfilename(_pathfilera)));
break;

case 14:
this.state = 17;
if (_mode==2) { 
this.state = 16;
}
break;

case 16:
// The source file is removed once it has been converted to MP3
this.state = 17;
// Deletes by file name from the starter's folder, so this only removes the source when
// _pathfilevao lies in that folder.
File.Delete(audioserver.mostCurrent._starter._myfullpathfolder, audioserver._getfilename(_pathfilevao));
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,(Object)(audioserver.mostCurrent._main.getObject()),"ThanhCong_SangMp3",(Object)(audioserver._getfilename(_pathfilera)));
break;

case 17:
this.state = 18;
break;

case 18:
this.state = -1;
// The result is the value the ready event delivered.
Common.ReturnFromResumableSub(this, _thanhcong3);
return;

case 19:
this.state = 8;
anywheresoftware.b4a.keywords.Common.Sleep(audioserver.processBA,this,0);
this.state = 20;
return;

case 20:
this.state = 8;
audioserver._nativeme.InitializeContext(processBA);
// _getba supplies the BA used for event raising, and start_ffmpeg_thread is the event prefix, so
// the worker raises start_ffmpeg_thread_ready, which the following WaitFor catches.
audioserver._nativeme.RunMethod("InitializeAsync",new Object[]{(Object)(audioserver._getba().getObject()),(Object)("start_ffmpeg_thread"),(Object)(_commandag.getObject()),(Object)(_pathfilevao)});
anywheresoftware.b4a.keywords.Common.WaitFor("start_ffmpeg_thread_ready", processBA, this, null);
this.state = 21;
return;

case 21:
this.state = 8;
// runAsync delivers true when startJob returns and the error value false when it throws, so this
// flags completion without an exception; the FFmpeg return code travels separately in the
// finishjob event.
_thanhcong3 = (Boolean) result[0];
// Foreground mode is left as soon as the job has ended, whatever its outcome.
audioserver.mostCurrent._service.StopForeground((int) (1));
anywheresoftware.b4a.keywords.Common.LogImpl("738862898",_pathfilera,0);
break;

            }
        }
    }
}
/**
 * getObject() converts to "class com.pelriren.mixdownloader.save.mix.audioserver"; dropping the first
 * six characters leaves the bare class name, whose static processBA field is then read.
 */
public static JavaObject _getba() throws Exception{
JavaObject m = new JavaObject();
m.InitializeStatic(BA.ObjectToString(getObject()).substring((int) (6)));
return m.GetFieldJO("processBA");
}
public static String  _getfilename(String _fullfilepath) throws Exception{
// For "/a/b/song.mp3" the last slash is at 4, giving "song.mp3"; with no slash lastIndexOf is -1
// and the whole string comes back.
int _vitrikytu = _fullfilepath.lastIndexOf("/");
return _fullfilepath.substring((int) (_vitrikytu+1));
}
public static String  _information_converting(Object _nhandatatulibaryc) throws Exception{
// Events go to main only while it is not paused; mode 1 uses the m4a handler and every other mode,
// including 0, the mp3 handler.
if (_mode==1) { 
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._main.getObject())))) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,(Object)(mostCurrent._main.getObject()),"show_m4a_converting",_nhandatatulibaryc);
 };
 }else {
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._main.getObject())))) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,(Object)(mostCurrent._main.getObject()),"show_mp3_converting",_nhandatatulibaryc);
 };
 };
return "";
}
public static String  _process_globals() throws Exception{
_nativeme = new JavaObject();
_mode = 0;
_lock = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
_tracking = false;
return "";
}
public static String  _process_info(Object _ppos) throws Exception{
double _percent = 0;
// The value arrives as text from the statistics callback and is parsed by ObjectToNumber before
// scaling; the result is clamped to 0..100, so a negative input shows as 0.
_percent = ((double)(BA.ObjectToNumber(_ppos)))/1.00043404E08*100;
if (_percent>100) { 
_percent = 100;};
if (_percent<0) { 
_percent = 0;};
if (_mode==1) { 
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._main.getObject())))) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,(Object)(mostCurrent._main.getObject()),"show_m4a_converting",(Object)(_percent));
 };
 }else {
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._main.getObject())))) { 
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,(Object)(mostCurrent._main.getObject()),"show_mp3_converting",(Object)(_percent));
 };
 };
return "";
}
public static String  _service_create() throws Exception{
// The partial wake lock taken here keeps the CPU running during conversion and is released only in
// _service_destroy.
mostCurrent._service.AutomaticForegroundMode = 1;
_lock.PartialLock(processBA);
return "";
}
public static String  _service_destroy() throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("739124993","Da bi Dung tien trinh nghe nahc o day nhe",0);
if (_tracking) { 
anywheresoftware.b4a.keywords.Common.LogImpl("739124996","Dung tien trinh nghe nahc o day nhe",0);
 };
// Tracking is reset and the lock released on every destroy, whether or not tracking was on.
_tracking = false;
_lock.ReleasePartialLock();
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
return "";
}
public static void _start_ffmpeg_thread_ready(boolean _passed) throws Exception{
}
public void InitializeAsync(final anywheresoftware.b4a.BA ba, String EventName, final ArrayList<String> commandArgument, final String inputFilePath) {
	// Overwrites the static processBA with the caller's BA, and stores the event prefix that
	// cancelJob and getFileInfo build their event names from.
	processBA = ba;
	eventName = EventName;
	// The callable runs on a worker thread; EventName_ready carries true if startJob returns
	// normally, or the preset false if it throws.
	anywheresoftware.b4a.BA.runAsync(ba, this, EventName + "_ready", new Object[] {false}, new java.util.concurrent.Callable<Object[]>() {

		public Object[] call() throws Exception {
			startJob(commandArgument, inputFilePath);
			return new Object[] {true};		}
	});
	
}
public void cancelJob() {
	// FFmpegKit.cancel() with no session id cancels every running FFmpeg session, not only the one
	// started here.
	com.arthenica.ffmpegkit.FFmpegKit.cancel();
	processBA.raiseEventFromDifferentThread(this, null, 0, eventName + "_canceljob", false, new Object[] {null});
}

public void getFileInfo(String inputFilePath) {
	com.arthenica.ffmpegkit.MediaInformationSession session = com.arthenica.ffmpegkit.FFprobeKit.getMediaInformation(inputFilePath);
	// A local double shadows the totalTime field, which stays untouched; an unknown or unparsable
	// duration is reported as 0.
	double totalTime = 0;

	// If session is not null, try to get the duration from mediaInformation
	if (session != null && session.getMediaInformation() != null) {
		String durationStr = session.getMediaInformation().getDuration();
		if (durationStr != null && !durationStr.isEmpty()) {
			try {
				totalTime = Double.parseDouble(durationStr);
			} catch (NumberFormatException e) {
				android.util.Log.e("FFmpegKit", "Cannot parse duration: " + durationStr);
			}
		}
	}

	// Send the retrieved total time back to the application
	processBA.raiseEventFromDifferentThread(this, null, 0, eventName + "_thongtin", false, new Object[]{totalTime});
}

private void startJob(ArrayList<String> commandArgument, String inputFilePath) {
	long totalDurationMs = 0;

	// Retrieve media information from the input file path
	com.arthenica.ffmpegkit.MediaInformationSession session = com.arthenica.ffmpegkit.FFprobeKit.getMediaInformation(inputFilePath);
	if (session != null && session.getMediaInformation() != null) {
		String durationStr = session.getMediaInformation().getDuration();
		if (durationStr != null && !durationStr.isEmpty()) {
			try {
				// The duration string is truncated to a whole number
				totalDurationMs = (long) Double.parseDouble(durationStr);
			} catch (NumberFormatException e) {
				android.util.Log.e("FFmpegKit", "Cannot parse duration: " + durationStr, e);
			}
		}
	}

	// Parse failures only log, so the job still runs with a duration of 0 and progress stays at 0.
	android.util.Log.d("FFmpegKit", "Total duration = " + totalDurationMs);

	// Create a final reference for the duration for use in the callback
	final long durationCopy = totalDurationMs;
	// The statistics callback is global to FFmpegKit, so each job replaces the previous job's
	// callback.
	com.arthenica.ffmpegkit.FFmpegKitConfig.enableStatisticsCallback(new com.arthenica.ffmpegkit.StatisticsCallback() {
		public void apply(com.arthenica.ffmpegkit.Statistics newStatistics) {
			// Get the current processed time from statistics
			long currentTime = (long) (newStatistics.getTime() * 1000);
			int progress = 0;
			if (durationCopy > 0) {
				// Calculate progress relative to the total duration
				progress = (int) ((currentTime * 100) / durationCopy);
			}
			// Raise an event with the progress value for UI updating
			audioserver.processBA.raiseEventFromDifferentThread(this, null, 0, "process_info", false, new Object[]{String.valueOf(progress)});
		}
	});

	// Execute the FFmpeg command
	String[] commandArguments = commandArgument.toArray(new String[commandArgument.size()]);
	// executeWithArguments blocks this worker thread until FFmpeg finishes, so the ready event
	// fires only after finishjob has been raised.
	com.arthenica.ffmpegkit.FFmpegSession ffmpegSession = com.arthenica.ffmpegkit.FFmpegKit.executeWithArguments(commandArguments);
	com.arthenica.ffmpegkit.ReturnCode returnCode = ffmpegSession.getReturnCode();

	// Determine the result: success, cancel, or error
	String result = com.arthenica.ffmpegkit.ReturnCode.isSuccess(returnCode) ? "OK" : (com.arthenica.ffmpegkit.ReturnCode.isCancel(returnCode) ? "CANCEL" : "ERROR");

	processBA.raiseEventFromDifferentThread(this, null, 0, "finishjob", false, new Object[]{result});
}

public static String toValidFileName(String filename) {
	// Each of : \ / * " ? | < > and ' becomes a space, so "a:b?.mp3" becomes "a b .mp3"; the
	// length is unchanged.
	return filename.replaceAll("[:\\\\/*\"?|<>\']", " ");
}

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Returning null means clients cannot bind; the service is used only through start
		// requests.
		return null;
	}
}
