/*
 * One HTTP download: _download fetches the URL on a worker thread into a file in the cache folder,
 * then raises JobDone on the target with this job as its first argument.
 */
package com.pelriren.mixdownloader.save.mix;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class httpjob {
/**
 * Shared by every job in the process; each _initialize takes the next value, so jobs get distinct
 * cache file names such as httpjob1 and httpjob2.
 */
private static int _count = 0;
public BA _ba = null;
public String _jobname = "";
public Object _target = null;
public boolean _success = false;
public String _errormessage = "";
public String _tempfile = "";
public String  _initialize(BA _ba,String _name,Object _target) throws Exception{
this._ba = _ba;
_jobname = _name;
this._target = _target;
// The increment runs under the class lock, so jobs initialized on different threads still get
// different names.
synchronized (httpjob.class) { _tempfile = "httpjob" + (++_count); }
return "";
}
/**
 * Returns at once while the fetch runs on its own thread, so read _success and _errormessage only
 * after JobDone has arrived.
 */
public String  _download(final String _link) throws Exception{
final String _dir = Common.File.getDirInternalCache();
new Thread(new Runnable() {
public void run() {
try {
java.net.HttpURLConnection _con = (java.net.HttpURLConnection) new java.net.URL(_link).openConnection();
// False opens the file to overwrite, not to append.
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = Common.File.OpenOutput(_dir, _tempfile, Common.False);
Common.File.Copy2(_con.getInputStream(), _out.getObject());
_out.Close();
// Set only after the copy and close have finished. Any exception leaves it false, including the
// IOException that getInputStream throws for an error status.
_success = true;
} catch (Exception e) {
_errormessage = e.toString();
Common.LogImpl("4", _link + ": " + _errormessage, 0);
}
// Reached after success and failure alike, so each _download raises JobDone once.
Common.CallSubDelayed2(_ba, _target, "JobDone", httpjob.this);
}
}).start();
return "";
}
public anywheresoftware.b4a.objects.streams.File.InputStreamWrapper  _getinputstream() throws Exception{
return Common.File.OpenInput(Common.File.getDirInternalCache(), _tempfile);
}
public String  _getstring() throws Exception{
return new String(java.nio.file.Files.readAllBytes(new java.io.File(Common.File.getDirInternalCache(), _tempfile).toPath()), "UTF-8");
}
/**
 * Deletes the cache file. After this, _getinputstream and _getstring can no longer read the
 * result.
 */
public String  _release() throws Exception{
Common.File.Delete(Common.File.getDirInternalCache(), _tempfile);
return "";
}
}
