/*
 * Sends one event GET off the main thread and yields true only on a 200 answer; other statuses and
 * any exception are logged and yield false.
 */
package com.greedygame.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.greedygame.android.ads_native.NetworkHandler;
import com.greedygame.android.helper.GreedyAPI;
import com.greedygame.android.helper.Utilities;

import org.apache.http.HttpStatus;

public class ReportEventTask extends AsyncTask<GreedyAPI.API, Void, Boolean> {
	Context context = null;

	public ReportEventTask(Context _context) {
		this.context = _context;
	}

	@Override
	protected Boolean doInBackground(GreedyAPI.API... apis) {
		// Only the first API is sent; an empty call throws here, outside the try below.
		String url = apis[0].url;
		try {
			int statusCode = new NetworkHandler(context).get(url)
					.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				Utilities.LogD("[5.1] Event reported " + url);
				return true;
			}
			Utilities.LogD("[5.2] Event " + url + " answered " + statusCode);
		} catch (Exception e) {
			Utilities.LogE("[5.3] Event not reported " + url, e);
		}
		return false;
	}
}
