/*
 * Maps HEVC profile integer codes to enum constants and back through the value field.
 */
package de.meldalio.entertaintv.smartphone.utils;

public enum HevcProfile {
	NONE(0),
	MAIN(1),
	MAIN10(2),
	MAIN10HDR10(4096);

	final int value;

	/**
	 * Any code other than 1, 2 or 4096 yields NONE; for example, fromValue(3) returns NONE.
	 */
	public static HevcProfile fromValue(int value){
		switch (value){
			case 1:
				return MAIN;
			case 2:
				return MAIN10;
			case 4096:
				return MAIN10HDR10;
		}
		return NONE;
	}

	HevcProfile(int value) {
		this.value = value;
	}
}
