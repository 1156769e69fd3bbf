/* Stand-in for FFmpegKit's MediaInformationSession: null information when ffprobe failed. */
package com.arthenica.ffmpegkit;

public class MediaInformationSession {
	private final MediaInformation information;

	MediaInformationSession(MediaInformation information) {
		this.information = information;
	}

	public MediaInformation getMediaInformation() {
		return information;
	}
}
