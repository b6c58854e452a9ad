/*
 * Shows a tutorial page as a full-screen layer inside the activity's content frame. The layer has
 * a dimmed TutorialView with a cut-out around a target view, an arrow image, a message, an
 * optional list of icon rows and a Next or Done button. Builder.showPage passes the page to show,
 * which reuses an overlay already found under the internal id, or else creates, builds and
 * attaches a new one, and then calls setUpViews. setUpViews locates the target, sets the cut-out
 * shape and defers positioning to the next global layout, where alignViews or centerViews place
 * the views and fade them in. Next fades the views out and swaps in the following page after the
 * fade, while Done fades the whole overlay out and detaches it.
 */
package de.meldalio.entertaintv.smartphone.components.tutorial;

import androidx.core.math.MathUtils;

import animation.AnimationEndListener;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import app.text.TextBuilder;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.VikiApplication;
import de.meldalio.entertaintv.smartphone.model.tutorial.TutorialPage;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DeviceFlags;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.tutorial.TutorialManager;

import java.util.ArrayList;

public class TutorialOverlay extends FrameLayout
{
    /**
     * Passed to addOptionalText after each piece of spoken text, separating the page message and
     * the list item titles in the single announced string.
     */
    private static final String ACCESSIBILITY_TEXT_DIVIDER = ", ";
    private static final int OVERLAY_FADE_DURATION = 250;
    /**
     * Also the delay changePage waits before rebuilding, so new content is set only once the old
     * views have faded.
     */
    private static final int VIEW_FADE_DURATION = 150;
    private static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

    /**
     * Replaced from the builder on every show, including reuse, and notified each time a target
     * view is found and highlighted.
     */
    private OnViewHighlightedListener onViewHighlightedListener;
    /**
     * Target of the current page, reported to TutorialManager on button click; null when no target
     * was found or the page is an image page.
     */
    private View highlightedView;
    /**
     * Content frame the overlay is attached to; assigned only when a new overlay is created, so a
     * reused overlay keeps its first parent.
     */
    private FrameLayout parent;

    private TutorialView tutorialView;
    private ImageView imageView;
    private Button button;
    private TextView textView;
    private LinearLayout listLayout;
    /**
     * Page changes are posted here with the overlay as token so changePage can cancel one still
     * pending.
     */
    private final Handler animationHandler = VikiApplication.getMainHandler();
    /**
     * Rebuilt for every page in setUpViews and announced once set-up has collected all its text.
     */
    private TextBuilder accessibilityText = new TextBuilder();

    /**
     * Collects the activity, optional listener and page; showPage stores the page and displays it
     * at once, so the listener must be set before calling it.
     */
    public static class Builder
    {
        Activity activity;
        TutorialPage tutorialPage;
        OnViewHighlightedListener onViewHighlightedListener;

        public Builder(Activity activity)
        {
            this.activity = activity;
        }

        private void show()
        {
            TutorialOverlay.show(this);
        }

        public Builder onViewHighlightedListener(OnViewHighlightedListener onViewHighlightedListener)
        {
            this.onViewHighlightedListener = onViewHighlightedListener;
            return this;
        }

        public void showPage(TutorialPage tutorialPage)
        {
            this.tutorialPage = tutorialPage;
            show();
        }
    }

    /**
     * Called from setUpViews with the found target and the page; not called for image pages or
     * when no target is found.
     */
    public interface OnViewHighlightedListener
    {
        void onViewHighlighted(View view, TutorialPage page);
    }

    /**
     * True when show found an overlay already attached in the activity; then addViews, attaching
     * and the fade-in are skipped and only the page content is replaced.
     */
    private boolean isReused;

    public TutorialOverlay(Context context)
    {
        super(context);
    }

