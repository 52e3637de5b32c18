/*
 * Shows a downloaded ad creative as a floating banner in its own window over the current activity
 * and expands it into a full-screen web page when tapped. fetch clears any earlier unit and starts
 * LazyUnitTask, which reads the unit's JSON settings and refreshes the local creative in the
 * background. On success createView runs on the UI thread, adds an empty window and loads the ad
 * page; the banner joins the window only once that page finishes loading. The flags
 * isAttemptRemove, isLayoutAttached, isImageAttached and isWebViewAttached are shared by fetch,
 * remove, the task and the listeners, and keep the window state consistent between them.
 */
package com.greedygame.android.ads_head;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.greedygame.android.GreedyGlobals;
import com.greedygame.android.IAgentListner;
import com.greedygame.android.ads_native.NetworkHandler;
import com.greedygame.android.helper.GreedyAPI;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.task.ReportEventTask;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FloatAd {
	private String unitId;
	private int unitX;
	private int unitY;
	private String webUrl;
	/**
	 * When true, a collapsed banner returns to the server-given position and cannot be dragged;
	 * when false it can be dragged, and closing parks it at x equal to the screen width and y 0.
	 */
	private boolean isFixed = false;

	/**
	 * Makes onPageFinished add the banner only once, even if the page reports finishing more than
	 * once.
	 */
	private boolean isImageAttached = false;
	/**
	 * True while the web page is expanded; the touch and key listeners switch behaviour on it.
	 */
	private boolean isWebViewAttached = false;
	/**
	 * remove only detaches the window while this is set, so it never removes a window that was not
	 * added.
	 */
	private boolean isLayoutAttached = false;
	/**
	 * Set by remove and cleared by fetch before the task starts; createView and the touch listener
	 * do nothing while it is set, so a remove during the download keeps the banner from appearing.
	 */
	private boolean isAttemptRemove = false;

	private IAgentListner agentListner = null;
	
	Activity currentActivity = null;
	LinearLayout layout = null;
	WindowManager windowManager = null;

	LazyUnitTask lazyUnitTask= null;
	View.OnKeyListener ggKeyListener = null;
	
	WebView webView = null;
	int times = 0;

	
	public FloatAd(IAgentListner _agentListner) {
		this.agentListner = _agentListner;
	}

	/**
	 * Turns the centre point from the JSON into the banner's top-left corner, e.g. unitX 540 with
	 * a 120 px wide bitmap becomes 540 - 60 = 480.
	 */
	private void makeCenterPivot(Bitmap bmp) {
		this.unitX = (int) (this.unitX - (bmp.getWidth() / 2.0f));
		this.unitY = (int) (this.unitY - (bmp.getHeight() / 2.0f));
		Utilities.LogD("makecenter x,y ="+this.unitX+","+this.unitY);
	}

	public void fetch(String _unitId) {
		
		this.currentActivity = GreedyGlobals.getInstance().getCurrentActivity();
		
		// Any previous unit is torn down before the new one starts, even when no activity is
		// available.
		this.remove();

		if (currentActivity == null) {
			Utilities.LogD("[4.1] current is null");
		} else {
			this.isAttemptRemove =false;
			this.unitId = _unitId;
			this.lazyUnitTask = new LazyUnitTask();
			this.lazyUnitTask.execute();
		}
	}

	/**
	 * The flag is set at once on the calling thread so a pending createView sees it; the detach
	 * itself is posted to the UI thread, where window views have to be changed.
	 */
	public void remove() {
		this.isAttemptRemove = true;
		if (currentActivity != null && windowManager != null && layout != null) {

			currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					
					if (lazyUnitTask != null)
					{
						lazyUnitTask.cancel(true);
					}
					// Checked again inside the runnable because the state can change between
					// posting and running.
					if (windowManager != null && layout != null
							&& isLayoutAttached) {
						windowManager.removeView(layout);
						webView.destroy();
						isLayoutAttached = false;
						isImageAttached = false;
						isWebViewAttached = false;
					}
				}
			});
		}
	}

	/**
	 * Downloads the unit settings off the UI thread, then builds the view on the UI thread in
	 * onPostExecute.
	 */
	public class LazyUnitTask extends AsyncTask<Void, Void, Boolean> {
		GreedyAPI.API initApi = null;
		Activity launcherActivity = null;

		/**
		 * Runs on the thread that creates the task, so unitId must already be set; fetch assigns
		 * it just before constructing the task.
		 */
		public LazyUnitTask() {
			String gameId = GreedyGlobals.getInstance().getGameId();
			String theme_id = GreedyGlobals.getInstance().getTheme();
			String random = GreedyGlobals.getInstance().getRandom();
			launcherActivity = GreedyGlobals.getInstance().getCurrentActivity();
			initApi = GreedyAPI.apiDelivery(gameId, theme_id, unitId, random,
					false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean status = true;
			try {
				Utilities.LogD("[4.2] Fetching Ad_head from = " + initApi.url);
				NetworkHandler netHandler = new NetworkHandler(launcherActivity);
				HttpResponse response = netHandler.get(initApi.url);
				int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String responseString = EntityUtils.toString(entity,
							HTTP.UTF_8);
					Utilities.LogD("[4.3] " + responseString);

					JSONObject jsonObj = new JSONObject(responseString);
					// getString throws when "url" is missing, which the catch below turns into a
					// false status.
					webUrl = jsonObj.getString("url");
					// Both coordinates must be present; otherwise unitX and unitY keep whatever
					// values they already had.
					if (jsonObj.has("x") && jsonObj.has("y")) {
						double x = jsonObj.getDouble("x");
						double y = jsonObj.getDouble("y");

						DisplayMetrics metrics = new DisplayMetrics();
						Display display = launcherActivity
								.getWindowManager().getDefaultDisplay();
						display.getMetrics(metrics);

						// x and y are percentages of the screen size
						unitX = (int) (metrics.widthPixels * x * 0.01);
						// For example, a 1080 px wide screen with x = 50 gives unitX = 1080 * 50 *
						// 0.01 = 540.
						unitY = (int) (metrics.heightPixels * y * 0.01);
					}

					if (jsonObj.has("fixed")) {
						isFixed = jsonObj.getBoolean("fixed");
					}
					else
					{
						isFixed = false;
					}

					// The creative is downloaded again only when the server checksum differs from
					// the local file's, or either one is null.
					String checksum = jsonObj.getString("checksum");
					String creative_url = jsonObj.getString("creative");
					String creative_out = GreedyGlobals.getInstance()
							.getUnitLocalPath(unitId);

					String localChecksum = Utilities.getFileCheckSum(creative_out);

					if (checksum != null && localChecksum != null
							&& checksum.equals(localChecksum)) {
						Utilities.LogD("[4.4] Not need to download image as checksum is matched of " + creative_out);
					} else {

						netHandler.download(creative_url, creative_out,
								new CreativeDownloadListner());
					}
				} else {
					status = false;
				}
			} catch (Exception e) {
				status = false;
				Utilities.LogE("[4.6] Error in http connection " + e.toString(), e);
			}
			// true only for a 200 response whose JSON parsed with the required fields.
			return status;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			// createView is reached only on success, and any exception it throws is logged instead
			// of crashing the callback.
			if (status) {
				try
				{
					createView();
				}
				catch (Exception e) {
					Utilities.LogE("on-createView", e);
				}
				
			}
			
		}
		
		private class CreativeDownloadListner implements
				NetworkHandler.FileDownloadInterface {
			float lastProgress = 0;

			public void progress(float percent) {
				// Logs only after a jump of more than 10 points since the last log, e.g. starting
				// from 0, 11 logs, 15 does not and 22 logs.
				if (percent - lastProgress > 10) {
					lastProgress = percent;
					Utilities.LogD("[4.7] Creative Header " + percent);
				}
			}
		}
	}


	
	@SuppressLint({ "NewApi", "JavascriptInterface", "SetJavaScriptEnabled" })
	private void createView() {
		
		// Builds the banner window, the web view and their listeners, and does nothing once remove
		// has been called.
		if (this.isAttemptRemove == false)
		{
		windowManager = (WindowManager) currentActivity
				.getSystemService(Context.WINDOW_SERVICE);

		final ImageView bannerView = new ImageView(currentActivity);

		String banner = GreedyGlobals.getInstance().getUnitLocalPath(unitId);

		final Bitmap bmp = BitmapFactory.decodeFile(banner);
		
		// When the greedy_close drawable cannot be loaded, the banner bitmap itself is shrunk for
		// the expanded state.
		Bitmap closeBmp = closeBitMap();
		if (closeBmp == null) {
			closeBmp = bmp;
		}
		final Bitmap reducedbmp = reduceBitMap(closeBmp);
		bannerView.setImageBitmap(bmp);
		// Must run before inactiveLayout, which copies unitX and unitY into the window position.
		makeCenterPivot(bmp);

		layout = new LinearLayout(currentActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		final WindowManager.LayoutParams inactive_params = inactiveLayout();

		final LinearLayout imageLayout = new LinearLayout(currentActivity);
		imageLayout.addView(bannerView);

		imageLayout.setGravity(Gravity.RIGHT);

		if (GreedyGlobals.getInstance().getAnimation()) {
			RotateAnimation shake = new RotateAnimation(-2f, 2f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			shake.setDuration(100);
			shake.setRepeatCount(Animation.INFINITE);
			shake.setRepeatMode(Animation.REVERSE);

			bannerView.setAnimation(shake);
		}

		webView = new WebView(currentActivity);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		webView.getSettings().setAppCacheEnabled(true);
		
		final Java2JSAgent javaJsAgent = new Java2JSAgent(currentActivity);
		
		// The flags are set before addView so a remove posted afterwards detaches this window and
		// the banner is still pending.
		isLayoutAttached = true;
		isImageAttached = false;
		windowManager.addView(layout, inactive_params);

		webView.setWebChromeClient(new GGChromeClient());

		webView.setWebViewClient(new GGWebClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				Utilities.LogD("[4.8.1] AdHead page load from " + url);

				// The banner is shown only once the ad page has loaded
				if (!isImageAttached) {
					isImageAttached = true;
					layout.addView(imageLayout);
					// The page is told to initialise with the agent's data only after it has
					// loaded, so gg_init exists when called.
					view.loadUrl("javascript:gg_init("+javaJsAgent.onInitData()+")");
				}

			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = currentActivity
				.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		// The screen width is the x a non-fixed banner returns to after closing.
		final int w = metrics.widthPixels;

		webView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Utilities.LogD("[4.9] webView key pressed=" + keyCode + "and action="
						+ event.getAction());
				
				// Only a key-down that is not a back press while expanded is passed on; every
				// other event is consumed.
				boolean handled = true;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Collapses the same way as a banner tap while expanded: back to the small
					// window, half-transparent full banner, web view removed, then the page and
					// the listener are told.
					if (KeyEvent.KEYCODE_BACK == keyCode && isWebViewAttached) {
						if (isFixed) {
							inactive_params.x = unitX;
							inactive_params.y = unitY;
						} else {
							inactive_params.x = w;
							inactive_params.y = 0;
						}

						imageLayout.setAlpha(0.5f);
						bannerView.setImageBitmap(bmp);
						windowManager.updateViewLayout(layout, inactive_params);

						isWebViewAttached = false;
						layout.removeView(webView);
						webView.loadUrl("javascript:gg_close()");
						agentListner.onUnitClicked(false);
					} else {
						handled = false;
					}

				}

				return handled;
			}
		});

		// While collapsed the banner is dragged or tapped open; while expanded, any touch-up on it
		// collapses the page.
		imageLayout.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			public boolean onTouch(View v, MotionEvent event) {

				if (isAttemptRemove == false)
				{
				if (isWebViewAttached == false) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Start positions are stored so that move events can offset the window by
						// the total finger movement.
						initialX = inactive_params.x;
						initialY = inactive_params.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();

						layout.bringToFront();

						windowManager.updateViewLayout(layout, inactive_params);

						break;
						
					case MotionEvent.ACTION_UP:
						
						// The finger's travel since ACTION_DOWN, made positive on each axis.
						int x = (int) (event.getRawX() - initialTouchX);
						int y = (int) (event.getRawY() - initialTouchY);
						
						if (x < 0) {
							x = x * -1;
						}
						if (y < 0) {
							y = y * -1;
						}

						// A touch that barely moved counts as a tap and opens the ad
						if (x <= 5 && y <= 5) {
							inactive_params.x = w;
							inactive_params.y = 0;
							
							if (bannerView.getAnimation() != null)
							{
								bannerView.setAnimation(null);
								
							}
							
							imageLayout.setAlpha(1f);
							bannerView.setImageBitmap(reducedbmp);
							// Switches the window to full screen and focusable so the web view can
							// take the back key.
							windowManager.updateViewLayout(layout,
									activeLayout());

							isWebViewAttached = true;

							layout.bringToFront();
							layout.addView(webView);
							webView.requestFocus();
							agentListner.onUnitClicked(true);
							// The click is reported after the page has been told to open.
							webView.loadUrl("javascript:gg_open()");
						
							reportClickEvent();
						}

						break;
					case MotionEvent.ACTION_MOVE:
						// New position is the start position plus the raw finger offset, e.g.
						// window x 100 and a touch moving from 300 to 350 gives 150.
						if (!isFixed) {
							layout.bringToFront();
							inactive_params.x = initialX
									+ (int) (event.getRawX() - initialTouchX);
							inactive_params.y = initialY
									+ (int) (event.getRawY() - initialTouchY);
							windowManager.updateViewLayout(layout,
									inactive_params);
						}

						break;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isFixed) {
						inactive_params.x = unitX;
						inactive_params.y = unitY;
					} else {
						inactive_params.x = w;
						inactive_params.y = 0;
					}

					imageLayout.setAlpha(0.5f);
					bannerView.setImageBitmap(bmp);
					windowManager.updateViewLayout(layout, inactive_params);

					isWebViewAttached = false;
					layout.removeView(webView);
					webView.loadUrl("javascript:gg_close()");
					agentListner.onUnitClicked(false);
				}
				}
				// Every touch is consumed, including when a remove is under way.
				return true;
			}
		});

		// Below API 17 the page's script could reach any Java method through the bridge
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The page reaches the agent under the name AndroidFunction.
			webView.addJavascriptInterface(javaJsAgent,
					"AndroidFunction");
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(false);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
		
		// Lets the ad page start media without a tap.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) { 
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false); 
		}
		
		// Loading starts here; the banner appears in onPageFinished.
		webView.loadUrl(webUrl);
		}
	}

	/**
	 * Collapsed window: sized to the banner, placed from the top-left at unitX and unitY, and not
	 * focusable, so key input goes to the window behind it.
	 */
	private WindowManager.LayoutParams inactiveLayout() {
		WindowManager.LayoutParams banner_params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN,
				PixelFormat.TRANSLUCENT);
		
		banner_params.gravity = Gravity.TOP | Gravity.LEFT;
		banner_params.x = unitX;
		banner_params.y = unitY;
		
		return banner_params;
	}
	
	/**
	 * Expanded window: fills the screen from the top-right corner, takes focus and keeps the
	 * screen on.
	 */
	private WindowManager.LayoutParams activeLayout() {
		WindowManager.LayoutParams banner_params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				PixelFormat.TRANSLUCENT);
		
		banner_params.gravity = Gravity.TOP | Gravity.RIGHT;
		banner_params.x = 0;
		banner_params.y = 0;
		
		return banner_params;
	}
	

	/**
	 * When the page enters full-screen video, a focused VideoView is taken out of its frame and
	 * started directly.
	 */
	class GGChromeClient extends WebChromeClient implements
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);

			if (view instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) view;
				if (frame.getFocusedChild() instanceof VideoView) {
					VideoView video = (VideoView) frame.getFocusedChild();

					frame.removeView(video);
					video.setOnCompletionListener(this);
					video.setOnErrorListener(this);

					video.start();
				}
			}
		}

		public void onCompletion(MediaPlayer mp) {
			Utilities.LogD("[4.8] Video completo");
		}

		/**
		 * Returning false lets MediaPlayer go on to call onCompletion after an error.
		 */
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}
	}

	/**
	 * For example, density 2.0 turns 50 dp into 100 px.
	 */
	private float dpi2px(float dp) {
		float density = currentActivity.getResources()
				.getDisplayMetrics().density;
		return dp * density;
	}

	private float px2dpi(float px) {
		float density = currentActivity.getResources()
				.getDisplayMetrics().density;
		return px / density;
	}

	/**
	 * The ratio makes the height exactly 50 dp with the width scaled to match, e.g. a 200 x 100
	 * bitmap at density 2.0 gives ratio 100 / 100 = 1 and stays 200 x 100.
	 */
	private Bitmap reduceBitMap(Bitmap bmp) {
		float h1 = bmp.getHeight();
		float w1 = bmp.getWidth();

		float px = dpi2px(50);
		float ratio = px / h1;
		int h2 = (int) (ratio * h1);
		int w2 = (int) (ratio * w1);

		return Bitmap.createScaledBitmap(bmp, w2, h2, true);
	}

	/**
	 * Looks the drawable up by name in the host app's package, so the app must ship greedy_close;
	 * a missing resource or a non-bitmap drawable is logged and yields null.
	 */
	private Bitmap closeBitMap() {
		Drawable drawable = null;
		Bitmap bitmap = null;
		try {

			drawable = currentActivity.getResources()
					.getDrawable(
							currentActivity
									.getResources()
									.getIdentifier("greedy_close", "drawable",
											currentActivity.getPackageName()));
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} catch (Exception e) {
			Utilities.LogE("onCloseBmp", e);
		}

		return bitmap;
	}

	/**
	 * Pages that ask for an external open, and links that are not http, are handed to other apps;
	 * everything else loads in the same web view.
	 */
	class GGWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean override = false;
			
			Uri uri = Uri.parse(url);
			String params = uri.getEncodedQuery();
			String external = uri.getQueryParameter("external");
			
			if ((external != null && external.equals("1")) || (!url.startsWith("http") && !url.startsWith("https"))) {
				override = true;
	            
				try {
					// URI_INTENT_SCHEME parses intent: links into a full Intent as well as plain
					// URLs.
					Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Clearing the component and selector makes the system pick any browsable
					// activity instead of one the link names directly.
					intent.setComponent(null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						intent.setSelector(null);
					}
					// The package is read before launching so the store fallback can use it.
					String startPackage = intent.getPackage();
					try {
						currentActivity.startActivity(intent);	
					} catch (ActivityNotFoundException e) {
						Utilities.LogE("Could not load url " + url, e);
						
						// Target app is missing, send the user to its store page
						if (startPackage != null && !startPackage.isEmpty())
						{
							Intent marketIntent = new Intent(Intent.ACTION_VIEW);
							String market_url = "market://details?id=" + startPackage;
							if (params != null)
							{
								market_url = market_url+"&"+params;
							}
							marketIntent.setData(Uri.parse(market_url));
							
							try {
								currentActivity.startActivity(marketIntent);
							} catch (ActivityNotFoundException e2) {
								Utilities.LogE("Could not open store for " + startPackage, e2);
							}
						}
					}
					
				} catch (URISyntaxException e) {
					Utilities.LogE("URISyntaxException " + url, e);
				}
	        } else {
	            // Returning false after loadUrl keeps ordinary web links inside the ad view.
	            view.loadUrl(url);
	        }
			return override;
		}
	}

	/**
	 * Sends an adhead_click event carrying the game, theme, random value and unit id through
	 * ReportEventTask.
	 */
	private void reportClickEvent() {
		GreedyGlobals ggGlobals = GreedyGlobals.getInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("game_id", ggGlobals.getGameId()));
		params.add(new BasicNameValuePair("theme_id", ggGlobals.getTheme()));
		params.add(new BasicNameValuePair("random", ggGlobals.getRandom()));
		params.add(new BasicNameValuePair("unit", this.unitId));
		
		GreedyAPI.API sync_api = GreedyAPI.apiEvent("adhead_click", params);
		ReportEventTask task = new ReportEventTask(this.currentActivity);
		task.execute(sync_api);
	}
	
	/**
	 * Callback shape for reporting whether a unit load succeeded, with the FloatAd it belongs to.
	 */
	public interface ILazyUnitListner {
		public void onDone(Boolean status, FloatAd fad);
	}
}
