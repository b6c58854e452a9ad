/*
 * Orders channels by the user's custom channel numbers, looked up by content id in the given
 * HuaweiCustomChannelNumbers map and parsed as integers. Channels without a number sort after all
 * numbered ones, and with sortHidden set a number of "-1" sorts after every real number.
 */
package de.meldalio.entertaintv.services.util;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;

import java.util.Comparator;

public class DefaultChannelSort implements Comparator<HuaweiChannel> {

    private HuaweiCustomChannelNumbers channelNumbers;

    private boolean sortHidden;

    public DefaultChannelSort(HuaweiCustomChannelNumbers huaweiCustomChannelNumbers, boolean sortHidden) {
        this.channelNumbers = huaweiCustomChannelNumbers;
        this.sortHidden = sortHidden;
    }

    @Override
    public int compare(HuaweiChannel lhs, HuaweiChannel rhs) {
        // channelNumbers and its map must be non-null; a missing content id yields a null number.
        String lhsNumber = channelNumbers.getCustomChannelNumbers().get(lhs.getContentId());
        String rhsNumber = channelNumbers.getCustomChannelNumbers().get(rhs.getContentId());

        if (sortHidden) {
            // Example: "3" against "-1" with sortHidden compares 3 with 2147483647, so 3 comes
            // first. Without sortHidden, -1 sorts before 3.
            if ("-1".equals(lhsNumber)) {
                lhsNumber = String.valueOf(Integer.MAX_VALUE);
            }
            if ("-1".equals(rhsNumber)) {
                rhsNumber = String.valueOf(Integer.MAX_VALUE);
            }
        }

        // Null numbers sort last, and two nulls count as equal.
        if (lhsNumber == null && rhsNumber != null) {
            return 1;
        } else if (lhsNumber != null && rhsNumber == null) {
            return -1;
        } else if(lhsNumber == null) {
            return 0;
        }
        // A number that is not an integer string throws NumberFormatException out of the sort.
        return Integer.valueOf(lhsNumber).compareTo(Integer.valueOf(rhsNumber));
    }
}
