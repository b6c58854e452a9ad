/*
 * Link span that turns off the underline and also tells an optional listener when the link is
 * clicked.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class NoUnderlineUrlSpan extends URLSpan
{
    LinkClickListener listener;

    public NoUnderlineUrlSpan(String url, LinkClickListener listener)
    {
        super(url);
        this.listener = listener;
    }

    @Override
    public void onClick(View view)
    {
        // The default URLSpan click runs first and the listener is notified after it.
        super.onClick(view);
        if (listener != null)
        {
            listener.onSpanClicked(this);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        super.updateDrawState(ds);
        // Applied after super, so the link colour from the default span is kept while its
        // underline is cleared.
        ds.setUnderlineText(false);
    }

    public interface LinkClickListener
    {
        public void onSpanClicked(URLSpan span);
    }
}
