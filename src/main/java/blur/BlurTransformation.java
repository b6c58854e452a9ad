/*
 * Blurs images as a Picasso transformation. The source is drawn with filtering onto a bitmap
 * shrunk by the sampling factor, then blurred with RenderScript, or with FastBlur if RenderScript
 * fails at runtime. The source bitmap is recycled and the smaller blurred bitmap is returned. key
 * includes both settings, so Picasso caches each radius and sampling combination separately.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.RSRuntimeException;

import com.squareup.picasso.Transformation;

import jp.wasabeef.picasso.transformations.internal.FastBlur;
import jp.wasabeef.picasso.transformations.internal.RSBlur;

public class BlurTransformation implements Transformation {
    /**
     * Keeps the application context obtained from the passed context, not the passed context
     * itself.
     */
    private final Context context;
    private final int radius;
    private final int sampling;

    /**
     * Uses a sampling of 1, so the image is blurred at its full size.
     */
    public BlurTransformation(Context context, int radius) {
        this(context, radius, 1);
    }

    public BlurTransformation(Context context, int radius, int sampling) {
        this.context = context.getApplicationContext();
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Each side is divided by the sampling factor using integer division: a 1000x600 source
        // with sampling 4 gives a 250x150 bitmap. A sampling of 0 throws ArithmeticException.
        Bitmap scaledBitmap = Bitmap.createBitmap(
                source.getWidth() / sampling,
                source.getHeight() / sampling,
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(scaledBitmap);
        // Scaling the canvas by the same factor makes the whole source fit the smaller bitmap, and
        // the filter flag smooths the downscale.
        canvas.scale(1.0f / sampling, 1.0f / sampling);

        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);

        try {
            scaledBitmap = RSBlur.blur(context, scaledBitmap, radius);
        } catch (RSRuntimeException e) {
            scaledBitmap = FastBlur.blur(scaledBitmap, radius, true);
        }

        // Picasso expects the source to be recycled when a different bitmap is returned, which is
        // always the case here.
        source.recycle();
        return scaledBitmap;
    }

    @Override
    public String key() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
