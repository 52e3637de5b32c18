package com.greedygame.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.greedygame.android.ads_head.FloatAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The library's example: a game's activity shows the ad head of unit "free"
 * from the stand-in ad server (java stubs/AdServer.java, on its default port).
 * Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/** The game's part. */
	public static class GameActivity extends Activity {
		FloatAd adHead;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			GreedyGlobals.getInstance().setCurrentActivity(this);
			GreedyGlobals.getInstance().setGameId("example-game");
			GreedyGlobals.getInstance().setTheme("default");
			adHead = new FloatAd(isOpen -> Log.d("Example", isOpen ? "ad opened" : "ad closed"));
			adHead.fetch("free");
		}
	}

	/** The host's part that Robolectric lacks: it waits for the ad head and loads its page. */
	@Test
	public void showAdHead() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		WindowManager wm = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
		View head = null;
		for (int i = 0; i < 250 && head == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
				if (v instanceof LinearLayout) {
					head = v;
				}
			}
		}
		assertNotNull("no ad head: is the stand-in ad server running?", head);
		WebView webView = ReflectionHelpers.getField(game.adHead, "webView");
		String page = shadowOf(webView).getLastLoadedUrl();
		shadowOf(webView).getWebViewClient().onPageFinished(webView, page);

		WindowManager.LayoutParams at = (WindowManager.LayoutParams) head.getLayoutParams();
		System.out.println("Ad head window at x=" + at.x + ", y=" + at.y + ", banner shown: "
				+ (((LinearLayout) head).getChildCount() == 1) + "\nAd page: " + page
				+ "\nPage told: " + shadowOf(webView).getLastLoadedUrl());
	}
}
