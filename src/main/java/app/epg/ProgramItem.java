/*
 * Serves as the abstract base for EPG program rows and holds the program, its channel, an
 * availability checker, and two flags. The booked flag is computed once in the constructor, while
 * selected changes on clicks or through setSelected. Binding sets the record-state icon and title
 * and the selection background, dims programs that have ended, and shows a progress bar only while
 * a program is on air. Clicking a program that has not ended marks it as the only selected
 * ProgramItem in the adapter and opens its detail. Subclasses call super.onBindViewHolder first,
 * then override the visibility of individual views.
 */
package app.epg;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;

import app.core3.SessionApplication;
import app.detail.modules.DetailModules;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.ui.holder.ProgramViewHolder;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.model.RecordState;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelAvailabilityChecker;
import de.meldalio.entertaintv.smartphone.utils.EpisodeTitleFormatter;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Navigator;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

import time.Clock;

public abstract class ProgramItem extends Module<ProgramViewHolder> {

    protected HuaweiPlayBill program;
    protected HuaweiChannel channel;
    protected ChannelAvailabilityChecker availability;
    protected boolean ott;
    protected boolean booked;
    protected boolean selected;

    public ProgramItem(HuaweiPlayBill program, HuaweiChannel channel, ChannelAvailabilityChecker availability, boolean ott) {
        this.program = program;
        this.channel = channel;
        this.availability = availability;
        this.ott = ott;
        // Fixed at construction: OTT uses isOnDevice, and anything else uses isStbAvailable. Later
        // availability changes do not update it.
        this.booked = ott ? availability.isOnDevice() : availability.isStbAvailable();
    }

    private void onProgramClicked(View v) {
        long now = Clock.getInstance().now();
        // A program whose end equals the current clock time counts as ended and only shows the
        // snackbar.
        if (this.program.getEndMillis() > now) {
            this.selected = true;
            ModuleAdapter adapter = getAttachedAdapter();
            // Without an attached adapter, only this item's flag changes and the detail still
            // opens.
            if (adapter != null) {
                for (Module module : adapter) {
                    if (module != this && module instanceof ProgramItem) {
                        ProgramItem item = (ProgramItem) module;
                        item.selected = false;
                    }
                }
                // Only tablets rebind the list at once; elsewhere the other rows keep their old
                // background until they are bound again.
                if (AppUtils.isTablet()) {
                    getAttachedAdapter().notifyDataSetChanged();
                }
            }
            Navigator.openPlayBillWithMode(v.getContext(), this.program, true);
        } else {
            Snackbar.message(v.getContext(), LocalizedText.getResourceText(StringResources.epg_program_not_available));
        }
    }

    public HuaweiChannel getChannel() {
        return channel;
    }

    public HuaweiPlayBill getProgram() {
        return program;
    }

    public boolean isSelected() {
        return selected;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(ProgramViewHolder holder) {
        bindRecordState(holder);
        // Resource 0 removes the background, so a row that is no longer selected loses the
        // highlight when it is rebound.
        holder.containerView.setBackgroundResource(this.selected ? ColorIds.epg_selected_program_background : 0);
        holder.containerView.setOnClickListener((v -> onProgramClicked(v)));

        holder.channelNameView.setVisibility(View.GONE);

        // There are three cases. An on-air program gets white time text at full opacity. A future
        // program gets white60 time text at full opacity. A past program gets white60 time text
        // with time, title and second line at 0.4 alpha.
        if (program.isOnAir()) {
            holder.timeView.setTextColor(Color.WHITE);
            holder.timeView.setAlpha(1.0f);
            holder.titleView.setAlpha(1.0f);
            holder.secondLineView.setAlpha(1.0f);
        }
        else if (program.getStartMillis() > Clock.getInstance().now()) {
            holder.timeView.setTextColor(SessionApplication.getAppContext().getColor(ColorIds.white60));
            holder.timeView.setAlpha(1.0f);
            holder.titleView.setAlpha(1.0f);
            holder.secondLineView.setAlpha(1.0f);
        }
        else {
            holder.timeView.setTextColor(SessionApplication.getAppContext().getColor(ColorIds.white60));
            holder.timeView.setAlpha(0.4f);
            holder.titleView.setAlpha(0.4f);
            holder.secondLineView.setAlpha(0.4f);
        }

        int progress = program.getProgress();
        // -1 means there is no progress value; the bar also needs the program to be on air,
        // otherwise it is GONE.
        if (progress != -1 && program.isOnAir()) {
            holder.progressView.setProgress(progress);
            holder.progressView.setVisibility(View.VISIBLE);
        } else {
            holder.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public ProgramViewHolder onCreateViewHolder(ModuleView view) {
        return new ProgramViewHolder(view);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    protected void bindRecordState(ProgramViewHolder holder) {
        RecordState recordState = DetailModules.getRecordState(program);
        int drawableRight = 0;
        // MULTI and SINGLE each map to their own icon; any other state leaves 0, which clears the
        // right drawable.
        if (recordState == RecordState.MULTI) {
            drawableRight = DrawableIds.ic_record_multi_epg_list;
        } else if (recordState == RecordState.SINGLE) {
            drawableRight = DrawableIds.ic_record_single_epg_list;
        }
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRight, 0);
        holder.titleView.setText(EpisodeTitleFormatter.fromPlayBill(program));
    }
}
