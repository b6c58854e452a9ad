/*
 * Inflates the remote controller layout and creates one controller for each section: device
 * chooser, button bar, touchpad, bottom bar and player buttons. A single listener is wired into
 * all of them and into the close button. Sizing is computed once during construction from the
 * display metrics. It picks the first circle button size from a resource list that leaves at least
 * the minimum touchpad height. The square touchpad is then sized within the width and height
 * limits, and the leftover height is spread as top margins. A negative top margin proportional to
 * the button size pulls the touchpad up so it overlaps the row above.
 */
package de.meldalio.entertaintv.smartphone.components.remote;

import androidx.core.math.MathUtils;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsHolder;

import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.RawResourceIds;
import app.resources.StringResources;
import app.resources.ViewIds;

public class RemoteControllerView extends FrameLayout {

    /**
     * Fraction of the circle button size by which the touchpad overlaps upward when there is no
     * room for the large ring.
     */
    private static final float TOUCHPAD_OFFSET_MAX = 0.6F;
    /**
     * Smaller overlap, used once the large ring and its extra space fit.
     */
    private static final float TOUCHPAD_OFFSET_MIN = 0.33F;

    private DeviceChooserController deviceChooserController;
    private ButtonBarController buttonBarController;
    private TouchpadController touchpadController;
    private BottomBarController bottomBarController;
    private PlayerButtonBarController playerButtonBarController;

    /**
     * Null until setListener is called, which is why the close click checks it.
     */
    private RemoteControllerListener listener;

    public RemoteControllerView(Context context) {
        super(context);
        init();
    }

