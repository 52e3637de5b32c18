/*
 * Robolectric tests of FloatAd against a local AdServer on a free port serving the stubs/units
 * folder. Each test fetches a unit, waits for the background fetch, finds the ad head as a
 * LinearLayout added to the activity's window manager, then drives touches, keys or WebView
 * callbacks on it. The clicks list records each open or close FloatAd reports, GreedyGlobals is
 * pointed at the test activity, game and theme before each test, and the server is stopped after
 * each.
 */
package com.greedygame.android.ads_head;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.RotateAnimation;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.greedygame.android.GreedyGlobals;
import com.greedygame.android.helper.GreedyAPI;
import com.greedygame.android.helper.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class FloatAdTest {
	AdServer server;
	Activity activity;
	final List<Boolean> clicks = new ArrayList<Boolean>();
	/**
	 * JUnit makes a new test object per test, so every test starts with a fresh FloatAd and an
	 * empty clicks list.
	 */
	final FloatAd ad = new FloatAd(clicks::add);

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; url() then reports the real one, which the next
		// line points GreedyAPI at.
		server = new AdServer(0, new File("stubs/units"));
		GreedyAPI.serverUrl = server.url();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GreedyGlobals.getInstance().setCurrentActivity(activity);
		// A space and an ampersand here check that values survive query encoding and come back
		// unchanged in events and the ad page's init call.
		GreedyGlobals.getInstance().setGameId("game 1");
		GreedyGlobals.getInstance().setTheme("theme&1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Fetches, waits for the task, and plays the page load where an ad head shows. */
	private LinearLayout fetch(String unitId) throws Exception {
		ad.fetch(unitId);
		// Polls up to 200 times 20 ms, about four seconds, idling the main looper each round so
		// work the task posts there runs; on timeout it carries on and may find no head.
		for (int i = 0; i < 200 && ad.lazyUnitTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<View> heads = adHeads();
		if (!heads.isEmpty()) {
			// Robolectric's WebView records URLs without loading them, so page finish is replayed
			// by hand with the last loaded URL, after which page() shows what FloatAd told the
			// page.
			shadowOf(ad.webView).getWebViewClient().onPageFinished(ad.webView, page());
		}
		// Null where no head appeared, as for an unknown unit.
		return heads.isEmpty() ? null : (LinearLayout) heads.get(0);
	}

	private List<View> adHeads() {
		List<View> heads = new ArrayList<View>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			if (v instanceof LinearLayout) {
				heads.add(v);
			}
		}
		return heads;
	}

	private String page() {
		return shadowOf(ad.webView).getLastLoadedUrl();
	}

	private static LayoutParams at(View head) {
		return (LayoutParams) head.getLayoutParams();
	}

	private static void touch(LinearLayout head, int action, float x, float y) {
		// Events go to the head's first child, the image layout, with x and y as given.
		head.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void tap(LinearLayout head) {
		touch(head, MotionEvent.ACTION_DOWN, 30, 20);
		// A 3-pixel wobble between down and up that the tests expect to count as a tap, not a
		// drag.
		touch(head, MotionEvent.ACTION_UP, 33, 17);
	}

	@Test
	public void fetchShowsAdHeadCentredAndLoadsPage() throws Exception {
		LinearLayout head = fetch("free");

		assertEquals(1, adHeads().size());
		// The downloaded creative must match the served file byte for byte, compared through both
		// MD5s.
		assertEquals(Utilities.getFileCheckSum("stubs/units/free.png"),
				Utilities.getFileCheckSum(GreedyGlobals.getInstance().getUnitLocalPath("free")));
		// 80% x 25% of the 320x470 screen, less half the 120x60 banner
		assertEquals(256 - 60, at(head).x);
		// In numbers: 320 * 0.8 = 256, less 60 is 196; 470 * 0.25 = 117.5, taken as 117, less 30
		// is 87.
		assertEquals(117 - 30, at(head).y);
		LinearLayout imageLayout = (LinearLayout) head.getChildAt(0);
		assertTrue(imageLayout.getChildAt(0).getAnimation() instanceof RotateAnimation);
		assertFalse(ad.webView.getSettings().getAllowFileAccess());
		// The page must get a gg_init call whose JSON starts with the setUp game and theme as
		// plain text; ".*" lets the random and anything else through.
		assertTrue(page(), page().matches("javascript:gg_init\\(\\{\"game_id\":\"game 1\",\"theme_id\":\"theme&1\",.*\\)"));
	}

	@Test
	public void secondFetchShowsOneAdHeadFromCachedCreative() throws Exception {
		LinearLayout head = fetch("free");
		int x = at(head).x, y = at(head).y;
		File creative = new File(GreedyGlobals.getInstance().getUnitLocalPath("free"));
		// Marks the cached file so the check after the second fetch shows it was reused, not
		// written again.
		assertTrue(creative.setLastModified(0));

		head = fetch("free");

		assertEquals(0, creative.lastModified());
		// The second fetch must not add a second window.
		assertEquals(1, adHeads().size());
		assertEquals(x, at(head).x);
		assertEquals(y, at(head).y);
		ad.remove();
		assertEquals(0, adHeads().size());
	}

	@Test
	public void tapOpensAdAndReportsClick() throws Exception {
		LinearLayout head = fetch("free");

		tap(head);

		// Opening widens the window to the full width and attaches the WebView as second child.
		assertEquals(LayoutParams.MATCH_PARENT, at(head).width);
		assertEquals(ad.webView, head.getChildAt(1));
		ImageView banner = (ImageView) ((LinearLayout) head.getChildAt(0)).getChildAt(0);
		Bitmap close = ((BitmapDrawable) banner.getDrawable()).getBitmap();
		// The banner now shows a close image, opaque red (ARGB 0xFFB71C1C) at x=4, mid height.
		assertEquals(0xFFB71C1C, close.getPixel(4, close.getHeight() / 2));
		assertEquals("javascript:gg_open()", page());
		assertEquals(List.of(true), clicks);
		// The report travels on other threads, so this waits up to about four seconds for the
		// server to record it.
		for (int i = 0; i < 200 && server.events.isEmpty(); i++) {
			Thread.sleep(20);
		}
		// Keys come in arrival order, since the server keeps the query in a LinkedHashMap, with
		// values decoded back to "game 1" and "theme&1".
		assertEquals("{event=adhead_click, game_id=game 1, theme_id=theme&1, random="
				+ GreedyGlobals.getInstance().getRandom() + ", unit=free}", server.events.get(0).toString());
	}

	@Test
	public void tapOrBackClosesAdToItsPlace() throws Exception {
		// A fixed unit is used so the second tap can be checked to put the head back at its place.
		LinearLayout head = fetch("fixed");
		int x = at(head).x, y = at(head).y;
		tap(head);

		tap(head);

		assertEquals(x, at(head).x);
		assertEquals(y, at(head).y);
		assertEquals(LayoutParams.WRAP_CONTENT, at(head).width);
		assertEquals(1, head.getChildCount());
		// The closed fixed head shows its image at half opacity.
		assertEquals(0.5f, head.getChildAt(0).getAlpha(), 0f);
		assertEquals("javascript:gg_close()", page());

		head = fetch("free");
		tap(head);
		View.OnKeyListener keys = ReflectionHelpers.getField(
				ReflectionHelpers.getField(ad.webView, "mListenerInfo"), "mOnKeyListener");
		keys.onKey(ad.webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// After Back the free head sits at x=320, y=0, the right edge of the 320-wide screen at
		// the top.
		assertEquals(320, at(head).x);
		assertEquals(0, at(head).y);
		assertEquals(1, head.getChildCount());
		assertEquals("javascript:gg_close()", page());
		// Open and close for the fixed unit, then open and close for the free one.
		assertEquals(List.of(true, false, true, false), clicks);
	}

	@Test
	public void dragMovesOnlyUnfixedAdHead() throws Exception {
		LinearLayout head = fetch("free");
		int x = at(head).x, y = at(head).y;
		touch(head, MotionEvent.ACTION_DOWN, 30, 20);
		touch(head, MotionEvent.ACTION_MOVE, 80, 90);
		touch(head, MotionEvent.ACTION_UP, 80, 90);
		// The head follows the finger by the same 50 and 70 pixels, and the drag does not open the
		// ad.
		assertEquals(x + 50, at(head).x);
		assertEquals(y + 70, at(head).y);
		assertEquals(1, head.getChildCount());

		head = fetch("fixed");
		x = at(head).x;
		touch(head, MotionEvent.ACTION_DOWN, 30, 20);
		touch(head, MotionEvent.ACTION_MOVE, 80, 90);
		// A fixed head ignores the same move.
		assertEquals(x, at(head).x);
	}

	@Test
	public void linksFromAdPage() throws Exception {
		fetch("free");
		WebViewClient client = shadowOf(ad.webView).getWebViewClient();

		String link = server.url() + "/files/page.html?unit=fixed";
		// False leaves the link to the WebView, so it becomes the last loaded URL.
		assertFalse(client.shouldOverrideUrlLoading(ad.webView, link));
		assertEquals(link, page());

		// The external=1 marker sends the link out as a BROWSABLE view intent instead.
		assertTrue(client.shouldOverrideUrlLoading(ad.webView, link + "&external=1"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse(link + "&external=1"), started.getData());
		assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game&ref=ad"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.example.store";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
		// Only the registered store can take the market link, and checkActivities makes starting
		// an intent with no taker fail.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(ad.webView,
				"intent://play?ref=ad#Intent;scheme=game;package=com.example.game;end"));
		// The test expects the intent link to end in the store's details page for its package,
		// with the ref carried over.
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
		// A package with no store page must still count as handled and not throw.
		assertTrue(client.shouldOverrideUrlLoading(ad.webView, "intent://play#Intent;scheme=game;package=com.example.none;end"));
	}

	@Test
	public void customViewPlaysVideo() throws Exception {
		fetch("free");
		FrameLayout frame = new FrameLayout(activity);
		VideoView video = new VideoView(activity);
		frame.addView(video);
		// Makes the VideoView the frame's focused child before the page asks for a custom view.
		frame.requestChildFocus(video, video);

		shadowOf(ad.webView).getWebChromeClient().onShowCustomView(frame, null);

		// The video inside the custom view must be started.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void removeTakesAdHeadOffAndStopsFetchInFlight() throws Exception {
		fetch("free");
		ad.remove();
		assertEquals(0, adHeads().size());

		ad.fetch("fixed");
		ad.remove();
		// Waits and idles the main looper so a fetch finishing after remove would have posted its
		// work; no head may appear.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, adHeads().size());
	}

	@Test
	public void noActivityOrUnknownUnitShowsNothing() throws Exception {
		GreedyGlobals.getInstance().setCurrentActivity(null);
		new FloatAd(null).fetch("free");
		// A FloatAd without a current activity only logs under the library's tag; its null
		// listener is never needed.
		assertTrue(ShadowLog.getLogsForTag("GreedyGame").stream()
				.anyMatch(log -> log.msg.equals("[4.1] current is null")));

		GreedyGlobals.getInstance().setCurrentActivity(activity);
		// The server answers 404 for an unknown unit, and no head may appear.
		fetch("nope");
		assertEquals(0, adHeads().size());
	}
}
