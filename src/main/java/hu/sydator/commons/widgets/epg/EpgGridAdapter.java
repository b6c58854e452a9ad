/*
 * Adapts a flat list of positioned cells to a RecyclerView. The view hands in the item list and an
 * EpgAdapter data source. Each cell's type picks which of the data source's create and bind
 * methods runs, and its bounds place it in the grid. Until a data source is set, the adapter
 * reports no items.
 */
package hu.sydator.commons.widgets.epg;

import android.graphics.Rect;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import epg.BoundedItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cells of an EpgView: time bar labels, channel logos, programmes, placeholders for
 * programme-less stretches and the now hairline. Holders are created and bound by the EpgAdapter
 * that the view shows.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class EpgGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // These also serve as view types, and any unknown type falls to the programme branch in both
    // create and bind.
    public static final int TYPE_PROGRAM = 0;
    public static final int TYPE_PLACEHOLDER = 1;
    public static final int TYPE_CHANNEL = 2;
    public static final int TYPE_TIME = 3;
    public static final int TYPE_HAIRLINE = 4;

    /**
     * One cell, placed at its bounds in content coordinates.
     */
    public static class Item implements BoundedItem {
        final int type;
        final Rect bounds;
        final Object channel;
        final Object program;
        /**
         * Start and end are epoch milliseconds. Time cells use only start, placeholders use both,
         * and programme cells use neither.
         */
        final long start;
        final long end;

        Item(int type, Rect bounds, Object channel, Object program, long start, long end) {
            this.type = type;
            this.bounds = bounds;
            this.channel = channel;
            this.program = program;
            this.start = start;
            this.end = end;
        }

        @Override
        public Rect getBounds() {
            return bounds;
        }
    }

    private final EpgView epgView;
    private EpgAdapter dataSource;
    // Starts as an immutable empty list. setItems keeps the passed list itself, so changing it
    // later without calling setItems skips the notify.
    private List<Item> items = Collections.emptyList();

    EpgGridAdapter(EpgView epgView) {
        this.epgView = epgView;
    }

    void setDataSource(EpgAdapter dataSource) {
        this.dataSource = dataSource;
    }

    void setItems(List<Item> items) {
        this.items = items;
        // A full refresh, since no item-level changes are reported, so every visible holder is
        // rebound.
        notifyDataSetChanged();
    }

    List<Item> getItems() {
        return items;
    }

    /**
     * The now hairline, as the one-element row it is laid out in; empty before the first load.
     */
    public List<BoundedItem> getHairlineItems() {
        // Built afresh on each call by scanning every item.
        List<BoundedItem> row = new ArrayList<>();
        for (Item item : items) {
            if (item.type == TYPE_HAIRLINE) {
                row.add(item);
            }
        }
        return row;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        // Reporting zero while no data source is set keeps RecyclerView from calling the create
        // and bind methods, which use dataSource without a null check.
        return dataSource == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_PLACEHOLDER:
                return dataSource.createPlaceholderHolder(parent);
            case TYPE_CHANNEL:
                return dataSource.createChannelHolder(parent);
            case TYPE_TIME:
                return dataSource.createTimeHolder(parent);
            case TYPE_HAIRLINE:
                return dataSource.createHairlineHolder(parent);
            default:
                return dataSource.createProgramHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Item item = items.get(position);
        // The casts below rely on each create method returning the holder class its matching bind
        // method expects.
        switch (item.type) {
            case TYPE_PLACEHOLDER:
                // The placeholder that covers the current time takes the default focus.
                long now = epgView.getAttributes().getCurrentTime();
                // With now at 20:15, a placeholder from 20:00 to 21:00 gets true, while one ending
                // exactly at 20:15 gets false, since end is exclusive.
                dataSource.bindPlaceholder((EpgAdapter.PlaceholderViewHolder) holder, item.channel, item.start, item.end,
                        item.start <= now && now < item.end);
                break;
            case TYPE_CHANNEL:
                dataSource.bindChannel((EpgAdapter.ImageViewHolder) holder, item.channel);
                break;
            case TYPE_TIME:
                dataSource.bindTime((EpgAdapter.TextViewHolder) holder, item.start);
                break;
            case TYPE_HAIRLINE:
                dataSource.bindNowHairline((EpgAdapter.HairlineViewHolder) holder, true);
                break;
            default:
                dataSource.bindProgram((EpgAdapter.ProgramViewHolder) holder, item.channel, item.program);
                break;
        }
    }
}
