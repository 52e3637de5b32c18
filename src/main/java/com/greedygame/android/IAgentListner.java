package com.greedygame.android;

public interface IAgentListner {
	/** True when the player opens the ad, false when it is closed again. */
	public void onUnitClicked(boolean isOpen);
}
