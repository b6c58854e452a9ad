/*
 * An action lane that owns an optional periodic timer and runs it only while its view is attached.
 * Each tick records the nested carousel's scroll position, so subclasses can reuse it.
 */
package app.lanes;

import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.smartphone.utils.PeriodicTimer;

import app.ui.holder.CarouselWithTitleViewHolder;

import hu.sydator.commons.widgets.modular.ModuleView;

import hu.sydator.commons.threading.Cancellable;

public class RefreshingLane extends ActionLane implements PeriodicTimer.TickListener, Cancellable {

    protected PeriodicTimer refreshTimer;
    protected ModuleView scrollView;

    public RefreshingLane(VodasLane lane, long laneRefresh) {
        super(lane);

        // A refresh interval of 0 leaves the timer null, which disables all ticks and timer start
        // and stop calls.
        if (laneRefresh != 0) {
            refreshTimer = new PeriodicTimer(laneRefresh, this);
        }

    }

    @Override
    public void onTick() {
        scroll = 0;

        if (scrollView != null) {
            scroll = scrollView.getScroll();
        }
    }

    /**
     * Overrides the inherited cancel without calling it, so only the timer stops here;
     * ActionLane's pending detail load is not cancelled by this call.
     */
    @Override
    public void cancel() {

        if (refreshTimer != null) {
            refreshTimer.stop();
        }
    }

    @Override
    public void onBindViewHolder(CarouselWithTitleViewHolder holder) {
        super.onBindViewHolder(holder);

        // Kept so that onTick can read the current scroll position.
        scrollView = holder.nestedModuleView;

        if (refreshTimer != null) {
            refreshTimer.start();
        }
    }

    @Override
    public void onViewDetachedFromWindow(CarouselWithTitleViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (refreshTimer != null) {
            refreshTimer.stop();
        }
    }

    public RefreshingLane(VodasLane lane, long laneRefresh, String subtitle) {
        super(lane, subtitle);

        if (laneRefresh != 0) {
            refreshTimer = new PeriodicTimer(laneRefresh, this);
        }
    }
}
