/*
 * A manual end-to-end run. It serves the audio file from -Daudio under -Did, opens main, starts
 * noifile_tsm3u8 through its receiver and asks it to save -Did as -Dname. It then runs the main
 * looper for up to five minutes until any toast shows, checks that starter's folder holds a file
 * of that name and prints the toast and the file size. The server is stopped even when the run
 * fails.
 */
package com.pelriren.mixdownloader.save.mix;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import anywheresoftware.b4a.keywords.Common;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import streamserver.StreamServer;

/**
 * The start, left out of the plain test run: serves -Daudio under -Did, then does Android's and
 * the caller's part until main is told that -Dname is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		// Sends Android log lines, including the B4A progress logs, to standard output.
		ShadowLog.stream = System.out;
		String id = System.getProperty("id"), name = System.getProperty("name");
		StreamServer server = new StreamServer(System.getProperty("audio"), id);
		try {
			Host.openMain();
			noifile_tsm3u8._streamserver = server.address();
			noifile_tsm3u8._tenfileoutput = name;
			new noifile_tsm3u8.noifile_tsm3u8_BR().onReceive(RuntimeEnvironment.getApplication(), new Intent());
			Common.CallSubDelayed2(main.processBA, noifile_tsm3u8.getObject(), "savetsfiles_fromgraph", id);
			// Any toast ends the wait, not only a "Saved" one, so the printed toast tells how the
			// run ended.
			boolean told = new Host().runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 300000);
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			File saved = new File(starter._myfullpathfolder, name);
			assertTrue("no file was saved", told && saved.isFile());
			System.out.println("Saved: " + saved + " (" + saved.length() + " bytes)");
		} finally {
			server.stop();
		}
	}
}