    /**
     * Inflates one row using listLayout only for inflation, sets title and icon, adds the title to
     * the spoken text and appends the row; an empty icon name clears the image so a reused
     * drawable can't show.
     */
    private void addListItemView(TutorialPage.ListItem listItem)
    {
        View layout = LayoutInflater.from(getContext()).inflate(LayoutIds.tutorial_list_item, listLayout, false);
        TextView textView = layout.findViewById(ViewIds.textView);
        ImageView imageView = layout.findViewById(ViewIds.imageView);
        textView.setText(listItem.getTitle());
        appendAccessibilityText(listItem.getTitle());

        if (!TextUtils.isEmpty(listItem.getIconName()))
        {
            imageView.setImageDrawable(AppUtils.getDrawableByName(listItem.getIconName()));
        }
        else
        {
            imageView.setImageDrawable(null);
        }

        listLayout.addView(layout, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A null or empty item list adds nothing; otherwise rows are added in list order, top to
     * bottom in the vertical list layout.
     */
    private void addListItems(TutorialPage tutorialPage)
    {
        if (AppUtils.isEmptyCollection(tutorialPage.getListItems()))
        {
            return;
        }

        for (TutorialPage.ListItem listItem : tutorialPage.getListItems())
        {
            addListItemView(listItem);
        }
    }

    /**
     * Builds the children for a new overlay and needs parent set first, because widths may be
     * derived from its width. Children are added in z-order, the dim layer first so arrow, button,
     * text and list draw over it.
     */
    private void addViews()
    {
        removeAllViews();
        tutorialView = new TutorialView(getContext());
        imageView = new ImageView(getContext());
        button = new Button(new ContextThemeWrapper(getContext(), StyleIds.Tutorial_Button));
        textView = new TextView(new ContextThemeWrapper(getContext(), StyleIds.Tutorial_Text));
        listLayout = new LinearLayout(getContext());

        tutorialView.setId(ViewIds.tutorialView);
        imageView.setId(ViewIds.imageViewTutorial);
        button.setId(ViewIds.buttonTutorial);
        textView.setId(ViewIds.textViewTutorial);
        button.setBackgroundResource(DrawableIds.selector_tutorial_button);

        // Children start invisible; animateViews fades them in after they have been placed.
        hideViews();

        Resources r = getResources();
        int buttonWidth = r.getDimensionPixelSize(DimenResources.tutorial_button_width);
        int marginHorizontal = r.getDimensionPixelSize(DimenResources.tutorial_margin_horizontal);
        // A width dimension of -1 means span the parent minus the margin on each side, e.g. parent
        // width 1080 and margin 48 give 984.
        if (buttonWidth == -1)
        {
            buttonWidth = parent.getWidth() - (marginHorizontal * 2);
        }

        int textWidth = r.getDimensionPixelSize(DimenResources.tutorial_text_width);
        if (textWidth == -1)
        {
            textWidth = parent.getWidth() - (marginHorizontal * 2);
        }

        addView(tutorialView, new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(imageView, new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(button, new LayoutParams(buttonWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(textWidth, FrameLayout.LayoutParams.WRAP_CONTENT));

        final LayoutParams params = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // On phones gravity centres the list; on tablets alignViews sets its x under the button
        // instead.
        if (!AppUtils.isTablet())
        {
            params.gravity = Gravity.CENTER_HORIZONTAL;
        }
        addView(listLayout, params);
    }

    /**
     * Places arrow, text, list and button around the target bounds, given in parent coordinates,
     * once sizes are known. The target's quadrant picks the arrow's side and tilt and whether the
     * block goes below or above it; e.g. parent 1080×1920 and target at (100, 300) is left-top, so
     * the arrow tilts 11°, isn't mirrored and starts at the target's right edge.
     */
    private void alignViews(final FrameLayout parentLayout,
                            final TutorialPage tutorialPage,
                            final float targetX,
                            final float targetY,
                            final float targetWidth,
                            final float targetHeight)
    {
        final Drawable drawable = imageView.getDrawable();
        float parentWidth = parentLayout.getWidth();
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        float buttonMarginVertical = getResources().getDimension(DimenResources.tutorial_button_margin_vertical);
        float marginHorizontal = getResources().getDimension(DimenResources.tutorial_margin_horizontal);
        float offsetY = 0;

        // Rectangles get a 20 dp gap between target and arrow; circles have none.
        if (tutorialPage.getType() == TutorialPage.Type.RECTANGLE
            || tutorialPage.getType() == TutorialPage.Type.LIST_RECTANGLE)
        {
            offsetY = AppUtils.dpToPx(20);
        }

        float rightX = targetX + targetWidth;
        float bottomY = targetY + targetHeight;
        float listHeight = listLayout.getHeight();

        // A target as wide as the parent leaves no free side, so the arrow is centred horizontally
        // instead.
        boolean shouldHandleAsFullWidth = tutorialPage.shouldHandleAsFullWidth()
                                          || targetWidth >= parentWidth;
        boolean leftSide = targetX < (parentWidth / 2f);
        boolean topSide = targetY < (parentLayout.getHeight() / 2f);
        boolean leftTopSide = leftSide && topSide;
        boolean rightBottomSide = !leftSide && !topSide;

        // The arrow points at the highlighted view from the side facing the screen centre
        if (shouldHandleAsFullWidth)
        {
            imageView.setRotation(36);
            imageView.setX((parentWidth - drawableWidth) / 2);
            // Mirrored for lower-half targets; with the vertical flip set further down for them,
            // this amounts to turning the arrow by 180°.
            imageView.setScaleX(topSide ? 1 : -1);
        }
        else
        {
            // Left-top and right-bottom tilt +11°, the other two quadrants -11°; on the right side
            // the mirrored arrow sits left of the target, ending at its left edge.
            imageView.setRotation(leftTopSide || rightBottomSide ? 11 : -11);
            imageView.setScaleX(leftSide ? 1 : -1);
            imageView.setX(leftSide ? rightX : targetX - drawableWidth);
        }

        // Integer.MAX_VALUE marks no override; any other value replaces the computed tilt.
        if (tutorialPage.getIconRotation() != Integer.MAX_VALUE)
        {
            imageView.setRotation(tutorialPage.getIconRotation());
        }

        // Upper-half target: stack downward from the target's bottom as arrow, text, optional
        // list, button. Lower half: stack upward from its top as arrow, button, optional list,
        // text, so the button stays nearest the arrow.
        if (topSide)
        {
            imageView.setScaleY(1);
            imageView.setY(bottomY + offsetY);
            textView.setY(imageView.getY() + drawableHeight + buttonMarginVertical);
            // With a list, each gap around it is half a margin, so text to button apart from the
            // list height still spans one margin.
            if (listHeight > 0)
            {
                listLayout.setY(textView.getY() + textView.getHeight() + buttonMarginVertical / 2);
                button.setY(listLayout.getY() + listHeight + buttonMarginVertical / 2);
            }
            else
            {
                button.setY(textView.getY() + textView.getHeight() + buttonMarginVertical);
            }
        }
        else
        {
            // The arrow is flipped vertically and sits above the target, its bottom edge offsetY
            // from the target's top.
            imageView.setScaleY(-1);
            imageView.setY(targetY - offsetY - drawableHeight);
            button.setY(imageView.getY() - button.getMeasuredHeight() - buttonMarginVertical);
            if (listHeight > 0)
            {
                listLayout.setY(button.getY() - listHeight - buttonMarginVertical / 2);
                textView.setY(listLayout.getY() - textView.getHeight() - buttonMarginVertical / 2);
            }
            else
            {
                textView.setY(button.getY() - textView.getHeight() - buttonMarginVertical);
            }
        }

        // On tablets button and text start half a button width left of the arrow, clamped to the
        // side margins; e.g. arrow x 500, button 400 wide, margin 32 and parent 1080 give
        // clamp(300, 32, 648) = 300, and the list is centred on the button at 300 + 200 -
        // listWidth / 2.
        if (AppUtils.isTablet())
        {
            float buttonExpectedX = MathUtils.clamp(imageView.getX() - button.getWidth() / 2f, marginHorizontal, parentWidth - marginHorizontal - button.getWidth());
            button.setX(buttonExpectedX);
            textView.setX(buttonExpectedX);
            if (listHeight > 0)
            {
                listLayout.setX((buttonExpectedX + (buttonExpectedX + button.getWidth()) - listLayout.getWidth()) / 2);
            }
        }
        else
        {
            // On phones button and text are centred in the parent whatever the arrow's position.
            float buttonExpectedX = (parentWidth - button.getWidth()) / 2;
            float textViewExpectedX = (parentWidth - textView.getWidth()) / 2;
            button.setX(buttonExpectedX);
            textView.setX(textViewExpectedX);
        }

        // Enabled only once positioned; setUpViews disables the button so it can't be clicked on a
        // half-placed page.
        button.setEnabled(true);
    }

    /**
     * Placement must wait until the new text, list and image are laid out, so it runs once on the
     * next global layout; the listener removes itself so later layouts don't reposition or fade
     * again.
     */
    private void alignViewsOnLayout(final FrameLayout parentLayout, final TutorialPage tutorialPage, final float targetX, final float targetY, final float targetWidth, final float targetHeight)
    {
        requestLayout();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                alignViews(parentLayout, tutorialPage, targetX, targetY, targetWidth, targetHeight);
                animateViews(true);
            }
        });
    }

    private void animateIn()
    {
        animate().alpha(1f).setDuration(OVERLAY_FADE_DURATION).setInterpolator(INTERPOLATOR).start();
    }

    /**
     * Fades the whole overlay to transparent and detaches it from parent when the fade ends; until
     * then it stays attached and clickable.
     */
    private void animateOut()
    {
        DeviceFlags.onOverlayHiding(this);
        animate().alpha(0f).setDuration(OVERLAY_FADE_DURATION).setInterpolator(INTERPOLATOR).setListener(new AnimationEndListener()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                parent.removeView(TutorialOverlay.this);
            }
        }).start();
    }

