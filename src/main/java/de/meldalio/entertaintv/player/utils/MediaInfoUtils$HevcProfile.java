/*
 * Maps integer HEVC profile codes to enum constants: fromValue returns MAIN for 1, MAIN10 for 2
 * and MAIN10HDR10 for 4096, and NONE for every other value, including 0.
 */
package de.meldalio.entertaintv.player.utils;

public enum MediaInfoUtils$HevcProfile {
    NONE(0),
    MAIN(1),
    MAIN10(2),
    MAIN10HDR10(4096);

    final int value;

    MediaInfoUtils$HevcProfile(int value) {
        this.value = value;
    }

    public static MediaInfoUtils$HevcProfile fromValue(int value) {
        switch (value) {
            case 1:
                return MAIN;
            case 2:
                return MAIN10;
            case 4096:
                return MAIN10HDR10;
        }

        return NONE;
    }
}
