/*
 * Start and stop hooks for switching audio output around playback.
 */
package com.dalvinix.pair.tool.proximity;

public interface AudioSwitcher {
	public void stop();

	public void start();
}
