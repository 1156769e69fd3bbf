/*
 * Robolectric tests of the audioserver service that run real ffmpeg conversions. Each test opens
 * main in a new process, starts audioserver and writes its tones into starter's folder. convert
 * sets the mode, asks for a conversion and waits for main's "Saved" toast. logged reads back the
 * progress values that main's subs wrote to the B4A log. runMethod arms a Wait For on
 * audioserver's BA before it calls a native method, so the event that method raises cannot be
 * missed.
 */
package com.pelriren.mixdownloader.save.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioserverTest {
	private final Host host = new Host();
	private ActivityController<main> screen;
	private String dir;

	@Before
	public void createService() throws Exception {
		screen = Host.openMain();
		host.start(new Intent(RuntimeEnvironment.getApplication(), audioserver.class));
		// Read after openMain, whose process globals ran starter._process_globals and filled this
		// folder.
		dir = starter._myfullpathfolder;
	}

	private void convert(int mode, String in, String out) throws Exception {
		audioserver._mode = mode;
		audioserver._active_commandconvert(in, dir + "/" + out);
		// 60 seconds gives ffmpeg time to finish; false means no toast for this output name came
		// in that time.
		assertTrue(host.runUntil(() -> ("Saved " + out).equals(ShadowToast.getTextOfLatestToast()), 60000));
	}

	private static ArrayList<Double> logged(String sub) {
		ArrayList<Double> values = new ArrayList<>();
		// main's subs log "name value", so the text after the name and one space parses as the
		// number.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("B4A"))
			if (item.msg.startsWith(sub + " "))
				values.add(Double.valueOf(item.msg.substring(sub.length() + 1)));
		return values;
	}

	private Object[] runMethod(String event, String method, Object... args) throws Exception {
		// The wait is registered before the method runs, so an event raised at once still finds
		// it.
		Object[][] got = Host.waitFor(event, audioserver.processBA, null);
		audioserver._nativeme.RunMethod(method, args);
		assertTrue(host.runUntil(() -> got[0] != null, 60000));
		return got[0];
	}

	@Test
	public void convertsToMp3DeletingTheSourceAndCopiesToM4a() throws Exception {
		String wav = Host.tone("in.wav", "3");
		// Mode 2 gives an mp3 whose file starts with an ID3 tag, and the source wav is gone
		// afterwards.
		convert(2, wav, "out.mp3");
		assertEquals("ID3", Host.head(dir + "/out.mp3", 0, 3));
		assertFalse(new File(wav).exists());

		String mp4 = Host.tone("in.mp4", "3");
		convert(1, mp4, "out.m4a");
		assertEquals("ftyp", Host.head(dir + "/out.m4a", 4, 8));
		// Mode 1 leaves its source file in place, unlike mode 2.
		assertTrue(new File(mp4).exists());
		assertFalse(logged("show_m4a_converting").isEmpty());
	}

	@Test
	public void progressReachesMainClampedOnlyWhileItShows() throws Exception {
		// 3.5 s counts as 3 whole seconds, so the last statistics would pass 100 but are clamped.
		convert(2, Host.tone("a.wav", "3.5"), "a.mp3");
		ArrayList<Double> shown = logged("show_mp3_converting");
		// At least one progress value is exactly 100, and none is below 0.
		assertEquals(100.0, java.util.Collections.max(shown), 0);
		assertTrue(java.util.Collections.min(shown) >= 0);

		// While main is paused its processBA is paused, so the progress calls wait and main gets
		// started instead. The log count stays unchanged until main resumes.
		screen.pause();
		audioserver._active_commandconvert(Host.tone("b.wav", "3"), dir + "/b.mp3");
		assertTrue(host.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 60000));
		assertEquals(shown.size(), logged("show_mp3_converting").size());
		screen.resume();
		assertTrue(host.runUntil(() -> "Saved b.mp3".equals(ShadowToast.getTextOfLatestToast()), 60000));
	}

	@Test
	public void cancelJobStopsFfmpeg() throws Exception {
		audioserver._mode = 2;
		// A 1800-second flac keeps ffmpeg busy long enough to cancel it partway.
		audioserver._active_commandconvert(Host.tone("long.flac", "1800"), dir + "/long.mp3");
		assertTrue(host.runUntil(() -> !logged("show_mp3_converting").isEmpty(), 60000));
		// Armed before the cancel so the finishjob event, with its "CANCEL" result, is caught.
		Object[][] finished = Host.waitFor("finishjob", audioserver.processBA, null);
		runMethod("start_ffmpeg_thread_canceljob", "cancelJob");
		assertTrue(host.runUntil(() -> finished[0] != null, 60000));
		assertEquals("CANCEL", finished[0][0]);
	}

	@Test
	public void fileInfoGivesDurationOrZero() throws Exception {
		convert(2, Host.tone("c.wav", "3"), "c.mp3");
		// Allows 0.1 s either way around the 7-second length.
		assertEquals(7.0, (Double) runMethod("start_ffmpeg_thread_thongtin", "getFileInfo", Host.tone("d.wav", "7"))[0], 0.1);
		// A file that does not exist reports 0 rather than failing.
		assertEquals(0.0, runMethod("start_ffmpeg_thread_thongtin", "getFileInfo", dir + "/none.wav")[0]);
	}
}
