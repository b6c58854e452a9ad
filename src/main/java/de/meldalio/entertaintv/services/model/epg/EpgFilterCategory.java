/*
 * A filter entry whose id, caption and value are set once in the constructor and never changed,
 * plus the id constants for channel filter, channel list and sort.
 */
package de.meldalio.entertaintv.services.model.epg;

import de.meldalio.entertaintv.services.model.Filter;

public class EpgFilterCategory implements Filter {
    public static final String ID_CHANNEL_FILTER = "channelFilter";
    public static final String ID_CHANNEL_LIST = "channelList";
    public static final String ID_SORT = "sort";
    private String caption;
    private String id;
    private String value;

    public EpgFilterCategory(String id, String caption, String value) {
        this.id = id;
        this.caption = caption;
        this.value = value;
    }

    @Override
    public String getCaption() {
        return caption;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Always true, because this type keeps no selection state of its own.
     */
    @Override
    public boolean isSelected() {
        return true;
    }
}
