package com.pelriren.mixdownloader.save.mix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Android's part for the tests and the start: a new process, main showing, the services that the app starts. */
public class Host {
	private final HashMap<String, ServiceController<? extends Service>> services = new HashMap<>();

	/** Forgets the process state of an earlier run, as a new process would. */
	public static void newProcess() {
		main.processBA = null;
		main.processGlobalsRun = false;
		noifile_tsm3u8.processBA = null;
		audioserver.processBA = null;
	}

	/** A new process whose launcher activity shows. */
	public static ActivityController<main> openMain() {
		newProcess();
		return Robolectric.buildActivity(main.class).setup();
	}

	/** Creates the service on its first start, as Android does, and starts it. */
	public void start(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		if (!services.containsKey(name))
			services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
		services.get(name).withIntent(intent).startCommand(0, 0);
	}

	/** Runs the main looper and starts the services that the app asks for, until done or the time limit. */
	public boolean runUntil(BooleanSupplier done, long milliseconds) throws Exception {
		long end = System.currentTimeMillis() + milliseconds;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
				start(i);
			Thread.sleep(5);
		}
		return true;
	}

	/** Waits on the BA for the event, as the app's caller would; the result lands in the returned holder. */
	public static Object[][] waitFor(String event, BA ba, Object senderFilter) {
		Object[][] got = new Object[1][];
		Common.WaitFor(event, ba, new BA.ResumableSub() {
			public void resume(BA ba, Object[] result) {
				got[0] = result;
			}
		}, senderFilter);
		return got;
	}

	/** Makes a tone of that many seconds with ffmpeg, in the app's files folder. */
	public static String tone(String name, String seconds) throws Exception {
		String path = starter._myfullpathfolder + "/" + name;
		new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=d=" + seconds, path).inheritIO().start().waitFor();
		return path;
	}

	/** The bytes from..to of a file's head, as text. */
	public static String head(String path, int from, int to) throws Exception {
		try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
			return new String(in.readNBytes(to)).substring(from);
		}
	}
}
