/*
 * Runs a small HTTP server on one daemon thread that accepts localhost connections one after
 * another and closes each after at most one response. startServer can be called more than once:
 * each call swaps in a new instance for the latest context's assets through the static self, while
 * the socket and thread are created only on the first successful bind. getH5Version reads the
 * version text bundled with the same assets.
 */
package org.x.mobile;

import android.content.res.AssetManager;
import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;

// Serves the bundled H5 pages and app icons (assets/h5) on localhost:20136, the local web domain of Util/Context.
public class LocalServer {
	public static LocalServer self;
	private static ServerSocket server;
	private final AssetManager assets;

	private LocalServer(AssetManager assets) {
		this.assets = assets;
	}

	public static synchronized void startServer(android.content.Context context) {
		self = new LocalServer(context.getAssets());
		// Later calls only refresh self; the running loop always serves through the current self.
		if (server != null) return;
		try {
			// A failed bind is logged and leaves server null, so the next call tries again.
			server = new ServerSocket(20136, 50, InetAddress.getByName("localhost"));
		} catch (IOException e) {
			Log.e("LocalServer", "port 20136", e);
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					// Requests are handled one at a time; any exception is logged, the socket is
					// closed and the loop goes on.
					try (Socket socket = server.accept()) {
						self.serve(socket);
					} catch (Exception e) {
						Log.w("LocalServer", e);
					}
				}
			}
		}, "LocalServer");
		thread.setDaemon(true);
		thread.start();
	}

	public String getH5Version() {
		try (InputStream in = assets.open("h5/version")) {
			return IOUtils.toString(in, "UTF-8").trim();
		} catch (IOException e) {
			// A missing or unreadable version file gives an empty string.
			return "";
		}
	}

	// GET /path[?query]: the asset h5/path, a folder meaning its index.html; a client silent for 5 s is dropped
	private void serve(Socket socket) throws IOException {
		socket.setSoTimeout(5000);
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		String request = reader.readLine(), line = request;
		while (line != null && !line.isEmpty()) line = reader.readLine();
		if (request == null) return;
		// Query and fragment are cut before decoding: "GET /a%20b.html?x=1 HTTP/1.1" gives "/a
		// b.html", and "GET / HTTP/1.1" becomes "/index.html".
		String path = URLDecoder.decode(request.split(" ")[1].split("[?#]")[0], "UTF-8");
		if (path.endsWith("/")) path += "index.html";
		OutputStream out = socket.getOutputStream();
		try (InputStream in = assets.open("h5" + path)) {
			byte[] body = IOUtils.toByteArray(in);
			String type = URLConnection.guessContentTypeFromName(path);
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
					+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			out.write(body);
		} catch (FileNotFoundException e) {
			out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
		}
		out.flush();
	}
}
