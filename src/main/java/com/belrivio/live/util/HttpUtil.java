/*
 * Sends a form-encoded POST and returns the reply body as UTF-8 text. postRequest hands the work
 * to one background thread and blocks until post has finished, so callers get a plain String or an
 * exception. readBody also works on any open connection.
 */
package com.belrivio.live.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * 表单POST；网络操作在后台线程执行，调用者等待结果
 */
public class HttpUtil {
	/**
	 * A single worker thread, so requests from concurrent callers run one at a time, in the order
	 * they were submitted.
	 */
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

	public static String postRequest(final String url, final Map<String, String> params) throws Exception {
		// get() blocks the caller until the request ends. An exception thrown by post reaches the
		// caller wrapped in an ExecutionException.
		return sExecutor.submit(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return post(url, params);
			}
		}).get();
	}

	private static String post(String url, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// The '&' goes only between pairs: {a=1, b=x y} gives "a=1&b=x+y". An empty map sends
			// an empty body.
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(5000);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try {
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return readBody(con);
		} finally {
			// Runs on success and on failure, after the body has been read.
			con.disconnect();
		}
	}

	/* The response body of con as UTF-8 text. */
	public static String readBody(HttpURLConnection con) throws Exception {
		InputStream in = con.getInputStream();
		ByteArrayOutputStream res = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		// The chunks are kept as bytes and decoded once at the end, so a UTF-8 character split
		// across two reads still decodes whole.
		while ((n = in.read(buf)) != -1) {
			res.write(buf, 0, n);
		}
		in.close();
		return res.toString("UTF-8");
	}
}
