/*
 * Local HTTP proxy for video playback. getProxyUrl returns the cached file path when one exists.
 * Otherwise it starts a loopback server on a free port, once, and returns a local URL that carries
 * the encoded remote address. Each connection gets its own thread, which either streams the cached
 * file or downloads the remote file. While downloading, it writes to the player and to a temp file
 * at the same time, and renames the temp file to the cache name only if the whole stream was read.
 */
package com.ixvivel.tcpz.media.proxy;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 视频本地缓存代理：首次播放时边下载边播放并存入缓存，缓存完整后直接播放本地文件
 */
public class ProxyServer {
	private final File cacheDir;
	private ServerSocket serverSocket;

	public ProxyServer(Context context) {
		cacheDir = new File(context.getCacheDir(), "video-cache");
		cacheDir.mkdirs();
	}

	public String getProxyUrl(String remoteUrl) {
		File file = cacheFile(remoteUrl);
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		try {
			start();
			return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(remoteUrl, "utf-8");
		} catch (IOException e) {
			return remoteUrl;
		}
	}

	private File cacheFile(String url) {
		// The cache name is the URL's hash code in hex, plus "_", plus the URL length. Lookup in
		// getProxyUrl and serve depends only on this name.
		return new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	/**
	 * The method is synchronized and checks for an existing socket, so concurrent callers start at
	 * most one server.
	 */
	private synchronized void start() throws IOException {
		if (serverSocket != null) {
			return;
		}
		// Port 0 lets the system pick a free port. The backlog is 8 and the socket is bound to
		// loopback only.
		serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The accept loop ends only when accept throws. Being a daemon thread, it does not
				// keep the process alive.
				while (true) {
					try {
						final Socket socket = serverSocket.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "ProxyServer");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve(Socket socket) {
		try {
			// Only the request line is read, for example "GET /<encoded> HTTP/1.1". Field 1 is the
			// path, and substring(1) drops its leading slash before decoding. Other request
			// headers are not read.
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
			String remoteUrl = URLDecoder.decode(line.split(" ")[1].substring(1), "utf-8");
			File file = cacheFile(remoteUrl);
			OutputStream out = socket.getOutputStream();
			if (file.exists()) {
				writeHeader(out, 200, file.length());
				copy(new FileInputStream(file), null, out);
				return;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
			// A non-200 upstream status is copied into the reply with a length of 0, and no file
			// is written.
			if (conn.getResponseCode() != 200) {
				writeHeader(out, conn.getResponseCode(), 0);
				conn.disconnect();
				return;
			}
			// getContentLength returns -1 when the length is unknown, and writeHeader then leaves
			// out Content-Length.
			writeHeader(out, 200, conn.getContentLength());
			// The temp file is created in the cache directory so that renameTo stays within one
			// directory. It is deleted when copy reports a read or cache-write failure.
			File temp = File.createTempFile(file.getName(), ".download", cacheDir);
			if (copy(conn.getInputStream(), new FileOutputStream(temp), out)) {
				temp.renameTo(file);
			} else {
				temp.delete();
			}
		} catch (Exception e) {
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void writeHeader(OutputStream out, int code, long length) throws IOException {
		// The reason phrase is always "OK" and the type always video/mp4, whatever the code. A
		// negative length omits the Content-Length line.
		String header = "HTTP/1.1 " + code + " OK\r\nContent-Type: video/mp4\r\n"
				+ (length >= 0 ? "Content-Length: " + length + "\r\n" : "") + "Connection: close\r\n\r\n";
		out.write(header.getBytes("utf-8"));
	}

	/** 读完输入，写入缓存文件和播放器；播放器断开时继续缓存 */
	private boolean copy(InputStream in, OutputStream cache, OutputStream player) {
		// A read or cache-write error returns false. A player write error only drops the player
		// and keeps reading, so the cache can still complete. Input and cache are closed here; the
		// socket is closed by serve.
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = in.read(buf)) != -1;) {
				if (cache != null) {
					cache.write(buf, 0, n);
				}
				try {
					if (player != null) {
						player.write(buf, 0, n);
					}
				} catch (IOException e) {
					player = null;
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				in.close();
				if (cache != null) {
					cache.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
