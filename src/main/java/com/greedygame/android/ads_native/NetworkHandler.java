/*
 * Blocking HTTP on Apache HttpClient: get runs one GET on a fresh DefaultHttpClient and returns
 * the raw response, and download builds on it to stream a 200 body into a file, reporting
 * percentages to a FileDownloadInterface. ReportEventTask calls get from its background thread.
 */
package com.greedygame.android.ads_native;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public class NetworkHandler {
	Context context = null;

	public interface FileDownloadInterface {
		public void progress(float percent);
	}

	public NetworkHandler(Context _context) {
		this.context = _context;
	}

	public HttpResponse get(String url) throws IOException {
		return new DefaultHttpClient().execute(new HttpGet(url));
	}

	/** Blocking GET of url into outPath; an answer other than 200 throws and writes nothing. */
	public void download(String url, String outPath, FileDownloadInterface listener)
			throws IOException {
		HttpResponse response = get(url);
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			throw new IOException("Download of " + url + " answered " + statusCode);
		}
		HttpEntity entity = response.getEntity();
		// Negative when the server gives no length, which turns off the running percentages below.
		long total = entity.getContentLength();
		long done = 0;
		try (InputStream in = entity.getContent();
				OutputStream out = new FileOutputStream(outPath)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				done += n;
				if (total > 0) {
					// With 20000 bytes in all, the first 8192-byte read reports 40.96.
					listener.progress(100f * done / total);
				}
			}
		}
		// Always ends with 100, even for an unknown or zero length, so listener must not be null.
		listener.progress(100f);
	}
}
