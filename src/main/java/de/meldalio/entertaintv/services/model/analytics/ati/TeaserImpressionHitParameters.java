/*
 * Builds the impression hit for one or more teasers, each tagged with a group number, and encodes
 * them all into one ati string. Instances come only from the of factories. getParams regenerates
 * the type and ati values on each call, and getType and getAti read them back from that fresh map.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

import de.meldalio.entertaintv.services.model.analytics.HitParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import util.GroupedItem;

public class TeaserImpressionHitParameters implements HitParameters {
    public static final String TYPE = "AT";

    public static final String KEY_TYPE = "type";
    public static final String KEY_ATI = "ati";

    public static final String CARET_OPEN = "[";
    public static final String CARET_CLOSE = "]";
    public static final String DASH = "-";
    public static final String SLASH = "/";
    public static final String DELIMITER = ",";
    public static final String PREFIX_PID = "PID-";

    /**
     * Held as given rather than copied, and must not be null.
     */
    private final List<GroupedItem<String>> teaserIds;

    private TeaserImpressionHitParameters(List<GroupedItem<String>> teaserIds) {
        this.teaserIds = teaserIds;
    }

    private static String enclose(final String value) {
        return CARET_OPEN + (value == null ? "" : value) + CARET_CLOSE;
    }

    private String generateAti() {
        // An empty list still yields a placeholder entry, PID-[]-[].
        if (teaserIds.isEmpty()) {
            return PREFIX_PID + enclose(null) + DASH + enclose(null);
        }

        final List<String> list = new ArrayList<>();

        // groupingBy collects into a HashMap, so the order of groups in the output follows map
        // iteration rather than input order, while items keep their input order within a group.
        Map<Integer, List<GroupedItem<String>>> teaserIdsByLaneId = teaserIds
                .stream()
                .collect(Collectors.groupingBy(GroupedItem::getGroup));

        for (Map.Entry<Integer, List<GroupedItem<String>>> entry : teaserIdsByLaneId.entrySet()) {
            final Integer laneId = entry.getKey();
            final List<GroupedItem<String>> children = entry.getValue();

            for (int i = 0; i < children.size(); i++) {
                final String teaserId = children.get(i).getItem();
                // Positions count from 1 within each group, so the second item of group 3 gets
                // 3/2.
                final String position = laneId + SLASH + (i + 1);

                list.add(enclose(teaserId) + DASH + enclose(position));
            }
        }

        // For example, items a and b in group 3 give PID-[a]-[3/1],[b]-[3/2].
        return PREFIX_PID + String.join(DELIMITER, list);
    }

    /**
     * Wraps the single item in an immutable one-element list.
     */
    public static TeaserImpressionHitParameters of(final GroupedItem<String> teaserId) {
        return new TeaserImpressionHitParameters(Collections.singletonList(teaserId));
    }

    public static TeaserImpressionHitParameters of(final List<GroupedItem<String>> teaserIds) {
        return new TeaserImpressionHitParameters(teaserIds);
    }

    public String getType() {
        // getParams always sets TYPE here, so the empty fallback only covers a missing value.
        return Optional.ofNullable((String) getParams().get(KEY_TYPE)).orElse("");
    }

    public String getAti() {
        return Optional.ofNullable((String) getParams().get(KEY_ATI)).orElse("");
    }

    @Override
    public Map<String, Object> getParams() {
        final Map<String, Object> params = new HashMap<>();
        params.put(KEY_TYPE, TYPE);
        params.put(KEY_ATI, generateAti());

        return params;
    }
}
