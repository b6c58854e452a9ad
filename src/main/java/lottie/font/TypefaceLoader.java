/*
 * Loads typefaces by font family from the fonts folder of the app's assets and derives styled
 * variants, caching both. getTypeface first checks the styled cache under a single reused key; on
 * a miss, loadTypeface returns the cached base typeface or creates it from fonts/<family>.ttf,
 * then applyStyle turns the style name into a Typeface style and the result is stored. The assets
 * come from the context of the callback when it is a View.
 */
package lottie.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import com.airbnb.lottie.utils.Logger;

import com.airbnb.lottie.model.MutablePair;

public class TypefaceLoader {
    private final MutablePair<String> key = new MutablePair<>();
    private final Map<MutablePair<String>, Typeface> styledTypefaces = new HashMap<>();
    private final Map<String, Typeface> fontCache = new HashMap<>();
    private final AssetManager assets;
    private String extension = ".ttf";

    public TypefaceLoader(Drawable.Callback callback, com.airbnb.lottie.FontAssetDelegate delegate) {
        if (!(callback instanceof View)) {
            Logger.warning("LottieDrawable must be inside of a view for images to work.");
            assets = null;
        } else {
            assets = ((View) callback).getContext().getAssets();
        }
    }

    public void setDelegate(com.airbnb.lottie.FontAssetDelegate assetDelegate) {
        /*
            Do nothing!
         */
    }

    private Typeface loadTypeface(String fontFamily) {
        Typeface typeface = fontCache.get(fontFamily);
        if (typeface != null) {
            return typeface;
        }
        String path = "fonts/" + fontFamily + extension;
        typeface = Typeface.createFromAsset(assets, path);
        fontCache.put(fontFamily, typeface);
        return typeface;
    }

    private Typeface applyStyle(Typeface tf, String style) {
        // Matching is by substring, so a style named Bold Italic gives BOLD_ITALIC and any style
        // without either word gives NORMAL.
        boolean isItalic = style.contains("Italic");
        boolean isBold = style.contains("Bold");
        int newStyle = Typeface.NORMAL;
        if (isItalic && isBold) {
            newStyle = Typeface.BOLD_ITALIC;
        }
        else if (isItalic) {
            newStyle = Typeface.ITALIC;
        }
        else if (isBold) {
            newStyle = Typeface.BOLD;
        }
        // A typeface already in the wanted style is returned as is, avoiding a new
        // Typeface.create.
        if (tf.getStyle() == newStyle) {
            return tf;
        }
        return Typeface.create(tf, newStyle);
    }

    public Typeface getTypeface(String fontFamily, String style) {
        key.set(fontFamily, style);
        Typeface tf = styledTypefaces.get(key);
        if (tf != null) {
            return tf;
        }
        Typeface typeface = applyStyle(loadTypeface(fontFamily), style);

        styledTypefaces.put(key, typeface);

        return typeface;
    }
}
