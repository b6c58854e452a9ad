/*
 * Forms the base for a programme-guide adapter tied to the EpgView given to its constructor.
 * Subclasses load channels, and programmes for a list of channels over a start–end range, through
 * callbacks. They report each programme's start and end, and create and bind holders for channels,
 * programmes, time labels, placeholders and a now hairline. Registered DataSetObservers are told
 * of changes only when notifyDataChanged or notifyDataInvalidated is called. Each nested holder
 * inflates its layout unattached and looks up its child views once by a fixed id.
 */
package hu.sydator.commons.widgets.epg;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import app.core3.Callback;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public abstract class EpgAdapter<Channel, Program> {

    /**
     * One formatter is shared by every adapter in the process. SimpleDateFormat keeps internal
     * state, so it should not be used from several threads at once.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.ENGLISH);
    private final DataSetObservable observable = new DataSetObservable();
    /**
     * Defaults to 20 and is kept at least 1 by setPageSize.
     */
    private int pageSize = 20;

    protected final EpgView epgView;

    static {
        // Runs once at class load, before any formatTime call. With UTC set, the device time zone
        // never shifts labels: 5_400_000 ms prints "1:30", not a local hour.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public EpgAdapter(EpgView epgView) {
        this.epgView = epgView;
    }

    /**
     * Channels whose programmes are asked for in one loadPrograms call.
     */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        // Zero or negative input becomes 1, so a page never asks for no channels.
        this.pageSize = Math.max(1, pageSize);
    }

    public String formatTime(long timeUtc) {
        // DateFormat.format(Object) takes the boxed long as epoch milliseconds. "H" has no leading
        // zero: 45_000_000 gives "12:30" and 3_600_000 gives "1:00".
        return timeFormat.format(timeUtc);
    }

    public abstract long getProgramStart(Program program);

    public abstract long getProgramEnd(Program program);

    /**
     * Channels arrive through the callback. The meaning of the returned Object is left to the
     * subclass.
     */
    public abstract Object loadChannels(Callback<List<Channel>> callback);

    /**
     * The result maps each requested channel to its programmes between start and end, which
     * subclasses compare through getProgramStart and getProgramEnd.
     */
    public abstract Object loadPrograms(List<Channel> channels, long start, long end, Callback<Map<Channel, List<Program>>> callback);

    @SuppressWarnings("WeakerAccess")
    public boolean isChannelVisible(Channel channel) {
        // By default every channel counts as visible. Override to hide some.
        return true;
    }

    public abstract ProgramViewHolder createProgramHolder(ViewGroup container);

    public abstract ImageViewHolder createChannelHolder(ViewGroup container);

    public abstract TextViewHolder createTimeHolder(ViewGroup container);

    @SuppressWarnings("WeakerAccess")
    public HairlineViewHolder createHairlineHolder(ViewGroup container) {
        // Default holders use the library's own layouts. Override to supply a different layout.
        return new HairlineViewHolder(container, LayoutResources.view_epg_default_hairline);
    }

    @SuppressWarnings("WeakerAccess")
    public PlaceholderViewHolder createPlaceholderHolder(ViewGroup container) {
        return new PlaceholderViewHolder(container, LayoutResources.view_epg_default_placeholder);
    }

    public abstract void bindChannel(ImageViewHolder holder, Channel channel);

    public abstract void bindProgram(ProgramViewHolder holder, Channel channel, Program program);

    @SuppressWarnings("WeakerAccess")
    public void bindPlaceholder(PlaceholderViewHolder holder, Channel channel, long start, long end, boolean defaultFocus) {
    }

    public void bindTime(TextViewHolder holder, long timeUtc) {
        if (holder.text != null) {
            // A negative time clears the label instead of formatting it. A layout without a
            // textView child leaves text null, and the whole call is skipped.
            holder.text.setText(timeUtc >= 0 ? formatTime(timeUtc) : "");
        }
    }

    public void bindNowHairline(HairlineViewHolder holder, boolean visible) {
        if (holder.nowText != null) {
            holder.nowText.setText("NOW");
            // INVISIBLE rather than GONE keeps the label's space, so the hairline does not jump
            // when it toggles.
            holder.nowText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void notifyDataChanged() {
        observable.notifyChanged();
    }

    public void notifyDataInvalidated() {
        observable.notifyInvalidated();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        // DataSetObservable throws for a null observer or one already registered.
        this.observable.registerObserver(observer);
    }

    /**
     * DataSetObservable throws on a null observer or on one that is not registered.
     */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.observable.unregisterObserver(observer);
    }

    // Helpers

    protected static View inflate(ViewGroup parent, @LayoutRes int layout) {
        // Passing the parent with attachToRoot false gives the view the parent's layout params
        // without adding it, because the RecyclerView adds it later.
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    /**
     * Each holder has two constructors: one inflates the layout into the parent, the other wraps a
     * ready view. Both look up the child once.
     */
    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        public TextView placeholderText;

        public PlaceholderViewHolder(ViewGroup parent, @LayoutRes int layout) {
            this(inflate(parent, layout));
        }

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null if the layout lacks this id, and callers must allow for
            // that.
            placeholderText = itemView.findViewById(IdResources.textView);
        }
    }

    public static class ProgramViewHolder extends RecyclerView.ViewHolder {

        public TextView programText;

        public ProgramViewHolder(ViewGroup parent, @LayoutRes int layout) {
            this(inflate(parent, layout));
        }

        public ProgramViewHolder(View itemView) {
            super(itemView);
            programText = itemView.findViewById(IdResources.textView);
        }
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {

        public TextView text;

        public TextViewHolder(ViewGroup parent, @LayoutRes int layout) {
            this(inflate(parent, layout));
        }

        public TextViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(IdResources.textView);
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView logo;

        public ImageViewHolder(ViewGroup parent, @LayoutRes int layout) {
            this(inflate(parent, layout));
        }

        public ImageViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(IdResources.imageView);
        }
    }

    public static class HairlineViewHolder extends RecyclerView.ViewHolder {

        public TextView nowText;
        public View line;

        public HairlineViewHolder(ViewGroup parent, @LayoutRes int layout) {
            this(inflate(parent, layout));
        }

        public HairlineViewHolder(View itemView) {
            super(itemView);
            nowText = itemView.findViewById(IdResources.textViewNow);
            // Either field may be null when the layout lacks the matching id. bindNowHairline
            // checks only nowText.
            line = itemView.findViewById(IdResources.viewLine);
        }
    }
}
