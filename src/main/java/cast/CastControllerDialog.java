/*
 * Customises the androidx media route controller dialog. After the base class builds its views,
 * onCreate restyles the title, the subtitle, three dialog buttons, the volume slider and its icon.
 * It also dims the playback controls of live streams that can neither pause nor time-shift.
 * onCreateMediaControlView supplies a 16:9 cover image whose height comes from the dialog's fixed
 * width, and loadCoverArt fills it from the cast session's image URI. A MediaControllerCompat
 * callback reloads the cover when metadata changes; setMediaSession moves its registration on
 * create and attach, clears it on detach, and the created and attached flags stop it firing
 * outside that span.
 */
package cast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.mediarouter.media.MediaRouter;

import androidx.mediarouter.R;

import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.utils.ImageLoader;

import java.lang.reflect.Field;

public class CastControllerDialog extends androidx.mediarouter.app.MediaRouteControllerDialog {

    /**
     * Reports live state and whether pause and time shift are available. It is refreshed in
     * onCreate before updateControlState reads it.
     */
    private final CastPlaybackTracker playbackHelper;
    private final MediaRouter mediaRouter;
    /**
     * At most one controller carries the callback at a time, because setMediaSession unregisters
     * the previous one before creating another.
     */
    private MediaControllerCompat mediaController;
    private ImageView coverView;
    /**
     * URL of the cover currently shown, so a metadata change that keeps the same image does not
     * reload it.
     */
    private String coverUrl;
    /**
     * Together with attached, gates the metadata callback so the cover is reloaded only after
     * onCreate and while the dialog is attached to a window.
     */
    private boolean created;
    private boolean attached;
    private final MediaControllerCompat.Callback callback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (coverView != null && created && attached) {
                loadCoverArt();
            }
        }
    };

    public CastControllerDialog(Context context) {
        this(context, 0);
    }

    public CastControllerDialog(Context context, int theme) {
        super(context, theme);
        playbackHelper = new CastPlaybackTracker(context);
        mediaRouter = MediaRouter.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before updateControlState at the end of this method, which reads the refreshed
        // live and availability state.
        playbackHelper.refreshMediaState();
        created = true;
        // The callback is registered here and again in onAttachedToWindow. The second call
        // replaces the first controller rather than adding a second registration.
        setMediaSession(MediaRouter.getInstance(getContext()).getMediaSessionToken());

        applyDialogBackground(findViewById(R.id.mr_dialog_area));

        TextView mediaTitle = findViewById(R.id.mr_control_title);
        styleTitle(mediaTitle);

        TextView mediaSubtitle = findViewById(R.id.mr_control_subtitle);
        styleSubtitle(mediaSubtitle);

        Button stopCastButton = findViewById(android.R.id.button1);
        Button closeButton = findViewById(android.R.id.button2);
        Button playPauseButton = findViewById(android.R.id.button3);

        styleButton(stopCastButton);
        styleButton(closeButton);
        styleButton(playPauseButton);

        SeekBar volumeSlider = findViewById(R.id.mr_volume_slider);
        tintVolumeSlider(volumeSlider);

        LinearLayout volumeLayout = findViewById(R.id.mr_volume_control);
        setVolumeIcon(volumeLayout);

        View playbackControls = findViewById(R.id.mr_control_playback_ctrl);
        updateControlState(playbackControls);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        MediaSessionCompat.Token sessionToken = mediaRouter.getMediaSessionToken();
        setMediaSession(sessionToken);
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters before the attached flag is cleared and before the base class detaches, so
        // no metadata callback reaches the cover afterwards.
        setMediaSession(null);
        attached = false;
        super.onDetachedFromWindow();
    }

    private void setMediaSession(MediaSessionCompat.Token sessionToken) {
        if (mediaController != null) {
            mediaController.unregisterCallback(callback);
            mediaController = null;
        }
        if (sessionToken != null) {
            mediaController = new MediaControllerCompat(getContext(), sessionToken);
            mediaController.registerCallback(callback);
        }
    }

    /**
     * Returns 0 while the dialog has no window; otherwise it returns the fixed dialog width minus
     * the decor view's left and right padding.
     */
    private int getContentWidth() {
        View v;
        int paddingSides;
        Window window = getWindow();
        if (window == null) {
            return 0;
        }

        v = window.getDecorView();
        paddingSides = v.getPaddingLeft() + v.getPaddingRight();
        return getFixedDialogWidth(getContext()) - paddingSides;
    }

    @SuppressLint("PrivateResource")
    private static int getFixedDialogWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Portrait means the screen is narrower than it is tall; it selects the minor fixed width,
        // and landscape or square selects the major one.
        boolean portrait = dm.widthPixels < dm.heightPixels;
        int width = portrait ? R.dimen.mr_dialog_fixed_width_minor : DimenResources.mr_dialog_fixed_width_major;

        TypedValue value = new TypedValue();
        // Resolves references, so the type checked below describes the final value.
        context.getResources().getValue(width, value, true);
        float widthPercent = 0;
        // A dimension resolves to pixels, and a fraction is taken of the screen width: 80% on a
        // 1080-pixel-wide screen gives 864. Any other type yields WRAP_CONTENT.
        if (value.type == TypedValue.TYPE_DIMENSION) {
            widthPercent = value.getDimension(dm);
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            widthPercent = value.getFraction(dm.widthPixels, dm.widthPixels);
        } else {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return (int) widthPercent;
    }

    // 16:9 cover image
    private int getCoverHeight() {
        // 1.7777778 is 16/9, so a content width of 320 pixels gives a cover height of 180.
        return (int) (getContentWidth() / 1.7777778f);
    }

    private void applyDialogBackground(View contentView) {
        if (contentView == null) return;
        contentView.setBackgroundResource(ColorIds.dialog_background);
    }

    private void styleSubtitle(TextView titleView) {
        if (titleView == null) return;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(ContextCompat.getColor(getContext(), ColorIds.primaryTextSecondary));
    }

    private void styleTitle(TextView titleView) {
        if (titleView == null) return;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void styleButton(Button button) {
        if (button == null) return;
        button.setTextColor(ContextCompat.getColor(getContext(), ColorIds.cast_dialog_button_color));
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * Only live streams are changed. Without pause or time shift, the controls are disabled and
     * dimmed to 40% opacity; other streams keep their current state.
     */
    private void updateControlState(View controlView) {
        if (playbackHelper.isLive()) {
            boolean enabled = playbackHelper.isPauseAvailable() || playbackHelper.isTimeShiftAvailable();
            controlView.setAlpha(enabled ? 1.0f : 0.4f);
            controlView.setEnabled(enabled);
        }
    }

    // The slider's colour field is not publicly settable, so it is set via reflection
    private void tintVolumeSlider(SeekBar slider) {
        // Any failure, such as the class or field not being found, is swallowed and the slider
        // keeps its default colour. The accessible flag is reset after the write.
        try {
            Class<?> sliderClass = Class.forName("androidx.mediarouter.app.MediaRouteVolumeSlider");
            Field colorField = sliderClass.getDeclaredField("mColor");
            colorField.setAccessible(true);
            colorField.set(slider, ContextCompat.getColor(getContext(), ColorIds.accentDarker));
            colorField.setAccessible(false);
        } catch (Exception ignored) {
        }
    }

    private void setVolumeIcon(LinearLayout l) {
        // Treats the first child of the volume row as its icon and replaces it only when that
        // child is an ImageView.
        if (l == null || l.getChildCount() == 0) return;
        View view = l.getChildAt(0);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(DrawableIds.ic_volume);
        }
    }

    @Override
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        // The cover view is created only here, so the metadata callback finds it null until the
        // base dialog asks for its media control view.
        coverView = new ImageView(getContext());
        coverView.setId(ViewIds.imageViewCover);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            getCoverHeight()
        );
        coverView.setLayoutParams(params);
        loadCoverArt();
        return coverView;
    }

    /**
     * Three cases: a new non-null URI is remembered, the view is shown, and the image is loaded
     * through ImageLoader. The same URI as before changes nothing. A null URI clears the
     * remembered URL and hides the view so it takes no space.
     */
    private void loadCoverArt() {
        Uri uri = CastUtils.getCastImageUri(CastUtils.getRemoteMediaClient(getContext()));
        if (uri != null && !uri.toString().equals(coverUrl)) {
            coverUrl = uri.toString();
            coverView.setVisibility(View.VISIBLE);
            ImageLoader.load(uri).into(coverView);
        } else if (uri == null) {
            coverUrl = null;
            coverView.setVisibility(View.GONE);
        }
    }

}