    /**
     * Fades text, arrow and button to 1 or 0 and has the dim layer fade the cut-out in the same
     * direction.
     */
    private void animateViews(final boolean show)
    {
        float value = show ? 1f : 0f;

        textView.animate().alpha(value).setDuration(VIEW_FADE_DURATION).setInterpolator(INTERPOLATOR).start();
        imageView.animate().alpha(value).setDuration(VIEW_FADE_DURATION).setInterpolator(INTERPOLATOR).start();
        button.animate().alpha(value).setDuration(VIEW_FADE_DURATION).setInterpolator(INTERPOLATOR).start();

        if (show)
        {
            tutorialView.showIntersect();
        }
        else
        {
            tutorialView.hideIntersect();
        }
    }

    private void appendAccessibilityText(String text)
    {
        accessibilityText.addText(text).addOptionalText(ACCESSIBILITY_TEXT_DIVIDER);
    }

    /**
     * Used when no target is shown: resets arrow transforms left by an earlier page and stacks
     * image, text and button around the vertical middle, each centred horizontally. The text top
     * is where a button would be centred, e.g. parent height 1920 and button height 120 give y
     * 900.
     */
    private void centerViews()
    {
        float buttonMarginVertical = getResources().getDimension(DimenResources.tutorial_button_margin_vertical);

        imageView.setRotation(0);
        imageView.setScaleY(1);
        imageView.setScaleX(1);
        textView.setY((parent.getHeight() - button.getHeight()) / 2f);
        button.setY(textView.getY() + textView.getHeight() + buttonMarginVertical);
        imageView.setY(textView.getY() - imageView.getHeight() - buttonMarginVertical);
        imageView.setX((parent.getWidth() - imageView.getWidth()) / 2f);
        float buttonExpectedX = (parent.getWidth() - button.getWidth()) / 2f;
        float textViewExpectedX = (parent.getWidth() - textView.getWidth()) / 2f;
        button.setX(buttonExpectedX);
        textView.setX(textViewExpectedX);
        button.setEnabled(true);
    }

