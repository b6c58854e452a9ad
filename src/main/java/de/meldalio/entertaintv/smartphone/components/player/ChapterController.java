/*
 * Shows skip-recap, skip-intro and next-episode buttons over the player, timed by a list of
 * chapter marks whose timestamps are in seconds. A main-looper Handler fires chapterMarkRunnable
 * at each mark's time, and onSeek is what starts or restarts that chain. An END_CREDITS_START mark
 * starts a countdown that, on reaching zero or on a press, runs findNextEpisode, then checkRights,
 * then checkPin, then playNextEpisode, and finally handleNewPlayerStream. Missing rights or a
 * missing next episode instead finish PlayerActivity with a result Intent. The setters and onStart
 * must run before marks are handled, because the runnable does nothing while isRunning is false.
 * onPause and onStop drop every pending timer and cancel the latest async request.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import app.core.ServiceLocator;

import app.player.PinOverlay;
import app.player.PlaybackResolver;
import app.player.PlayerStream;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;

import logging.Logger;

import de.meldalio.entertaintv.player.MagentaPlayerView;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.vodas.VodasDetailButtonAction;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasMultiAssetInformation;
import de.meldalio.entertaintv.services.model.vodas.player.VodasChapterMark;
import de.meldalio.entertaintv.services.model.vodas.player.VodasChapterMarkType;
import de.meldalio.entertaintv.services.util.AtiPlayerTracker;
import de.meldalio.entertaintv.services.util.ButtonActionUtil;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.NoOpCallback;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ViewAnimations;
import de.meldalio.entertaintv.smartphone.utils.ParentalControl;
import de.meldalio.entertaintv.smartphone.utils.DeepLinkHelper;
import de.meldalio.entertaintv.smartphone.utils.player.youbora.YouboraOptionsFactory;

import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.StringResources;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChapterController {
    private static final String TAG = ChapterController.class.getSimpleName();

    /**
     * Keys of the result Intent passed to PlayerActivity.finishWithResult. EXTRA_EPISODE carries
     * the current asset when no next episode exists, or the next episode when it has no playback
     * rights.
     */
    public static final String EXTRA_EPISODE = "episode";
    public static final String EXTRA_NEXT_EPISODE_NOT_FOUND = "nextEpisodeNotFound";

    /**
     * Shared sentinel for "no mark position", "no start or seek timestamp" and "no countdown yet",
     * and the "no update" result of getNextUpdateInSeconds.
     */
    private static final int UNSET = -1;
    private static final long COUNT_DOWN_INTERVAL = TimeUnit.SECONDS.toMillis(1);
    /**
     * Mark types handled at once when a seek lands inside their span, so their buttons appear
     * without waiting for the next mark to fire.
     */
    private static final List<VodasChapterMarkType> IMMEDIATE_ACTIONS_ON_SEEK = Arrays.asList(
            VodasChapterMarkType.RECAP_START, VodasChapterMarkType.INTRO_START, VodasChapterMarkType.END_CREDITS_START
    );
    /**
     * onStudioStart auto-seeks only when STUDIO_START lies fewer than this many seconds after the
     * preceding FILE_START, or after zero for the first mark.
     */
    private static final int SKIP_ANIMATION_CHECK_IN_SECONDS = 10;
    private final PlayerController playerController;
    private final View containerView;
    private final Button primaryButton;
    private final Button secondaryButton;
    private final float targetYTranslation;

    /**
     * Seconds read once from control metadata, with three uses: the auto-hide delay, the countdown
     * start value and the minimum intro or recap length needed for a skip button.
     */
    private final int buttonTimeout;
    /**
     * Holds only marks with a non-null type, in the order they were given. Delays are computed as
     * differences of neighbouring entries, so list order is treated as time order.
     */
    private final List<VodasChapterMark> chapterMarks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Handles the mark at currentChapterMarkPosition, then advances and schedules the next one
     * with UNSET, so the delay is the gap between the two marks. For example, with marks at 30 and
     * 90, position 0 fires at 30 s, moves to 1 and waits 90 - 30 = 60 s.
     */
    private final Runnable chapterMarkRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting also stops here once onStop has cleared isRunning.
            if (!isRunning || AppUtils.isEmptyCollection(chapterMarks)) {
                handler.removeCallbacks(this);
                return;
            }

            handleChapterMark(currentChapterMarkPosition, UNSET);

            // At the last mark the position stays put and nothing more is posted until the next
            // onSeek.
            if (currentChapterMarkPosition + 1 < chapterMarks.size()) {
                currentChapterMarkPosition++;

                if (currentChapterMarkPosition < chapterMarks.size()) {
                    scheduleChapterMarkUpdate(UNSET);
                } else {
                    handler.removeCallbacks(this);
                }
            }
        }
    };

    /**
     * Fades out both buttons. It runs either after the buttonTimeout delay posted by scheduleHide
     * or directly from hideImmediately.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "Hiding buttons");

            ViewAnimations.toggleFadeOut(primaryButton);
            ViewAnimations.toggleFadeOut(secondaryButton);
        }
    };

    /**
     * Ticks once per second, updating the label. For example, a countdown of 3 shows 2, then 1,
     * then hits 0 and moves on to the next episode three seconds after the buttons appeared.
     */
    private final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "Countdown: %d -> %d", countDown, countDown - 1);
            countDown--;

            if (countDown > 0) {
                primaryButton.setText(LocalizedText.getFormattedResource(
                    StringResources.binge_watching_next_episode_button,
                    KeyValue.ofSingle("sec", countDown + "")
                ));

                handler.postDelayed(this, COUNT_DOWN_INTERVAL);
            } else {
                handler.removeCallbacks(this);
                hideImmediately();
                findNextEpisode();
                ServiceLocator.analyticsService.trackEvent(EventHit.BINGE_WATCHING_AUTOMATIC);
            }
        }
    };

    /**
     * Index into chapterMarks of the mark the pending runnable will handle, or UNSET.
     */
    private int currentChapterMarkPosition;
    /**
     * Divisor that turns a mark timestamp into a player position in seekToTimestamp.
     */
    private float durationFactor;
    private int countDown;
    /**
     * Each new request overwrites this, so only the latest one is handed to TaskCanceller.cancelIfPossible in onPause and
     * onStop.
     */
    private Cancellable runningTask;
    /**
     * Set by onStart and cleared by onStop; chapterMarkRunnable checks it before doing anything.
     */
    private boolean isRunning;
    private VodasAssetDetailsContent currentAsset;
    /**
     * Set when a binge stream starts and cleared by the first onStudioStart, so the studio
     * auto-seek happens at most once per such stream.
     */
    private boolean fromNextEpisode;
    private MagentaPlayerView playerView;

    /**
     * Looks up the button views through playerController and reads the up-translation and button
     * timeout once, so later metadata changes are not picked up.
     */
    public ChapterController(PlayerController playerController) {
        this.playerController = playerController;
        containerView = playerController.findViewById(ViewIds.layoutChapterButtons);
        primaryButton = playerController.findViewById(ViewIds.buttonChapterPrimary);
        secondaryButton = playerController.findViewById(ViewIds.buttonChapterSecondary);
        targetYTranslation = containerView
                .getContext()
                .getResources()
                .getDimension(DimenResources.player_chapter_buttons_target_y_translation);
        buttonTimeout = ServiceLocator.serviceRegistry.getControlMetadata().getBingeWatchingButtonTimeout();
    }

    /**
     * Cancelling first lets a new 300 ms animation start from wherever the running one had
     * reached.
     */
    private void animateTranslation(float y) {
        containerView.animate().cancel();
        containerView.animate()
                .translationY(y)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * For a blocked parental level, playback is stopped and the next episode plays only from the
     * PIN overlay's pass callback. Otherwise it plays straight away.
     */
    private void checkPin(final VodasAssetDetailsContent content) {
        if (ParentalControl.getInstance().isAssetBlocked(content.getParentalLevel())) {
            Logger.debug(TAG, "Check PIN");
            playerController.stop();

            final PinOverlay overlay = new PinOverlay(getActivity());
            overlay.applyVodasRating(content).checkPin(getActivity(), new NoOpCallback() {
                @Override
                public void pass() {
                    playNextEpisode(content);
                }
            });
        } else {
            playNextEpisode(content);
        }
    }

    /**
     * Builds the detail-button actions from the product suggestions. The first PLAY action
     * continues to checkPin; no PLAY action, or a request error, ends the player through
     * onNoPlaybackRights. The request is kept in runningTask so onPause or onStop can cancel it.
     */
    private void checkRights(final VodasAssetDetailsContent content) {
        VodasService service = ServiceLocator.vodasService;

        runningTask = service.async()
                .getAllProductSuggestions(content,
                    result -> {
                        List<VodasDetailButtonAction> actions = ButtonActionUtil.getButtonsForMovieOrEpisode(
                            result, content,
                            service.bookmark().getMyMoviesIds(),
                            service.bookmark().getInstantUsagePartners()
                        );

                        if (!AppUtils.isEmptyCollection(actions)) {
                            for (VodasDetailButtonAction action : actions) {
                                if (action.getType() == VodasDetailButtonAction.Type.PLAY) {
                                    checkPin(content);
                                    return;
                                }
                            }
                        }

                        onNoPlaybackRights(content);

                    }, throwable -> {
                        Logger.warn(throwable);
                        onNoPlaybackRights(content);
                    });
    }

    /**
     * Returns the first mark of the type in list order, or null. Callers therefore always pair a
     * start with the earliest end mark of that type in the whole list.
     */
    private VodasChapterMark findChapterMark(VodasChapterMarkType type) {
        for (VodasChapterMark chapterMark : chapterMarks) {
            if (chapterMark.getType() == type) {
                return chapterMark;
            }
        }

        return null;
    }

    /**
     * Shows progress while asking for the episode after currentAsset. A null result or an error
     * finishes the player via onNextEpisodeNotFound; any other result goes on to the rights check.
     */
    private void findNextEpisode() {
        playerController.showProgress();

        runningTask = ServiceLocator.vodasService
                .async()
                .getNextEpisode(currentAsset, DeepLinkHelper::buildDetailUrl,
                    content -> {
                        playerController.hideProgress();
                        if (content == null) {
                            onNextEpisodeNotFound();
                        } else {
                            checkRights(content);
                        }
                    },
                    throwable -> {
                        Logger.error(TAG, throwable);
                        onNextEpisodeNotFound();
                    });
    }

    /**
     * Requires the container view's context to be a PlayerActivity, because of the cast.
     */
    private void finish(Intent intent) {
        PlayerActivity activity = (PlayerActivity) getActivity();

        activity.finishWithResult(Activity.RESULT_OK, intent);
    }

    private Activity getActivity() {
        return (Activity) containerView.getContext();
    }

    /**
     * Returns the delay to the mark at the current position. For position 0 it is the first mark's
     * timestamp minus startTimestamp unless UNSET; for example, a first mark at 30 after onSeek(0)
     * gives 30. For later positions it is the current mark minus the previous mark, or minus
     * startTimestamp after a seek; for example, a next mark at 90 after a seek to 50 gives 40. A
     * position of UNSET or past the end yields UNSET.
     */
    private long getNextUpdateInSeconds(long startTimestamp) {
        if (currentChapterMarkPosition == 0) {
            long nextUpdate = chapterMarks.get(0).getTimestamp();

            if (startTimestamp != UNSET) {
                nextUpdate -= startTimestamp;
            }
            return nextUpdate;
        }

        if (currentChapterMarkPosition >= 0 && chapterMarks.size() > 1 && currentChapterMarkPosition < chapterMarks.size()) {
            final long prevTstamp = startTimestamp == UNSET ?
                    chapterMarks.get(currentChapterMarkPosition - 1).getTimestamp() :
                    startTimestamp;
            final long currTstamp = chapterMarks.get(currentChapterMarkPosition).getTimestamp();

            Logger.info(TAG, "prev: %d -> curr: %d", prevTstamp, currTstamp);

            return currTstamp - prevTstamp;
        }

        return UNSET;
    }

    /**
     * seekTimestamp is UNSET when reached from the timer and the seek position when reached from
     * onSeek; only END_CREDITS_START uses it. An out-of-range index is ignored, and types not
     * listed here, such as FILE_START or STUDIO_END, cause no action.
     */
    private void handleChapterMark(int chapterMarkIndex, long seekTimestamp) {
        Logger.debug(TAG, "handleChapterMark(%d, %d) ", chapterMarkIndex, seekTimestamp);

        if (chapterMarkIndex >= 0 && chapterMarkIndex < chapterMarks.size()) {
            VodasChapterMark chapterMark = chapterMarks.get(chapterMarkIndex);

            Logger.debug(TAG, "Handle chapterMark: " + chapterMark);

            if (chapterMark.getType() != null) {
                switch (chapterMark.getType()) {
                    case RECAP_START:
                        onIntroOrRecapStart(chapterMark, VodasChapterMarkType.RECAP_END, StringResources.binge_watching_skip_recap_button);
                        break;
                    case RECAP_END:
                    case INTRO_END:
                    case FILE_END:
                        hideImmediately();
                        break;
                    case STUDIO_START:
                        onStudioStart(chapterMark);
                        break;
                    case INTRO_START:
                        onIntroOrRecapStart(chapterMark, VodasChapterMarkType.INTRO_END, StringResources.binge_watching_skip_intro_button);
                        break;
                    case END_CREDITS_START:
                        showCreditsButtons(seekTimestamp);
                        break;
                }
            }
        }
    }

    /**
     * Receives the stream resolved by PlaybackResolver for the next episode. It flags the stream
     * so onStudioStart may auto-seek once, resets the mark position, and ends the old ATI session
     * before marking the new one as binge watching. It then hands the stream to the player
     * controller and applies Youbora options.
     */
    private void handleNewPlayerStream(PlayerStream ps) {
        playerController.hideProgress();

        // It's a stream of a new episode
        fromNextEpisode = true;
        currentChapterMarkPosition = UNSET;
        ps.setRawDuration(0);

        AtiPlayerTracker<PlayerStream> atiPlayerTracker = playerController.atiPlayerTracker;

        if (atiPlayerTracker != null) {
            atiPlayerTracker.sendStopEvent();
            atiPlayerTracker.resetStreamLoadedFlag();
            atiPlayerTracker.setBingeWatching(true);
            atiPlayerTracker.setPlayerData(ps);
        }

        playerController.setPlayerStreamWithReportedPositionReset(ps);
        YouboraOptionsFactory.applyVodasOptions(ServiceLocator.deviceHelper.getAnalyticsOptions(), ps);
    }

    /**
     * Runs the hide synchronously and drops any pending delayed hide, so the buttons are not faded
     * a second time later.
     */
    private void hideImmediately() {
        Logger.info(TAG, "hideImmediately()");

        //Remove the pending scheduled hide
        handler.removeCallbacks(hideRunnable);

        //And hide the buttons immediately
        hideRunnable.run();
    }

    /**
     * Offers a skip button only when multi-asset info exists, the matching end mark exists and the
     * span is at least buttonTimeout. For example, an intro from 60 to 75 with a timeout of 10
     * gives 15 >= 10, so the button seeks to 75; with a timeout of 20 no button is shown.
     */
    private void onIntroOrRecapStart(VodasChapterMark startChapterMark, VodasChapterMarkType endChapterMarkType, int strId) {
        final VodasMultiAssetInformation multiAssetInformation = currentAsset.getMultiAssetInformation();
        if (multiAssetInformation == null) {
            //Without multi asset info the episode and season numbers are unknown
            return;
        }
        // No skip button for the first episode of the first season
        final boolean isFirstEpisodeOfSeason = currentAsset.getContentInformation().getAssetOrdinal() == 1
                && multiAssetInformation.getSeasonNumber() == 1;

        if (!isFirstEpisodeOfSeason) {
            final VodasChapterMark chapterMarkEnd = findChapterMark(endChapterMarkType);

            if (chapterMarkEnd != null) {
                final long diffInSec = chapterMarkEnd.getTimestamp() - startChapterMark.getTimestamp();

                if (diffInSec >= buttonTimeout) {
                    showSkipButton(strId, chapterMarkEnd.getTimestamp());
                }
            }
        }
    }

    /**
     * Ends the player, flagging that no next episode exists and returning the episode that just
     * played.
     */
    private void onNextEpisodeNotFound() {
        Logger.info(TAG, "Next episode not found");

        final Intent intent = new Intent();

        intent.putExtra(EXTRA_NEXT_EPISODE_NOT_FOUND, true);
        intent.putExtra(EXTRA_EPISODE, currentAsset);

        finish(intent);
    }

    /**
     * Ends the player without the not-found flag, returning the episode that lacked a PLAY action.
     */
    private void onNoPlaybackRights(VodasAssetDetailsContent content) {
        Logger.info(TAG, "No playback rights to play next episode");

        final Intent intent = new Intent();

        intent.putExtra(EXTRA_EPISODE, content);

        finish(intent);
    }

    /**
     * Acts only on the first call after a binge-started stream, and clears the flag even when it
     * does not seek. For example, FILE_START at 2 and STUDIO_START at 8 give 6 < 10, so playback
     * jumps to the first STUDIO_END; STUDIO_START at 15 gives 13, so there is no jump.
     */
    private void onStudioStart(VodasChapterMark currentChapterMark) {
        if (!fromNextEpisode) {
            Logger.info(TAG, "onStudioStart() fromNextEpisode %b, %s", fromNextEpisode, currentChapterMark);
            return;
        }
        fromNextEpisode = false;

        boolean firstStudioStartOfAsset = currentChapterMarkPosition == 0;
        boolean seekNecessary = false;

        long lastFileStart = 0;

        if (!firstStudioStartOfAsset) {
            // Only the timer reaches this with the position in range, so a position that is not 0
            // is at least 1 and the previous mark exists.
            final VodasChapterMark lastChapterMark = chapterMarks.get(currentChapterMarkPosition - 1);

            if (lastChapterMark != null && lastChapterMark.getType() == VodasChapterMarkType.FILE_START) {
                lastFileStart = lastChapterMark.getTimestamp();
                seekNecessary = true; // Previous chapter mark was a FILE_START
            }
        } else {
            seekNecessary = true; // It's the initial STUDIO_START of an Asset, it's time to Seek to the first STUDIO_END
        }

        if (seekNecessary) {
            long studioStartDiffInSec = currentChapterMark.getTimestamp() - lastFileStart;

            if (studioStartDiffInSec < SKIP_ANIMATION_CHECK_IN_SECONDS) {
                final VodasChapterMark chapterMarkEnd = findChapterMark(VodasChapterMarkType.STUDIO_END);

                if (chapterMarkEnd != null) {
                    seekToTimestamp(chapterMarkEnd.getTimestamp());
                }
            }
        }
    }

    /**
     * Stops the current player and resolves playback for the next episode; the new stream arrives
     * in handleNewPlayerStream. playerView must already be set here.
     */
    private void playNextEpisode(VodasAssetDetailsContent content) {
        if (playerView.getPlayer() != null) {
            playerView.getPlayer().pause();
            playerView.getPlayer().stop();
        }

        Logger.debug(TAG, "Initiating next episode");

        runningTask = new PlaybackResolver(getActivity(), content,
                result -> Logger.info(TAG, "VodPlaybackInitiator result - %s", result.getStatus()))
                .setPlaybackCallback(s -> handleNewPlayerStream(s))
                .start();
    }

    /**
     * Replaces any pending chapterMarkRunnable with one delayed by getNextUpdateInSeconds, or only
     * cancels it when that returns UNSET. The delay runs on the wall clock from the moment of
     * posting.
     */
    private void scheduleChapterMarkUpdate(long startTimestamp) {
        Logger.debug(TAG, "scheduleChapterMarkUpdate(%d) " +
                        "-> triggered, chapterMarkPosition %d", startTimestamp, currentChapterMarkPosition
        );

        final long nextUpdateInSeconds = getNextUpdateInSeconds(startTimestamp);

        if (nextUpdateInSeconds == UNSET) {
            Logger.debug(TAG, "Update cancelled, startTimestamp is (%d), next processed update is UNSET", startTimestamp);
            handler.removeCallbacks(chapterMarkRunnable);

            return;
        }

        Logger.debug(TAG, "Update in %d seconds, at %d (durationFactor: %f)",
                nextUpdateInSeconds, startTimestamp + nextUpdateInSeconds, durationFactor
        );

        handler.removeCallbacks(chapterMarkRunnable);
        handler.postDelayed(chapterMarkRunnable, TimeUnit.SECONDS.toMillis(nextUpdateInSeconds));
    }

    /**
     * Restarts the auto-hide timer, so each newly shown button set gets the full buttonTimeout.
     */
    private void scheduleHide() {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, TimeUnit.SECONDS.toMillis(buttonTimeout));
    }

    /**
     * Converts a mark timestamp to player seconds, then milliseconds; the cast truncates. For
     * example, 120 with a factor of 1.2 gives 100 s, which becomes 100000 ms in window 0.
     */
    private void seekToTimestamp(long timestamp) {
        final long seekTstamp = (long) (timestamp / durationFactor);

        Logger.debug(TAG, "Seek to %d", seekTstamp);

        hideImmediately();

        if (playerView != null && playerView.getPlayer() != null) {
            playerView.getPlayer().seekTo(0, TimeUnit.SECONDS.toMillis(seekTstamp));
        }
    }

    /**
     * Fades in only if the button is not already fully visible, so a repeated show does not
     * restart the fade.
     */
    private void showButton(Button button) {
        if (button.getVisibility() != View.VISIBLE || button.getAlpha() != 1f) {
            ViewAnimations.fadeIn(button);
        }
    }

    /**
     * Starts the next-episode countdown. From a seek it is min(buttonTimeout, end minus seek),
     * where end is FILE_END or else the player duration in seconds; for example, a timeout of 10,
     * a seek to 1190 and FILE_END at 1195 give 5. From the timer it is buttonTimeout.
     */
    private void showCreditsButtons(long tstamp) {
        Logger.debug(TAG, "Show credits buttons");

        scheduleHide();

        countDown = UNSET;

        if (tstamp != UNSET) {
            final VodasChapterMark fileEndChapterMark = findChapterMark(VodasChapterMarkType.FILE_END);
            final long fileEnd = fileEndChapterMark == null ?
                    TimeUnit.MILLISECONDS.toSeconds(playerView.getPlayer().getDuration()) :
                    fileEndChapterMark.getTimestamp();

            countDown = (int) Math.min(buttonTimeout, fileEnd - tstamp);
        }

        // Covers the timer path, and also a computed remainder that happens to equal -1.
        if (countDown == UNSET) {
            countDown = buttonTimeout;
        }

        primaryButton.setText(LocalizedText.getFormattedResource(
                StringResources.binge_watching_next_episode_button,
                KeyValue.ofSingle("sec", countDown + "")
        ));
        primaryButton.setCompoundDrawablesWithIntrinsicBounds(
                DrawableIds.ic_binge_play,
                0, 0, 0
        );
        // Zeroing the count and removing the tick stops the automatic path from also fetching the
        // next episode.
        primaryButton.setOnClickListener(view -> {
            countDown = 0;
            handler.removeCallbacks(countDownRunnable);
            hideImmediately();
            findNextEpisode();
            ServiceLocator.analyticsService.trackEvent(EventHit.BINGE_WATCHING_USER);
        });
        showButton(primaryButton);
        // The first tick comes one second after the buttons show, matching the label set above.
        handler.postDelayed(countDownRunnable, COUNT_DOWN_INTERVAL);

        secondaryButton.setText(LocalizedText.getResourceText(StringResources.binge_watching_continue_watching_button));
        secondaryButton.setOnClickListener(view -> {
            // Clears every pending runnable, including chapter-mark updates, so timed marks stay
            // off until the next onSeek.
            handler.removeCallbacksAndMessages(null);
            hideImmediately();
        });
        showButton(secondaryButton);
    }

    /**
     * Turns the primary button into a skip button that seeks to the end mark, and hides the
     * secondary one. Removing the countdown stops a credits countdown from overwriting this label.
     */
    private void showSkipButton(int strId, long seekTimestamp) {
        Logger.debug(TAG, "Show skip button");

        scheduleHide();

        primaryButton.setText(LocalizedText.getResourceText(strId));

        handler.removeCallbacks(countDownRunnable);
        primaryButton.setCompoundDrawablesWithIntrinsicBounds(
                DrawableIds.ic_binge_skip,
                0, 0, 0
        );
        primaryButton.setOnClickListener(view -> seekToTimestamp(seekTimestamp));
        showButton(primaryButton);

        secondaryButton.setVisibility(View.GONE);
    }

    /**
     * Moves the button container back to its untranslated position.
     */
    public void animateDown() {
        animateTranslation(0);
    }

    /**
     * Lifts the button container by the dimension read in the constructor.
     */
    public void animateUp() {
        animateTranslation(targetYTranslation);
    }

    public void logChapterMarks() {
        StringBuilder sb = new StringBuilder("Chapter marks:\n");

        if (!AppUtils.isEmptyCollection(chapterMarks)) {
            for (VodasChapterMark chapterMark : chapterMarks) {
                sb.append(chapterMark);
                sb.append("\n");
            }
        }

        Logger.debug(TAG, sb.toString());
    }

    /**
     * Drops all timers and cancels the latest request but leaves isRunning true, so a later onSeek
     * can restart scheduling.
     */
    public void onPause() {
        Logger.debug(TAG, "onPause");
        handler.removeCallbacksAndMessages(null);
        TaskCanceller.cancelIfPossible(runningTask);
    }

    /**
     * Entry point that starts mark scheduling. For example, take marks at 30 (INTRO_START), 45
     * (INTRO_END) and 600 (END_CREDITS_START). A seek to 10 sets position 0 and waits 20 s. A seek
     * to 35 handles the intro at once, sets position 1 and waits 10 s. A seek to 700 shows the
     * credits countdown and leaves the position at 3, so nothing is scheduled.
     */
    public void onSeek(long tstamp) {
        logChapterMarks();
        Logger.debug(TAG, "onSeek(%d)", tstamp);

        handler.removeCallbacks(chapterMarkRunnable);

        handler.removeCallbacks(countDownRunnable);
        hideImmediately();

        if (AppUtils.isEmptyCollection(chapterMarks)) {
            return;
        }

        if (tstamp == 0) {
            currentChapterMarkPosition = 0;
            scheduleChapterMarkUpdate(tstamp);
        } else {
            currentChapterMarkPosition = UNSET;

            int len = chapterMarks.size();

            for (int i = 0; i < len; i++) {
                VodasChapterMark start = chapterMarks.get(i);

                int nextIndex = i + 1;
                VodasChapterMark end = null;

                if (nextIndex < len) {
                    end = chapterMarks.get(nextIndex);
                }

                // Finds the span from mark i to mark i+1 holding tstamp. The last mark is
                // open-ended, and a position before the first mark waits for that mark. If no
                // span matches, the position stays UNSET and nothing is scheduled.
                if ((end != null && AppUtils.isInRange(tstamp, start.getTimestamp(), end.getTimestamp())) ||
                        end == null && tstamp >= start.getTimestamp() ||
                        i == 0 && tstamp < start.getTimestamp()) {
                    if (IMMEDIATE_ACTIONS_ON_SEEK.contains(start.getType()) && tstamp >= start.getTimestamp()) {
                        handleChapterMark(i, tstamp);
                    }

                    // Before the first mark, that mark is next; inside a span, the mark that
                    // closes it is next.
                    currentChapterMarkPosition = i == 0 && start.getTimestamp() >= tstamp ? i : nextIndex;
                    scheduleChapterMarkUpdate(tstamp);

                    break;
                }
            }
        }
    }

    public void onStart() {
        Logger.debug(TAG, "onStart");
        isRunning = true;
    }

    /**
     * Clearing isRunning also makes any runnable posted afterwards return at once.
     */
    public void onStop() {
        Logger.debug(TAG, "onStop");
        isRunning = false;
        handler.removeCallbacksAndMessages(null);
        TaskCanceller.cancelIfPossible(runningTask);
    }

    /**
     * Replaces the marks, dropping any with a null type; the argument itself must not be null.
     * Nothing is scheduled here, so onSeek must follow to start the timers.
     */
    public void setChapterMarks(List<VodasChapterMark> chapterMarks) {
        this.chapterMarks.clear();

        for (VodasChapterMark chapterMark : chapterMarks) {
            if (chapterMark.getType() != null) {
                this.chapterMarks.add(chapterMark);
            }
        }

        logChapterMarks();
    }

    public void setCurrentAsset(VodasAssetDetailsContent currentAsset) {
        this.currentAsset = currentAsset;
    }

    /**
     * Used as a divisor in seekToTimestamp.
     */
    public void setDurationFactor(float durationFactor) {
        this.durationFactor = durationFactor;
    }

    public void setPlayerView(MagentaPlayerView playerView) {
        this.playerView = playerView;
    }
}