    public RemoteControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RemoteControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Calculates the size that is required to draw everything with the given circle button size
     *
     * @param res the resources
     * @param circleButtonSize the size of circle buttons
     * @return the size required
     */
    private float calculateRequiredSpace(Resources res, float circleButtonSize) {
        // Adds up all the vertical space that is not touchpad: the close button area, the top
        // inset, three button rows with two small gaps, one more button size, and the bottom bar.
        // It subtracts the part the touchpad overlaps and adds the minimum total margin.
        return res.getDimension(DimenResources.remote_controller_close_button_margin_top) +
                res.getDimension(DimenResources.size_close_button_large) +
                WindowInsetsHolder.getInstance().getTopInset() +
                3 * circleButtonSize + 2 * res.getDimension(DimenResources.remote_controller_circle_button_second_row_margin_top_small) +
                circleButtonSize +  /* Touchpad */
                res.getDimension(DimenResources.remote_controller_bottom_bar_height) -
                TOUCHPAD_OFFSET_MAX * circleButtonSize + /* Actual overlay offset for the touchpad */
                res.getDimension(DimenResources.remote_controller_min_margin_sum); /* Minimum margin space */
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(LayoutIds.remote_controller, this, true);
        deviceChooserController = new DeviceChooserController(v);
        buttonBarController = new ButtonBarController(v);
        touchpadController = new TouchpadController(v);
        bottomBarController = new BottomBarController(v);
        playerButtonBarController = new PlayerButtonBarController(v);

        View viewClose = v.findViewById(ViewIds.imageViewClose);
        viewClose.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_overlay_close));
        // Haptic feedback is given even if no listener is set yet.
        viewClose.setOnClickListener(view -> {
            AppUtils.performHaptic(view);
            if (listener != null) {
                listener.onCloseController();
            }
        });

        // Must run after the controllers exist, because it calls their setters.
        initVerticalMargins();
    }

    private void initVerticalMargins() {
        Resources res = getResources();
        float screenHeight = res.getDisplayMetrics().heightPixels;
        /* Height left for the touchpad */
        float height = res.getDisplayMetrics().heightPixels;
        // If the size array is empty, this default size stays in use and height remains the full
        // screen height.
        float circleButtonSize = res.getDimension(DimenResources.remote_controller_circle_button_size);

        int[] circleButtonSizes = res.getIntArray(RawResourceIds.remote_circle_button_sizes);
        float minTouchpadSize = res.getDimension(DimenResources.remote_controller_touchpad_min_size);

        // Sizes are tried in resource order, and the first one that leaves at least
        // minTouchpadSize wins. If none fits, the last size is kept together with its too-small
        // height, which the clamp below raises to at least 0.
        for (int s : circleButtonSizes) {
            circleButtonSize = AppUtils.dpToPx(s);
            height = screenHeight - calculateRequiredSpace(res, circleButtonSize);
            if (height >= minTouchpadSize) {
                break;
            }
        }

        buttonBarController.setCircleButtonSize(circleButtonSize);
        playerButtonBarController.setCircleButtonSize(circleButtonSize);

        View layoutTouchpad = findViewById(ViewIds.layoutTouchpad);

        // Two common spaces, one for each side of the touchpad.
        float touchpadMinMargin = res.getDimension(DimenResources.common_space) * 2;
        // Tablets use the fixed content width and phones use the screen width, minus the side
        // margins in both cases.
        float maxTouchpadSize = (AppUtils.isTablet() ? res.getDimension(DimenResources.remote_controller_content_width) : res.getDisplayMetrics().widthPixels) - touchpadMinMargin;

        float availableTouchpadSize = res.getDimension(DimenResources.remote_controller_touchpad_max_size);
        maxTouchpadSize = Math.min(maxTouchpadSize, availableTouchpadSize);

        // A negative remaining height gives a zero-sized touchpad; a large one is capped at
        // maxTouchpadSize.
        float requiredSize = MathUtils.clamp(height, 0f, maxTouchpadSize);

        ViewGroup.LayoutParams layoutParams = layoutTouchpad.getLayoutParams();
        // The touchpad is kept square, with both sides equal to requiredSize.
        layoutParams.width = layoutParams.height = (int) requiredSize;
        layoutTouchpad.setLayoutParams(layoutParams);

        /* If there is room to show the ring and everything */
        float touchpadFactor = TOUCHPAD_OFFSET_MAX;
        // Only a touchpad capped at its maximum can leave spare height, so only then is the large
        // ring applied and extra spacing considered.
        if (requiredSize >= maxTouchpadSize) {
            touchpadController.setRingWidth(res.getDimensionPixelSize(DimenResources.remote_controller_touchpad_ring_size_large));

            // The large ring needs extra height equal to 27% of the circle button size.
            float ringSpaceRequired = circleButtonSize * .27f;
            float spaceLeft = height - requiredSize - ringSpaceRequired;

            if (spaceLeft >= 0) {
                height -= ringSpaceRequired;

                float margin_s = res.getDimension(DimenResources.remote_controller_circle_button_second_row_margin_top_small);
                float margin_m = res.getDimension(DimenResources.remote_controller_circle_button_second_row_margin_top_medium);
                float margin_l = res.getDimension(DimenResources.remote_controller_circle_button_second_row_margin_top_large);

                float margin;
                float marginDimension;
                // The margins are compared as growth over the small margin, times two for the two
                // row gaps that calculateRequiredSpace already reserved at the small size.
                // Example: with spaceLeft 40, small 8, medium 16 and large 28, the large margin
                // needs 2*(28-8)=40 and fits.
                if (spaceLeft  - 2 * (margin_l - margin_s) >= 0) {
                    /* Take large margin */
                    marginDimension = 2 * (margin_l - margin_s);
                    margin = margin_l;
                } else if (spaceLeft  - 2 * (margin_m - margin_s) >= 0) {
                    /* Medium margin */
                    marginDimension = 2 * (margin_m - margin_s);
                    margin = margin_m;
                } else {
                    marginDimension = 0;
                    margin = margin_s;
                }

                // When the ring fits, the touchpad overlaps the row above by only 33% of the
                // button size.
                touchpadFactor = TOUCHPAD_OFFSET_MIN;
                // The small margin is already counted in calculateRequiredSpace, so it needs
                // neither a deduction nor a setter call.
                if (margin != margin_s) {
                    height -= marginDimension;
                    buttonBarController.setButtonMargin(margin);
                }
            } else {
                touchpadFactor = TOUCHPAD_OFFSET_MAX;
            }
        }

        // What remains after the touchpad, with the reserved minimum margin added back so that it
        // is spread as margins too.
        height -= requiredSize;
        height += res.getDimension(DimenResources.remote_controller_min_margin_sum);

        // Tablets give 24% of the remaining height to the top margin and phones 18%. For example,
        // 500 px on a phone gives 90 above the circle actions and (500-90)*0.6=246 above the
        // player bar.
        int marginTop = (int) (height * 0.24);
        if (!AppUtils.isTablet()) {
            marginTop = (int) (height * 0.18);
        }

        /* 60% of the remaining space goes above the player button bar */
        int marginTop2 = (int) ((height - marginTop) * (1 - .4));
        setTopMargin(findViewById(ViewIds.layoutCircleActions), marginTop);
        setTopMargin(findViewById(ViewIds.layoutPlayerButtonBar), marginTop2);
        // The negative margin pulls the touchpad up; a 150 px button with factor 0.6 gives -90.
        setTopMargin(layoutTouchpad, (int) -(circleButtonSize * touchpadFactor));
    }

    private void setTopMargin(View v, int margin) {
        // The cast needs the parent's layout params to be MarginLayoutParams, otherwise it throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        layoutParams.topMargin = margin;
        v.setLayoutParams(layoutParams);
    }

    /**
     * The same listener is passed to all five controllers and is kept for the close button.
     */
    public void setListener(RemoteControllerListener listener) {
        this.listener = listener;
        deviceChooserController.setListener(listener);
        buttonBarController.setListener(listener);
        touchpadController.setListener(listener);
        bottomBarController.setListener(listener);
        playerButtonBarController.setListener(listener);
    }
}
