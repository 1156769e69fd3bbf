/* Stand-in for FFmpegKit's FFprobeKit: asks Debian's ffprobe for a file's duration. */
package com.arthenica.ffmpegkit;

import java.io.InputStream;

public class FFprobeKit {
	public static MediaInformationSession getMediaInformation(String path) {
		MediaInformation information = null;
		try {
			// Asks ffprobe for the format duration only, where FFmpegKit's call gathers the full
			// format and stream information.
			Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			InputStream out = process.getInputStream();
			String duration = new String(out.readAllBytes()).trim();
			if (process.waitFor() == 0 && !duration.isEmpty())
				information = new MediaInformation(duration);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new MediaInformationSession(information);
	}
}
