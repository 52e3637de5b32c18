/*
 * Gives the ad page's JavaScript its start data: onInitData reads GreedyGlobals at call time and
 * answers a JSON string with game id, theme id and random.
 */
package com.greedygame.android.ads_head;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.greedygame.android.GreedyGlobals;
import com.greedygame.android.helper.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

/** The ad page's AndroidFunction bridge. */
public class Java2JSAgent {
	Activity activity = null;

	public Java2JSAgent(Activity _activity) {
		this.activity = _activity;
	}

	@JavascriptInterface
	public String onInitData() {
		GreedyGlobals ggGlobals = GreedyGlobals.getInstance();
		JSONObject data = new JSONObject();
		try {
			data.put("game_id", ggGlobals.getGameId());
			data.put("theme_id", ggGlobals.getTheme());
			data.put("random", ggGlobals.getRandom());
		} catch (JSONException e) {
			// Keys put before the error stay in the answer; org.json's put drops a key whose value
			// is null, so an unset game id or theme is simply absent.
			Utilities.LogE("onInitData", e);
		}
		return data.toString();
	}
}
