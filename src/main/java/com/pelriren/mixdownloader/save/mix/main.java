/*
 * The launcher activity. Its processBA is paused while its screen does not show, so the services
 * send progress here only while it shows; the subs they call log progress and toast saved files.
 */
package com.pelriren.mixdownloader.save.mix;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class main extends android.app.Activity {
	public static BA processBA;
	static boolean processGlobalsRun = false;

	public static Class<?> getObject() {
		return main.class;
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (processBA == null) {
			processBA = new BA(this, null, null, "com.pelriren.mixdownloader.save.mix", "com.pelriren.mixdownloader.save.mix.main");
			initializeProcessGlobals();
			processBA.loadHtSubs(this.getClass());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		processBA.setActivityPaused(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		processBA.setActivityPaused(true);
	}

	/** Runs every module's _process_globals, once per process. */
	public static void initializeProcessGlobals() {
		if (processGlobalsRun)
			return;
		processGlobalsRun = true;
		try {
			starter._process_globals();
			noifile_tsm3u8._process_globals();
			audioserver._process_globals();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

public static String  _update_getts_value(double _percent) throws Exception{
Common.LogImpl("1", "update_getts_value " + _percent, 0);
return "";
}
public static String  _show_m4a_converting(Object _value) throws Exception{
Common.LogImpl("2", "show_m4a_converting " + _value, 0);
return "";
}
public static String  _show_mp3_converting(Object _value) throws Exception{
Common.LogImpl("3", "show_mp3_converting " + _value, 0);
return "";
}
public static String  _thanhcong_sangm4a(String _filename) throws Exception{
Common.ToastMessageShow("Saved " + _filename, Common.False);
return "";
}
public static String  _thanhcong_sangmp3(String _filename) throws Exception{
Common.ToastMessageShow("Saved " + _filename, Common.False);
return "";
}
}
