/*
 * Process-wide settings held by one lazily created instance: the current activity, game id, theme,
 * animation flag and a random UUID string. Java2JSAgent hands game id, theme and random to the ad
 * page, and getUnitLocalPath uses the current activity to place a unit's file.
 */
package com.greedygame.android;

import android.app.Activity;

import java.io.File;
import java.util.UUID;

public class GreedyGlobals {
	private static GreedyGlobals instance = null;

	private Activity currentActivity = null;
	private String gameId = null;
	private String theme = null;
	/**
	 * Made once per instance, so it stays the same for as long as the single instance lives.
	 */
	private final String random = UUID.randomUUID().toString();
	private boolean animation = true;

	public static synchronized GreedyGlobals getInstance() {
		if (instance == null) {
			instance = new GreedyGlobals();
		}
		return instance;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity _currentActivity) {
		this.currentActivity = _currentActivity;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String _gameId) {
		this.gameId = _gameId;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String _theme) {
		this.theme = _theme;
	}

	public String getRandom() {
		return random;
	}

	public boolean getAnimation() {
		return animation;
	}

	public void setAnimation(boolean _animation) {
		this.animation = _animation;
	}

	/**
	 * Needs setCurrentActivity first, or it throws NullPointerException; unit "free" maps to
	 * unit_free in the activity's files folder.
	 */
	public String getUnitLocalPath(String unitId) {
		return new File(currentActivity.getFilesDir(), "unit_" + unitId).getAbsolutePath();
	}
}
