/*
 * Stand-in for FFmpegKit (no registry serves it): runs Debian's ffmpeg with the given arguments
 * and feeds the statistics callback from ffmpeg's progress output.
 */
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FFmpegKit {
	private static final Set<Process> running = Collections.synchronizedSet(new HashSet<Process>());

	/** Runs ffmpeg and blocks until it ends; a run that cancel() stopped gets the cancel code. */
	public static FFmpegSession executeWithArguments(String[] arguments) {
		ArrayList<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin", "-loglevel", "error", "-nostats", "-progress", "pipe:1"));
		command.addAll(Arrays.asList(arguments));
		Process process = null;
		int code = 1;
		try {
			process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			running.add(process);
			BufferedReader progress = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line; (line = progress.readLine()) != null;) {
				StatisticsCallback callback = FFmpegKitConfig.statisticsCallback;
				if (line.startsWith("out_time_us=") && !line.endsWith("N/A") && callback != null)
					callback.apply(new Statistics(Long.parseLong(line.substring(12)) / 1000.0));
			}
			code = process.waitFor();
		} catch (Exception e) {
			// cancel() closes the progress stream as it stops ffmpeg
			android.util.Log.w("FFmpegKit", e);
		}
		return new FFmpegSession(new ReturnCode(process == null || running.remove(process) ? code : ReturnCode.CANCEL));
	}

	/** Stops every running ffmpeg. */
	public static void cancel() {
		synchronized (running) {
			for (Process process : running)
				process.destroy();
			running.clear();
		}
	}
}
