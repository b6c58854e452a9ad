/*
 * Read-only contract describing a remote device's name, terminal type and status flags.
 */
package de.meldalio.entertaintv.services.model;

public interface RemoteDevice
{
	String getDeviceName();

	String getTerminalType();

	boolean isActive();

	boolean isOnline();

	boolean isSmartControlActivated();

	boolean isSupported();
}
