/* Stand-in for FFmpegKit's MediaInformation: the duration in seconds as ffprobe prints it. */
package com.arthenica.ffmpegkit;

public class MediaInformation {
	private final String duration;

	MediaInformation(String duration) {
		this.duration = duration;
	}

	public String getDuration() {
		return duration;
	}
}
