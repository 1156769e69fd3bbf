/*
 * Downloads a segmented audio stream into one cache file, then hands it to the audio server for
 * conversion, all inside an Android service run by the B4A runtime. The broadcast receiver and the
 * lifecycle callbacks start the service and route events through the shared static processBA,
 * while mostCurrent points at the live instance that the static helpers reach through.
 * _savetsfiles_fromgraph fetches an init segment and a manifest, then appends each numbered
 * fragment to tmp.mp4 through _savetsandjoin, one at a time. Each download waits on a "jobdone"
 * event, and each fragment waits on a "complete" event, so the service must stay alive for the
 * whole chain.
 */
package com.pelriren.mixdownloader.save.mix;

import android.app.Service;
import android.os.IBinder;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;

import java.lang.reflect.Method;

public class noifile_tsm3u8 extends Service {
	/**
	 * Passes any broadcast on to the service and keeps the original intent as the
	 * "b4a_internal_intent" extra, so the service's start handling can still read it.
	 */
	public static class noifile_tsm3u8_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
            BA.LogInfo("** Receiver (noifile_tsm3u8) OnReceive **");
            android.content.Intent in = new android.content.Intent(context, noifile_tsm3u8.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
            anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver
					(context, in, false, BA.class);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy; the static resumable subs reach _service, _main,
     * _starter and _audioserver through it because they are built with a null parent.
     */
    static noifile_tsm3u8 mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
	public static Class<?> getObject() {
		return noifile_tsm3u8.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // processBA is static, so this setup runs once per process: later creations of the service
        // reuse the same BA and its loaded sub table.
        if (processBA == null) {
            processBA = new BA(this, null, null, "com.pelriren.mixdownloader.save.mix", "com.pelriren.mixdownloader.save.mix.noifile_tsm3u8");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                Class<?> c = Class.forName(BA.applicationContext.getPackageName() + ".main");
                c.getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
			// Builds htSubs from this class's methods; handleStart later looks up "service_start"
			// in it.
			processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "com.pelriren.mixdownloader.save.mix.noifile_tsm3u8", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // When the starter helper does not accept the create here, service_create is not raised
        // now; onStartCommand's else branch raises it later, just before the first start is
        // handled.
        if (!false && ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false) == false) {
				
		}
		else {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (noifile_tsm3u8) Create ***");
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
    	// If the helper accepts the runnable, it runs handleStart itself; if not, both create and
    	// start are queued until layout, and removeWaitForLayout runs only after they finish.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
			;
		else {
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (noifile_tsm3u8) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY means Android does not restart the service on its own after it kills
		// it, so any download that is underway is not resumed.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
	public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (noifile_tsm3u8) Start **");
		// A handler that takes a parameter gets the start intent wrapped by the helper, and one
		// without a parameter is called bare; with no handler, nothing is raised.
		Method startEvent = processBA.htSubs.get("service_start");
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
    	BA.LogInfo("** Service (noifile_tsm3u8) Timeout **");
        // The start id goes to the handler inside a Map under the key "StartId".
        anywheresoftware.b4a.objects.collections.Map m = new anywheresoftware.b4a.objects.collections.Map();
        m.Initialize();
        m.Put("StartId", startId);
        processBA.raiseEvent(null, "service_timeout", m);
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();
		BA.LogInfo("** Service (noifile_tsm3u8) Destroy **");
        // The destroy event is raised before service and mostCurrent are cleared, so the handler
        // still sees a live instance.
        processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
        processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public IBinder onBind(android.content.Intent intent) {
		return null;
	}

public anywheresoftware.b4a.keywords.Common __c = null;
public b4a.example.dateutils _dateutils = null;
public com.pelriren.mixdownloader.save.mix.main _main = null;
public com.pelriren.mixdownloader.save.mix.activity_sharevideo _activity_sharevideo = null;
public com.pelriren.mixdownloader.save.mix.downloadservice _downloadservice = null;
public com.pelriren.mixdownloader.save.mix.downloadutils2service _downloadutils2service = null;
public com.pelriren.mixdownloader.save.mix.act_videobuiltplayer _act_videobuiltplayer = null;
public com.pelriren.mixdownloader.save.mix.mcgetlinkdownload _mcgetlinkdownload = null;
public com.pelriren.mixdownloader.save.mix.audioserver _audioserver = null;
public com.pelriren.mixdownloader.save.mix.starter _starter = null;
public com.pelriren.mixdownloader.save.mix.httputils2service _httputils2service = null;
public com.pelriren.mixdownloader.save.mix.xuiviewsutils _xuiviewsutils = null;
/**
 * Partial wake lock taken in _service_create and released in _service_destroy, so the CPU stays
 * awake for as long as the service exists.
 */
public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _lock = null;
public static boolean _tracking = false;
public static int _nid = 0;
/**
 * Output file name: its extension picks the audio server mode and it is joined onto
 * _myfullpathfolder for the conversion target; it stays "" until other code sets it.
 */
public static String _tenfileoutput = "";
/** The stream server's address, which the init segment, manifest and fragment URLs start with. */
public static String _streamserver = "";
public static String  _process_globals() throws Exception{
_lock = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
_tracking = false;
_nid = (int) (1);
_tenfileoutput = "";
_streamserver = "https://audio8.mixcloud.com";
return "";
}
/**
 * Starts the download at once and returns a wrapper that the caller can wait on with "complete";
 * the result is a Boolean taken from the job's _success.
 */
public static Common.ResumableSubWrapper  _savetsandjoin(String _url,String _dir,String _filename) throws Exception{
ResumableSub_SaveTSandJoin rsub = new ResumableSub_SaveTSandJoin(null,_url,_dir,_filename);
rsub.resume(processBA, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Each return leaves the sub while a job runs; resume then re-enters with the job in result[0] and
 * goes on from the saved state.
 */
public static class ResumableSub_SaveTSandJoin extends BA.ResumableSub {
public ResumableSub_SaveTSandJoin(com.pelriren.mixdownloader.save.mix.noifile_tsm3u8 parent,String _url,String _dir,String _filename) {
this.parent = parent;
this._url = _url;
this._dir = _dir;
this._filename = _filename;
}
com.pelriren.mixdownloader.save.mix.noifile_tsm3u8 parent;
String _url;
String _dir;
String _filename;
httpjob _j = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
_j = new httpjob();
_j._initialize(processBA,"",noifile_tsm3u8.getObject());
_j._download(_url);
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", processBA, this, (Object)(_j));
this.state = 5;
return;
case 5:
this.state = 1;
_j = (httpjob) result[0];
;
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
if (true) break;

case 1:
//if
this.state = 4;
if (_j._success) { 
this.state = 3;
}if (true) break;

case 3:
// On failure, the state skips this case, so nothing is written and the result is false.
this.state = 4;
// Append the downloaded data to the target file
_out = anywheresoftware.b4a.keywords.Common.File.OpenOutput(_dir,_filename,anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.File.Copy2((java.io.InputStream)(_j._getinputstream().getObject()),(java.io.OutputStream)(_out.getObject()));
_out.Close();
 if (true) break;

case 4:
this.state = -1;
_j._release();
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_j._success);return;

            }
        }
    }
}
public static void  _savetsfiles_fromgraph(String _idvao) throws Exception{
ResumableSub_savetsfiles_fromgraph rsub = new ResumableSub_savetsfiles_fromgraph(null,_idvao);
rsub.resume(processBA, null);
}
/**
 * Flow: clear tmp.mp4, append the init segment, read the fragment count from the manifest, append
 * fragments 1..count, stop at the first failure, and in every case hand the file to the audio
 * server.
 */
public static class ResumableSub_savetsfiles_fromgraph extends BA.ResumableSub {
public ResumableSub_savetsfiles_fromgraph(com.pelriren.mixdownloader.save.mix.noifile_tsm3u8 parent,String _idvao) {
this.parent = parent;
this._idvao = _idvao;
}
com.pelriren.mixdownloader.save.mix.noifile_tsm3u8 parent;
String _idvao;
int limit26;
int step26;
httpjob _j = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;
String _soluongsegmenttmp = "";
String _linkseg = "";
int _i = 0;
boolean _success = false;
String _inputm4a = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
//if
this.state = 4;
// tmp.mp4 is deleted first because every later write appends; a leftover file would put old data
// ahead of the new init segment.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternalCache(),"tmp.mp4")) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternalCache(),"tmp.mp4");
 if (true) break;

case 4:
this.state = 5;
;
// Download the init segment first
_j = new httpjob();
_j._initialize(processBA,"",noifile_tsm3u8.getObject());
_j._download(_streamserver+"/secure/dash2/"+_idvao+".m4a/init-a1-x3.mp4");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", processBA, this, (Object)(_j));
this.state = 35;
return;
case 35:
this.state = 5;
_j = (httpjob) result[0];
;
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
if (true) break;

case 5:
//if
this.state = 8;
// A failed init download writes nothing, but the manifest and fragment steps still run.
if (_j._success) { 
this.state = 7;
}if (true) break;

case 7:
this.state = 8;
_out = anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirInternalCache(),"tmp.mp4",anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.File.Copy2((java.io.InputStream)(_j._getinputstream().getObject()),(java.io.OutputStream)(_out.getObject()));
_out.Close();
 if (true) break;

case 8:
this.state = 9;
;
_j._release();
_soluongsegmenttmp = "";
// Fetch the manifest to find the number of segments
_j = new httpjob();
_j._initialize(processBA,"",noifile_tsm3u8.getObject());
_j._download(_streamserver+"/secure/dash2/"+_idvao+".m4a/manifest.mpd");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", processBA, this, (Object)(_j));
this.state = 36;
return;
case 36:
this.state = 9;
_j = (httpjob) result[0];
;
if (true) break;

case 9:
//if
this.state = 12;
if (_j._success) { 
this.state = 11;
}if (true) break;

case 11:
this.state = 12;
// Repeat count ("r" attribute) inside the SegmentTimeline
_soluongsegmenttmp = noifile_tsm3u8.mostCurrent._starter._chuoichinhgiua(_j._getstring(),"<SegmentTimeline>","</SegmentTimeline>",noifile_tsm3u8.mostCurrent.__c.True);
_soluongsegmenttmp = noifile_tsm3u8.mostCurrent._starter._chuoichinhgiua(_soluongsegmenttmp,"r=\"","\"/>",noifile_tsm3u8.mostCurrent.__c.True);
 if (true) break;

case 12:
this.state = 13;
;
_j._release();
// The repeat value is raised by 2 to get the last fragment number; for example r="5" gives 7, so
// fragments 1 through 7 are fetched. A missing count (no manifest or no r) is r's default, 0.
if ((_soluongsegmenttmp).equals("")) { _soluongsegmenttmp = "0";}
_soluongsegmenttmp = BA.NumberToString(Double.parseDouble(_soluongsegmenttmp)+2.0);
_linkseg = "";
if (true) break;

case 13:
//for
this.state = 28;
this.step26 = 1;
// The loop limit is inclusive, so _i goes from 1 up to limit26 in steps of 1, as checked in case
// 37.
this.limit26 = (int) (Double.parseDouble(_soluongsegmenttmp));
_i = (int) (1) ;
this.state = 37;
if (true) break;

case 15:
this.state = 16;
_linkseg = _streamserver+"/secure/dash2/"+_idvao+".m4a/fragment-"+BA.NumberToString(_i)+"-a1-x3.m4s";
 if (true) break;

case 16:
//if
this.state = 21;
// Progress is sent only while main is not paused; with 7 fragments, _i=3 sends 3/7*100, about
// 42.9.
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,noifile_tsm3u8.mostCurrent._main.getObject()) == anywheresoftware.b4a.keywords.Common.False) { 
this.state = 18;
}if (true) break;

case 18:
this.state = 21;
// Report progress in percent to main
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,(Object)(noifile_tsm3u8.mostCurrent._main.getObject()),"update_getts_value",(double) ((double)(_i)/(double)Double.parseDouble(_soluongsegmenttmp)*100));
 if (true) break;

case 21:
this.state = 22;
// Waits on _savetsandjoin for each fragment, so downloads run one after another and the appends
// stay in fragment order.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", processBA, this, (Object)(_savetsandjoin(_linkseg,anywheresoftware.b4a.keywords.Common.File.getDirInternalCache(),"tmp.mp4")));
this.state = 39;
return;
case 39:
this.state = 22;
_success = (Boolean) result[0];
;
if (true) break;

case 22:
//if
this.state = 27;
if (_success) { 
this.state = 24;
}else {
this.state = 26;
}if (true) break;

case 24:
this.state = 27;
if (true) break;

case 26:
this.state = 27;
;
// A segment failed: leave the loop
this.state = 28;
if (true) break;

case 27:
this.state = 38;
;
 if (true) break;

case 28:
this.state = 29;
;
anywheresoftware.b4a.keywords.Common.LogImpl("740173633","Da tai thanh cong ",0);
anywheresoftware.b4a.keywords.Common.LogImpl("740173634","tien hanh join link va tao m4a cung nhu convert to mp3",0);
// Foreground mode ends once the downloads finish or fail, before the conversion is started in the
// audio server.
noifile_tsm3u8.mostCurrent._service.StopForeground((int) (1));
_inputm4a = anywheresoftware.b4a.keywords.Common.File.getDirInternalCache()+"/tmp.mp4";
anywheresoftware.b4a.keywords.Common.LogImpl("740173638",_inputm4a,0);
anywheresoftware.b4a.keywords.Common.StartService(processBA,(Object)(noifile_tsm3u8.mostCurrent._audioserver.getObject()));
if (true) break;

case 29:
//if
this.state = 34;
// Output names ending in ".m4a", in any case, use mode 1 and all others use mode 2; the mode is
// set before the delayed call is sent.
if (noifile_tsm3u8._tenfileoutput.toLowerCase().endsWith(".m4a")==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 31;
}else {
this.state = 33;
}if (true) break;

case 31:
this.state = 34;
noifile_tsm3u8.mostCurrent._audioserver._mode = (int) (1);
 if (true) break;

case 33:
this.state = 34;
noifile_tsm3u8.mostCurrent._audioserver._mode = (int) (2);
 if (true) break;

case 34:
this.state = -1;
;
// CallSubDelayed3 delivers the input path and the target path after the audio server started above
// is ready.
anywheresoftware.b4a.keywords.Common.CallSubDelayed3(processBA,(Object)(noifile_tsm3u8.mostCurrent._audioserver.getObject()),"active_commandconvert",(Object)(_inputm4a),(Object)(noifile_tsm3u8.mostCurrent._starter._myfullpathfolder+"/"+noifile_tsm3u8._tenfileoutput));
 if (true) break;

case 37:
//for
this.state = 28;
// This same check covers a negative step, but step26 is always 1 here.
if ((step26 > 0 && _i <= limit26) || (step26 < 0 && _i >= limit26)) this.state = 15;
if (true) break;

case 38:
this.state = 37;
_i = ((int)(0 + _i + step26)) ;
if (true) break;

            }
        }
    }
}
public static void  _jobdone(httpjob _j) throws Exception{
}
public static String  _service_create() throws Exception{
// AutomaticForegroundMode 1 is set on the ServiceHelper as soon as the service is created.
mostCurrent._service.AutomaticForegroundMode = 1;
_lock.PartialLock(processBA);
return "";
}
public static String  _service_destroy() throws Exception{
// Clears the tracking flag and releases the wake lock that _service_create took.
_tracking = anywheresoftware.b4a.keywords.Common.False;
_lock.ReleasePartialLock();
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
return "";
}
public static void  _complete(boolean _myresult) throws Exception{
}
}
