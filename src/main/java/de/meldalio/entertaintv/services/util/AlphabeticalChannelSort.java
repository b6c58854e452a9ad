/*
 * Sorts channels by name using German-locale collation instead of raw character codes.
 */
package de.meldalio.entertaintv.services.util;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class AlphabeticalChannelSort implements Comparator<HuaweiChannel> {

    private Collator collator = Collator.getInstance(Locale.GERMAN);

    @Override
    public int compare(HuaweiChannel o1, HuaweiChannel o2) {
        boolean channel1NullOrNoName = (o1 == null || o1.getName() == null);
        boolean channel2NullOrNoName = (o2 == null || o2.getName() == null);

        // A null channel or one without a name sorts before every named channel, and two such
        // channels compare equal.
        if (channel1NullOrNoName && channel2NullOrNoName) {
            return 0;
        } else if (channel1NullOrNoName) {
            return -1;
        } else if (channel2NullOrNoName) {
            return 1;
        }

        return collator.compare(o1.getName(), o2.getName());
    }
}
