package cast;

import android.content.Context;

import com.google.android.gms.cast.framework.media.NotificationAction;
import com.google.android.gms.cast.framework.media.NotificationActionsProvider;

import cast.session.CastResources;

import app.resources.DrawableIds;

import de.meldalio.entertaintv.smartphone.cast.CastActionIntentReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the cast notification buttons from the current media's capabilities. Stop casting is
 * always added last.
 */
public class NotificationActionProvider extends NotificationActionsProvider {

    private final CastCapabilities capabilities;
    private int[] actionIds;

    public NotificationActionProvider(Context context) {
        super(context);
        capabilities = new CastCapabilities(context);
    }

    /**
     * Indexes 0 to count-1, so a() lists every action that b() built.
     */
    private void initActionIds(int actionCount) {
        actionIds = new int[actionCount];
        for (int i = 0; i < actionCount; i++) {
            actionIds[i] = i;
        }
    }

    @Override
    public int[] a() {
        // Null until b() has run once. After that it matches the last built list.
        return actionIds;
    }

    @Override
    public List<NotificationAction> b() {
        List<NotificationAction> actions = new ArrayList<>();
        // Refreshed on every build so the buttons follow the latest status.
        capabilities.refresh();
        if (capabilities.getPlaybackType() != null) {
            switch (capabilities.getPlaybackType()) {
                // VOD always gets rewind, toggle and forward, whatever flags are reported.
                case VOD:
                    actions.add(new NotificationAction.Builder()
                            .b("com.google.android.gms.cast.framework.action.REWIND")
                            .c("Rewind")
                            .d(DrawableIds.ic_player_rewind)
                            .a());
                    actions.add(new NotificationAction.Builder()
                            .b("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK")
                            .c("Toggle")
                            .d(CastResources.cast_ic_notification_pause)
                            .a());
                    actions.add(new NotificationAction.Builder()
                            .b("com.google.android.gms.cast.framework.action.FORWARD")
                            .c("Forward")
                            .d(DrawableIds.ic_player_forward)
                            .a());
                    break;
                // These types show only the controls that the status reports as available.
                case LIVE_TS:
                case LIVE_IR:
                case NPVR:
                    if (capabilities.isRewindAvailable()) {
                        actions.add(new NotificationAction.Builder()
                                .b("com.google.android.gms.cast.framework.action.REWIND")
                                .c("Rewind")
                                .d(DrawableIds.ic_player_rewind)
                                .a());
                    }
                    if (capabilities.isPauseAvailable()) {
                        actions.add(new NotificationAction.Builder()
                                .b("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK")
                                .c("Toggle")
                                .d(CastResources.cast_ic_notification_pause)
                                .a());
                    }
                    if (capabilities.isForwardAvailable()) {
                        actions.add(new NotificationAction.Builder()
                                .b("com.google.android.gms.cast.framework.action.FORWARD")
                                .c("Forward")
                                .d(DrawableIds.ic_player_forward)
                                .a());
                    }
                    break;
                // Plain live offers restart and time shift instead of seek controls.
                case LIVE:
                    if (capabilities.isInstantRestartAvailable()) {
                        actions.add(new NotificationAction.Builder()
                                .b(CastActionIntentReceiver.ACTION_RESTART)
                                .c("InstantRestart")
                                .d(DrawableIds.ic_player_restart)
                                .a());
                    }
                    if (capabilities.isTimeShiftAvailable()) {
                        actions.add(new NotificationAction.Builder()
                                .b(CastActionIntentReceiver.ACTION_TIME_SHIFT)
                                .c("TimeShift")
                                .d(CastResources.cast_ic_notification_pause)
                                .a());
                    }
                    break;
                // Any other type adds nothing here, so only stop casting remains.
                default:
                    break;
            }
        }

        actions.add(new NotificationAction.Builder()
                .b("com.google.android.gms.cast.framework.action.STOP_CASTING")
                .c("StopCast")
                .d(DrawableIds.ic_search_close)
                .a());

        // Must run after the last add so the index count matches the list size.
        initActionIds(actions.size());
        return actions;
    }
}
