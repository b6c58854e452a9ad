/*
 * Converts hex strings into ISO-8859-1 text. decodeDes4d reads every two-character pair.
 * decodeDes55 reads only the first four pairs: three as text and the fourth as a number, returning
 * both as a StringIntPair.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import app.player.StringIntPair;

import android.text.TextUtils;

import logging.Logger;

import java.nio.charset.StandardCharsets;

public class EitUtils {
    /**
     * Decodes a hex string into an ISO-8859-1 string; hex pairs that cannot be parsed become byte 20.
     */
    static String decodeDes4d(String des) {
        if (TextUtils.isEmpty(des)) {
            return "";
        } else {
            // The array holds length / 2 bytes, and the loop stops before a lone last character,
            // so an odd trailing digit is ignored.
            byte[] inHexArr = new byte[des.length() / 2];
            for (int i = 0; i + 1 < des.length(); i += 2) {
                try {
                    // Parses one pair in base 16 and keeps its low eight bits, so "ff" gives 255
                    // before the cast to byte.
                    final byte inHex = (byte) (Integer.parseInt(des.substring(i, i + 2), 16) & 255);
                    inHexArr[i / 2] = inHex;
                } catch (NumberFormatException e) {
                    Logger.exception(e);
                    inHexArr[i / 2] = 20;
                }
            }
            return new String(inHexArr, StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * Decodes the first three hex bytes into an ISO-8859-1 string and the fourth into a day count,
     * which is increased by 3 when it is not zero.
     */
    public static StringIntPair decodeDes55(String eventInfo) {
        // Needs at least eight characters and rejects the literal "null" in any letter case;
        // otherwise it returns null instead of a pair.
        if (!TextUtils.isEmpty(eventInfo) && !eventInfo.equalsIgnoreCase("null") && eventInfo.length() >= 8) {
            byte[] inHexArr = new byte[3];
            int rPeriodDays = 0;

            // Pairs at offsets 0, 2 and 4 fill the text bytes, and the pair at 6 ends the loop, so
            // extra characters are never read.
            for (int i = 0; i < eventInfo.length(); i += 2) {
                try {
                    if (i == 6) {
                        rPeriodDays = Integer.parseInt(eventInfo.substring(i, i + 2), 16) & 255;
                        if (rPeriodDays > 0) {
                            rPeriodDays += 3;
                        }
                        break;
                    }

                    if (i > 6) {
                        break;
                    }

                    byte inHex = (byte) (Integer.parseInt(eventInfo.substring(i, i + 2), 16) & 255);
                    inHexArr[i / 2] = inHex;
                } catch (NumberFormatException e) {
                    Logger.exception(e);
                    // A bad pair at offset 6 maps to index 3, outside the three-byte array, so
                    // nothing is written and the day count stays 0.
                    if (i / 2 < inHexArr.length) {
                        inHexArr[i / 2] = 20;
                    }
                }
            }

            return new StringIntPair(new String(inHexArr, StandardCharsets.ISO_8859_1), rPeriodDays);
        } else {
            return null;
        }
    }
}
