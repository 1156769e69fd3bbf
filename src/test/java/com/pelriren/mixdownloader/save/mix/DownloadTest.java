/*
 * Robolectric tests of noifile_tsm3u8's download from a local StreamServer, which serves a tone as
 * manifest, init and numbered fragment files for the id "abc". save asks for the download by a
 * delayed call from main, as the app's caller does, and waits for the "Saved" toast.
 * fragmentsAsked and progress then read back which fragment files the server was asked for and
 * which percentages main logged. The last tests call _savetsandjoin directly and check starter's
 * text helper.
 */
package com.pelriren.mixdownloader.save.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import anywheresoftware.b4a.keywords.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import streamserver.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private final Host host = new Host();
	private StreamServer server;

	@Before
	public void startServer() throws Exception {
		Host.openMain();
		server = new StreamServer(Host.tone("source.wav", "3"), "abc");
		// The service fetches from this address, so it must be set before any download is asked
		// for.
		noifile_tsm3u8._streamserver = server.address();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Asks for the download as the app's caller does, and waits for main's toast. */
	private File save(String name) throws Exception {
		noifile_tsm3u8._tenfileoutput = name;
		// If the service is not running yet, this call waits until it starts and then runs the
		// sub.
		Common.CallSubDelayed2(main.processBA, noifile_tsm3u8.getObject(), "savetsfiles_fromgraph", "abc");
		assertTrue(host.runUntil(() -> ("Saved " + name).equals(ShadowToast.getTextOfLatestToast()), 60000));
		return new File(starter._myfullpathfolder, name);
	}

	private ArrayList<String> fragmentsAsked() {
		ArrayList<String> asked = new ArrayList<>();
		for (String path : server.requests)
			if (path.contains("fragment-"))
				asked.add(path.substring(path.lastIndexOf('/') + 1));
		return asked;
	}

	private ArrayList<String> progress() {
		ArrayList<String> shown = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("B4A"))
			if (item.msg.startsWith("update_getts_value "))
				shown.add(item.msg.substring(19, 23));
		return shown;
	}

	@Test
	public void downloadsEveryFragmentInOrderAndSaves() throws Exception {
		assertEquals("ID3", Host.head(save("song.mp3").getPath(), 0, 3));
		// For the 3-second tone, fragments 1, 2 and 3 are asked in order, and progress rises by a
		// third each time.
		assertEquals(Arrays.asList("fragment-1-a1-x3.m4s", "fragment-2-a1-x3.m4s", "fragment-3-a1-x3.m4s"), fragmentsAsked());
		assertEquals(Arrays.asList("33.3", "66.6", "100."), progress());
		// The same stream saved under an .M4A name gives an MP4 file with "ftyp" at bytes 4 to 8.
		assertEquals("ftyp", Host.head(save("Song.M4A").getPath(), 4, 8));
	}

	@Test
	public void missingFragmentEndsTheLoopAndWhatCameIsSaved() throws Exception {
		// With fragment 2 gone the loop stops there: fragment 3 is never asked, and what came is
		// still saved.
		new File(server.dir, "fragment-2-a1-x3.m4s").delete();
		assertEquals("ID3", Host.head(save("part.mp3").getPath(), 0, 3));
		assertEquals(Arrays.asList("fragment-1-a1-x3.m4s", "fragment-2-a1-x3.m4s"), fragmentsAsked());
	}

	@Test
	public void manifestWithoutCountStillFetchesAndSaves() throws Exception {
		// Without the manifest only fragments 1 and 2 are asked, even though 3 is served, and the
		// result is still saved.
		new File(server.dir, "manifest.mpd").delete();
		assertEquals("ID3", Host.head(save("nocount.mp3").getPath(), 0, 3));
		assertEquals(Arrays.asList("fragment-1-a1-x3.m4s", "fragment-2-a1-x3.m4s"), fragmentsAsked());
	}

	private Object join(String url, String dir) throws Exception {
		// The job that _savetsandjoin returns is the sender filter, so only its own "complete"
		// resumes this wait.
		Object[][] got = Host.waitFor("complete", noifile_tsm3u8.processBA, noifile_tsm3u8._savetsandjoin(url, dir, "joined"));
		assertTrue(host.runUntil(() -> got[0] != null, 60000));
		return got[0][0];
	}

	@Test
	public void saveTsAndJoinAppendsOnlyWhatCame() throws Exception {
		host.start(new Intent(RuntimeEnvironment.getApplication(), noifile_tsm3u8.class));
		String dir = starter._myfullpathfolder, base = server.address() + "/secure/dash2/abc.m4a/";
		long init = new File(server.dir, "init-a1-x3.mp4").length();
		assertEquals(true, join(base + "init-a1-x3.mp4", dir));
		assertEquals(true, join(base + "init-a1-x3.mp4", dir));
		// Two successful joins of the init file append it twice, so the output is twice its
		// length.
		assertEquals(2 * init, new File(dir, "joined").length());
		// A fragment the server lacks gives false, and the output keeps its length.
		assertEquals(false, join(base + "fragment-9-a1-x3.m4s", dir));
		assertEquals(2 * init, new File(dir, "joined").length());
	}

	@Test
	public void textBetweenMarkers() throws Exception {
		String manifest = "<S t=\"0\" d=\"9\" r=\"5\"/><S d=\"7\"/>";
		// With the markers left out, the text between r=" and the next "/> is 5; with them kept,
		// both markers come back too.
		assertEquals("5", starter._chuoichinhgiua(manifest, "r=\"", "\"/>", true));
		assertEquals("r=\"5\"/>", starter._chuoichinhgiua(manifest, "r=\"", "\"/>", false));
		assertEquals("", starter._chuoichinhgiua(manifest, "<SegmentTimeline>", "</SegmentTimeline>", true));
		// The start marker is found but no </S> follows it, so the result is empty.
		assertEquals("", starter._chuoichinhgiua(manifest, "r=\"", "</S>", true));
	}
}
