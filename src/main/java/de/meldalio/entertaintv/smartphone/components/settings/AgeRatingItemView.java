/*
 * One step of the age rating selector: a lock icon above a label. Its lock state and text live in
 * fields, and refresh pushes both to the views after every change. A locked step shows the closed
 * lock and fades to 40% alpha, while an unlocked step shows the open lock at full alpha, both
 * animated over ANIM_DURATION milliseconds.
 */
package de.meldalio.entertaintv.smartphone.components.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class AgeRatingItemView extends ConstraintLayout
{
    /**
     * The duration is 100 ms. The container reuses it and the interpolator for its connector
     * lines.
     */
    public static final  int                  ANIM_DURATION = 100;
    public static final  Interpolator         INTERPOLATOR  = new AccelerateDecelerateInterpolator();

    private ImageView imageView;
    private String    text;
    private TextView  textView;

    private boolean   isLocked;

    public AgeRatingItemView(final Context context)
    {
        this(context, null);
    }

    public AgeRatingItemView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AgeRatingItemView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init()
    {
        LayoutInflater.from(getContext()).inflate(LayoutIds.age_rating_item_view, this, true);

        imageView = findViewById(ViewIds.imageView);
        textView = findViewById(ViewIds.textView);

        // Only in the layout editor preview does the label get placeholder text. At runtime text
        // stays null until setText is called.
        if (isInEditMode())
        {
            text = "Ab 18";
        }

        // isLocked starts out false, so a new item shows the open lock at full alpha.
        refresh();
    }

    private void refresh()
    {
        textView.setText(text);
        imageView.setImageResource(isLocked ? DrawableIds.ic_lock_closed : DrawableIds.ic_lock_open);
        // Animates the whole view's alpha, and each call starts a new animation from the current
        // alpha.
        animate().alpha(isLocked ? 0.4F : 1)
                .setInterpolator(INTERPOLATOR)
                .setDuration(ANIM_DURATION)
                .start();
    }

    public boolean isLocked()
    {
        return isLocked;
    }

    /**
     * Refreshes even when the value is unchanged, which restarts the fade animation.
     */
    public void setLocked(final boolean locked)
    {
        isLocked = locked;
        refresh();
    }

    public void setText(final String text)
    {
        this.text = text;
        refresh();
    }
}
