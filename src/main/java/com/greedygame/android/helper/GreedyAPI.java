/*
 * Builds ad-server URLs: each request's parameters are form-encoded as UTF-8 and appended to
 * serverUrl plus a path, and the result is wrapped in an API whose url ReportEventTask fetches.
 */
package com.greedygame.android.helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class GreedyAPI {
	/** Base address of the ad server; the default is the stand-in on this machine. */
	public static String serverUrl = "http://127.0.0.1:8090";

	/**
	 * Only holds the finished URL; nothing here sends it.
	 */
	public static class API {
		public String url;
	}

	public static API apiDelivery(String gameId, String themeId, String unitId,
			String random, boolean debug) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("game_id", gameId));
		params.add(new BasicNameValuePair("theme_id", themeId));
		params.add(new BasicNameValuePair("unit", unitId));
		params.add(new BasicNameValuePair("random", random));
		params.add(new BasicNameValuePair("debug", String.valueOf(debug)));
		// The flag goes out as the text "true" or "false".
		return api("/delivery", params);
	}

	/**
	 * The event name comes first, then the caller's parameters in their order.
	 */
	public static API apiEvent(String event, List<NameValuePair> params) {
		List<NameValuePair> all = new ArrayList<NameValuePair>();
		all.add(new BasicNameValuePair("event", event));
		all.addAll(params);
		return api("/event", all);
	}

	private static API api(String path, List<NameValuePair> params) {
		API api = new API();
		// Reads serverUrl at build time, so changing it affects later calls only; a space is
		// encoded as "+" and "theme&1" as theme%261.
		api.url = serverUrl + path + "?" + URLEncodedUtils.format(params, "UTF-8");
		return api;
	}
}
