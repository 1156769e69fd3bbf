/* Stand-in for FFmpegKit's FFmpegKitConfig: holds the one statistics callback. */
package com.arthenica.ffmpegkit;

public class FFmpegKitConfig {
	static volatile StatisticsCallback statisticsCallback;

	public static void enableStatisticsCallback(StatisticsCallback callback) {
		statisticsCallback = callback;
	}
}
