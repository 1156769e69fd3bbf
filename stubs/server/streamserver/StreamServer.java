/*
 * Stand-in for the stream server, which can't be had here: a JDK HTTP server on 127.0.0.1 that
 * serves an audio file, cut by ffmpeg's dash muxer, as /secure/dash2/<id>.m4a/init-a1-x3.mp4,
 * manifest.mpd and fragment-N-a1-x3.m4s, and 404 for anything else.
 */
package streamserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StreamServer {
	/** The folder that the served files lie in. */
	public final File dir;
	/** The paths asked for, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	public StreamServer(String audioFile, String id) throws Exception {
		dir = Files.createTempDirectory("stream").toFile();
		File dash = new File(dir, "dash.mpd");
		int code = new ProcessBuilder("ffmpeg", "-v", "error", "-i", audioFile, "-map", "0:a", "-c:a", "aac", "-f", "dash", "-seg_duration", "1",
				"-init_seg_name", "init-a1-x3.mp4", "-media_seg_name", "fragment-$Number$-a1-x3.m4s", dash.getPath()).inheritIO().start().waitFor();
		if (code != 0)
			throw new IOException("ffmpeg could not cut " + audioFile);
		// The manifest in the form the app reads: one row repeated r times, then the last fragment.
		ArrayList<String> durations = new ArrayList<String>();
		Matcher d = Pattern.compile("<S [^>]*d=\"(\\d+)\"").matcher(Files.readString(dash.toPath()));
		while (d.find())
			durations.add(d.group(1));
		dash.delete();
		int fragments = dir.list((folder, name) -> name.startsWith("fragment-")).length;
		Files.writeString(new File(dir, "manifest.mpd").toPath(), "<MPD><Period><AdaptationSet><Representation><SegmentTemplate><SegmentTimeline>"
				+ "<S t=\"0\" d=\"" + durations.get(0) + "\" r=\"" + (fragments - 2) + "\"/><S d=\"" + durations.get(durations.size() - 1) + "\"/>"
				+ "</SegmentTimeline></SegmentTemplate></Representation></AdaptationSet></Period></MPD>");

		String prefix = "/secure/dash2/" + id + ".m4a/";
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
			boolean found = path.equals(prefix + file.getName()) && file.isFile();
			exchange.sendResponseHeaders(found ? 200 : 404, found ? file.length() : -1);
			try (OutputStream body = exchange.getResponseBody()) {
				if (found)
					Files.copy(file.toPath(), body);
			}
		});
		server.start();
	}

	/** The address to point the app's server setting at. */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
