/*
 * Player tracking hit kinds: a fixed set of five constants implementing the Hit marker.
 */
package de.meldalio.entertaintv.services.model.analytics;

public enum PlayerEventHit implements Hit
{
	PLAY,
	PAUSE,
	STOP,
	MOVE,
	REFRESH
}
