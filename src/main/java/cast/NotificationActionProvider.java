/*
 * Builds the buttons of the cast media notification from the receiver's current capabilities. Each
 * getNotificationActions() call refreshes its own CastCapabilities instance, adds buttons
 * according to the playback type, always appends stop casting, and then records which indices the
 * compact view shows. getCompactViewActionIndices() returns those indices, so it matches the list
 * built by the most recent call.
 */
package cast;

import android.content.Context;

import com.google.android.gms.cast.framework.media.NotificationAction;
import com.google.android.gms.cast.framework.media.NotificationActionsProvider;

import com.google.android.gms.cast.framework.R;

import app.resources.DrawableIds;

import de.meldalio.entertaintv.smartphone.cast.CastActionIntentReceiver;

import java.util.ArrayList;
import java.util.List;

public class NotificationActionProvider extends NotificationActionsProvider {

    /**
     * Owned by this provider and refreshed on every build, independent of any tracker's
     * capabilities.
     */
    private final CastCapabilities capabilities;
    private int[] actionIds;

    public NotificationActionProvider(Context context) {
        super(context);
        capabilities = new CastCapabilities(context);
    }

    /**
     * Indexes 0 up to count-1, capped at the three compact actions the framework allows, so getCompactViewActionIndices() lists the first actions that getNotificationActions() built.
     */
    private void initActionIds(int actionCount) {
        // For example, five actions give {0, 1, 2} and two actions give {0, 1}.
        actionIds = new int[Math.min(actionCount, 3)];
        for (int i = 0; i < actionIds.length; i++) {
            actionIds[i] = i;
        }
    }

    @Override
    public int[] getCompactViewActionIndices() {
        // Null until getNotificationActions() has run once. After that it matches the last built list.
        return actionIds;
    }

    @Override
    public List<NotificationAction> getNotificationActions() {
        List<NotificationAction> actions = new ArrayList<>();
        // Refreshed first so the switch and flags read current receiver state. With no remote
        // client the type is null and only stop casting remains.
        capabilities.refresh();
        // A null type skips the switch, since switching on a null enum would throw.
        if (capabilities.getPlaybackType() != null) {
            switch (capabilities.getPlaybackType()) {
                // VOD always shows rewind, toggle and forward, regardless of the capability flags.
                case VOD:
                    actions.add(new NotificationAction.Builder()
                            .setAction("com.google.android.gms.cast.framework.action.REWIND")
                            .setContentDescription("Rewind")
                            .setIconResId(DrawableIds.ic_player_rewind)
                            .build());
                    actions.add(new NotificationAction.Builder()
                            .setAction("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK")
                            .setContentDescription("Toggle")
                            .setIconResId(R.drawable.cast_ic_notification_pause)
                            .build());
                    actions.add(new NotificationAction.Builder()
                            .setAction("com.google.android.gms.cast.framework.action.FORWARD")
                            .setContentDescription("Forward")
                            .setIconResId(DrawableIds.ic_player_forward)
                            .build());
                    break;
                // Time-shifted, restarted and recorded playback add each button only when the
                // receiver allows it, keeping the order rewind, toggle, forward.
                case LIVE_TS:
                case LIVE_IR:
                case NPVR:
                    if (capabilities.isRewindAvailable()) {
                        actions.add(new NotificationAction.Builder()
                                .setAction("com.google.android.gms.cast.framework.action.REWIND")
                                .setContentDescription("Rewind")
                                .setIconResId(DrawableIds.ic_player_rewind)
                                .build());
                    }
                    if (capabilities.isPauseAvailable()) {
                        actions.add(new NotificationAction.Builder()
                                .setAction("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK")
                                .setContentDescription("Toggle")
                                .setIconResId(R.drawable.cast_ic_notification_pause)
                                .build());
                    }
                    if (capabilities.isForwardAvailable()) {
                        actions.add(new NotificationAction.Builder()
                                .setAction("com.google.android.gms.cast.framework.action.FORWARD")
                                .setContentDescription("Forward")
                                .setIconResId(DrawableIds.ic_player_forward)
                                .build());
                    }
                    break;
                // Plain live shows custom actions handled by CastActionIntentReceiver instead of
                // the framework's seek buttons. The time shift action reuses the pause icon.
                case LIVE:
                    if (capabilities.isInstantRestartAvailable()) {
                        actions.add(new NotificationAction.Builder()
                                .setAction(CastActionIntentReceiver.INSTANT_RESTART_ACTION)
                                .setContentDescription("InstantRestart")
                                .setIconResId(DrawableIds.ic_player_restart)
                                .build());
                    }
                    if (capabilities.isTimeShiftAvailable()) {
                        actions.add(new NotificationAction.Builder()
                                .setAction(CastActionIntentReceiver.TIME_SHIFT_ACTION)
                                .setContentDescription("TimeShift")
                                .setIconResId(R.drawable.cast_ic_notification_pause)
                                .build());
                    }
                    break;
                default:
                    break;
            }
        }

        // Stop casting is always last, so it appears in the compact view only when there are three
        // or fewer actions in total.
        actions.add(new NotificationAction.Builder()
                .setAction("com.google.android.gms.cast.framework.action.STOP_CASTING")
                .setContentDescription("StopCast")
                .setIconResId(DrawableIds.ic_search_close)
                .build());

        // Must run after the last add so the indices are derived from the final list size.
        initActionIds(actions.size());
        return actions;
    }
}