    /**
     * Same one-shot layout wait as alignViewsOnLayout, then centres and fades in.
     */
    private void centerViewsOnLayout()
    {
        requestLayout();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                centerViews();
                animateViews(true);
            }
        });
    }

    /**
     * Runs on Next: disables the button against repeat clicks, fades the current views out and
     * rebuilds with the next page after the fade.
     */
    private void changePage(final TutorialPage tutorialPage)
    {
        button.setEnabled(false);

        animateViews(false);
        // This clears only callbacks posted here with this overlay as token, dropping a page change
        // still waiting to run.
        animationHandler.removeCallbacksAndMessages(this);
        // The delay equals the view fade, so set-up starts once the old views are hidden.
        animationHandler.postAtTime(() -> setUpViews(tutorialPage), this, SystemClock.uptimeMillis() + VIEW_FADE_DURATION);
    }

    /**
     * An overlay already under the internal id is marked reused and returned, so repeated show
     * calls replace the page instead of stacking another overlay.
     */
    private static TutorialOverlay createOverlay(Activity activity)
    {
        View internalView = AppUtils.getContentFrameLayout(activity).findViewById(ViewIds.tutorialOverlayInternal);
        if (internalView instanceof TutorialOverlay)
        {
            TutorialOverlay overlay = (TutorialOverlay) internalView;
            overlay.isReused = true;
            return overlay;
        }
        else
        {
            return new TutorialOverlay(activity);
        }
    }

    /**
     * A view id of -1 means none is set; then the first view whose content description matches the
     * page's is used. Neither set, or no match, gives null, which setUpViews handles as a page
     * without target.
     */
    private View findView(TutorialPage tutorialPage, FrameLayout parentLayout)
    {
        View targetView = null;

        if (tutorialPage.getViewId() != -1)
        {
            targetView = parentLayout.findViewById(tutorialPage.getViewId());
        }
        else if (!TextUtils.isEmpty(tutorialPage.getContentDescription()))
        {
            ArrayList<View> views = new ArrayList<>();
            parentLayout.findViewsWithText(views, tutorialPage.getContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

            if (!AppUtils.isEmptyCollection(views))
            {
                targetView = views.get(0);
            }
        }

        return targetView;
    }

    /**
     * Returns the overlay attached to the activity's content frame, or null when the activity
     * isn't alive or none is shown.
     */
    public static TutorialOverlay getInstance(Activity activity)
    {
        if (AppUtils.isActivityAlive(activity))
        {
            View instance = AppUtils.getContentFrameLayout(activity).findViewById(ViewIds.tutorialOverlayInternal);
            if (instance instanceof TutorialOverlay)
            {
                return (TutorialOverlay) instance;
            }
        }

        return null;
    }

    /**
     * Hides every child and the cut-out so a page isn't seen while it is being rebuilt.
     */
    private void hideViews()
    {
        textView.setAlpha(0f);
        imageView.setAlpha(0f);
        button.setAlpha(0f);
        tutorialView.setIntersectAlpha(0);
    }

    /**
     * Clears the cut-out shape so the whole screen stays dimmed, then centres the views after
     * layout.
     */
    private void setUpForImage(int resId)
    {
        imageView.setImageResource(resId);
        tutorialView.setShape(null);
        centerViewsOnLayout();
    }

    /**
     * Resets per-page state, fills list, message and button, then either highlights the target or
     * centres the views. The button stays disabled until the deferred layout step places
     * everything.
     */
    private void setUpViews(final TutorialPage tutorialPage)
    {
        hideViews();
        highlightedView = null;
        accessibilityText = new TextBuilder();
        View targetView;
        listLayout.removeAllViews();
        listLayout.setOrientation(LinearLayout.VERTICAL);

        // Only list types get rows; the layout is cleared above for every page so rows from an
        // earlier page don't remain.
        if (tutorialPage.getType() == TutorialPage.Type.LIST_CIRCLE || tutorialPage.getType() == TutorialPage.Type.LIST_RECTANGLE)
        {
            addListItems(tutorialPage);
        }

        textView.setText(tutorialPage.getMessage());
        textView.setGravity(Gravity.CENTER);
        appendAccessibilityText(tutorialPage.getMessage());

        // The last page gets Done, which reports completion and closes the overlay; other pages
        // get Next, which reports and advances.
        if (tutorialPage.getNextPage() == null)
        {
            button.setText(LocalizedText.getResourceText(StringResources.firsttime_usage_tutorial_button_done));
            button.setOnClickListener((view) -> {
                // Reports highlightedView. On pages where no target was found it is null.
                TutorialManager.getInstance().onPageCompleted((Activity)getContext(), tutorialPage, highlightedView);
                animateOut();
            });
        }
        else
        {
            button.setText(LocalizedText.getResourceText(StringResources.firsttime_usage_tutorial_button_next));
            button.setOnClickListener((view) -> {
                TutorialManager.getInstance().onPageCompleted((Activity)getContext(), tutorialPage, highlightedView);
                changePage(tutorialPage.getNextPage());
            });
        }

        button.setEnabled(false);

        if (tutorialPage.getType() != TutorialPage.Type.IMAGE)
        {
            // Image id 0 means none given and falls back to the default arrow.
            imageView.setImageResource(tutorialPage.getImageResId() != 0 ? tutorialPage.getImageResId() : DrawableIds.ic_tutorial_arrow);
            // A page-supplied custom view takes precedence over lookup by id or content
            // description.
            targetView = tutorialPage.getCustomView() == null ? findView(tutorialPage, parent) : tutorialPage.getCustomView();

            if (targetView != null)
            {
                int[] location = new int[2];
                int[] parentLocation = new int[2];
                // Window coordinates, made relative to the content frame that holds the overlay.
                targetView.getLocationInWindow(location);
                parent.getLocationInWindow(parentLocation);

                // E.g. target at window (120, 400) and content frame at (0, 96) give (120, 304).
                float targetViewX = location[0] - parentLocation[0];
                float targetViewY = location[1] - parentLocation[1];
                float targetViewWidth = targetView.getWidth();
                float targetViewHeight = targetView.getHeight();
                TutorialShape shape;

                if ((tutorialPage.getType() == TutorialPage.Type.CIRCLE) || (tutorialPage.getType() == TutorialPage.Type.LIST_CIRCLE))
                {
                    // E.g. a 200×100 target at (50, 60) gives a circle centred at (150, 110) with
                    // radius 100, enclosing the longer side.
                    float diameter = Math.max(targetViewWidth, targetViewHeight);
                    float circleCenterX = targetViewX + targetViewWidth / 2;
                    float circleCenterY = targetViewY + targetViewHeight / 2;
                    float radius = diameter / 2f;

                    // A non-zero override replaces the radius and keeps the same centre.
                    if (tutorialPage.getRadiusOverride() != 0)
                    {
                        radius = tutorialPage.getRadiusOverride();
                        diameter = radius * 2;
                    }

                    // Align the other views to the circle's bounding square
                    targetViewX = circleCenterX - radius;
                    targetViewY = circleCenterY - radius;
                    shape = new TutorialShape.Circle(circleCenterX, circleCenterY, radius);

                    targetViewWidth = diameter;
                    targetViewHeight = diameter;
                }
                else
                {
                    // Insets are added to each edge as given, so enlarging needs negative left/top
                    // and positive right/bottom; only the cut-out changes, while alignment below
                    // uses the uninset bounds.
                    RectF rectangleInset = tutorialPage.getRectangleInset();
                    float left = targetViewX;
                    float top = targetViewY;
                    float right = left + targetViewWidth;
                    float bottom = top + targetViewHeight;

                    if (rectangleInset != null)
                    {
                        left += rectangleInset.left;
                        top += rectangleInset.top;

                        right += rectangleInset.right;
                        bottom += rectangleInset.bottom;
                    }

                    shape = new TutorialShape.Rectangle(left, top, right, bottom);
                }

                tutorialView.setShape(shape);
                alignViewsOnLayout(parent, tutorialPage, targetViewX, targetViewY, targetViewWidth, targetViewHeight);
                // Stays null for image pages and for pages whose target wasn't found.
                highlightedView = targetView;

                OnViewHighlightedListener onViewHighlightedListener = this.onViewHighlightedListener;
                if (onViewHighlightedListener != null)
                {
                    onViewHighlightedListener.onViewHighlighted(targetView, tutorialPage);
                }
            }
            else
            {
                // No target found: centred layout with no cut-out, showing image resource 0.
                setUpForImage(0);
            }
        }
        else
        {
            setUpForImage(tutorialPage.getImageResId());
        }

        announceForAccessibility(accessibilityText.toString());

        DeviceFlags.onOverlayShown(this);
    }

    /**
     * Returns null when the activity isn't alive. A new overlay gets parent, id and children and
     * is attached before setUpViews, which reads them; a reused one keeps all three.
     */
    private static TutorialOverlay show(Builder builder)
    {
        if (!AppUtils.isActivityAlive(builder.activity))
        {
            return null;
        }
        final FrameLayout parent = AppUtils.getContentFrameLayout(builder.activity);
        final TutorialOverlay overlay = createOverlay(builder.activity);

        if (!overlay.isReused)
        {
            overlay.parent = parent;
            overlay.setId(ViewIds.tutorialOverlayInternal);
            overlay.addViews();
            overlay.setClickable(true);
            parent.addView(overlay, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }

        // Assigned on each show, so a reused overlay takes the new builder's listener, or null.
        overlay.onViewHighlightedListener = builder.onViewHighlightedListener;
        overlay.setUpViews(builder.tutorialPage);

        if (!overlay.isReused)
        {
            // Only a new overlay fades in, from transparent after its first layout; a reused one
            // stays visible while its content changes.
            overlay.setAlpha(0f);
            overlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    overlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    overlay.animateIn();
                }
            });
        }

        return overlay;
    }
}
