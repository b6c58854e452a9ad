package de.meldalio.entertaintv.smartphone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import app.core3.Callback;
import app.core3.SessionApplication;

import blur.BlurTransformation;

import java.util.ArrayList;

/**
 * Image Loader Backend that uses Picasso internally to provide its functionality.
 */
public class PicassoImageLoader implements ImageLoader.Backend {

    /**
     * Picasso keeps Targets only weakly, so this static list holds each anonymous Target until it
     * resolves. Without it a Target could be collected before its callback runs. Entries leave the
     * list only on load or failure.
     */
    private static ArrayList<Target> pendingCallbacks = new ArrayList<>();

    /**
     * Picasso.setSingletonInstance throws if a singleton already exists, so this constructor may
     * run only once and before any Picasso.get() call.
     */
    public PicassoImageLoader(Context context) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(PicassoImageLoader::addUserAgent).build();

        OkHttp3Downloader downloader = new OkHttp3Downloader(client);

        Picasso.setSingletonInstance(new Picasso.Builder(context)
            .downloader(downloader)
            .build());
    }

    /**
     * Only set fields are applied: a width or height of zero or less, or a null fade, leaves the
     * default.
     */
    private RequestCreator buildRequest(de.meldalio.entertaintv.smartphone.utils.ImageLoader.Request request) {
        // Create the request from the URL.
        RequestCreator creator = Picasso.get().load(request.url)

            // Pass the hash of this class to the request.
            .tag(PicassoImageLoader.class.hashCode());

        // If configuration is set, apply it.
        if (request.config != null) {
            creator.config(request.config);
        }

        // Apply the width if it is set.
        if (request.width > 0) {
            creator.resize(request.width, request.height);
        }

        // Apply the height if it is set.
        if (request.height > 0) {
            creator.resize(request.width, request.height);
        }

        // Only an explicit false value turns off the fade.
        if (request.fade != null && !request.fade) {
            creator.noFade();
        }

        // If targetWidth and targetHeight are set resize.
        if (request.extras.containsKey("targetWidth") && request.extras.containsKey("targetHeight")) {
            // The values are cast to Integer, so another type throws ClassCastException and a null
            // value throws NullPointerException on unboxing.
            creator.resize((Integer) request.extras.get("targetWidth"), (Integer) request.extras.get("targetHeight"));
            creator.centerCrop();
            creator.onlyScaleDown();
        }
        return creator;
    }

    /**
     * Every request goes on, and the User-Agent header is added only when
     * ImageLoader.requiresUserAgent accepts the request URL.
     */
    private static Response addUserAgent(Interceptor.Chain chain) throws java.io.IOException {
        // Only requests accepted by the image loader get the user agent header.
        if (ImageLoader.requiresUserAgent(chain.request().url().uri().toString())) {
            return chain.proceed(chain.request().newBuilder().addHeader("User-Agent", AppUtils.getFullUserAgent()).build());
        }
        return chain.proceed(chain.request());
    }

    @Override
    public void loadBitmap(de.meldalio.entertaintv.smartphone.utils.ImageLoader.Request request, Callback<Bitmap> onSuccess, Callback<Exception> onError) {
        // Create callback to resolve the success and error callback
        // and remove it from the pending callback list afterwards.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (onSuccess != null) {
                    onSuccess.accept(bitmap);
                }
                // Removal follows the callback, so an exception thrown by onSuccess leaves this
                // Target in the list.
                pendingCallbacks.remove(this);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                if (onError != null) {
                    onError.accept(e);
                }
                pendingCallbacks.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Nothing to do before loading.
            }
        };

        // Keep a reference to the callback until it is resolved.
        pendingCallbacks.add(target);

        // Build request and start queuing.
        buildRequest(request)
            .into(target);
    }

    @Override
    public void loadIntoTarget(de.meldalio.entertaintv.smartphone.utils.ImageLoader.Request request, final Target target) {
        // Wrap the actual callback to remove it from the pending callback list once it is resolved.
        Target wrapper = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (target != null) {
                    target.onBitmapLoaded(bitmap, from);
                }
                pendingCallbacks.remove(this);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                if (target != null) {
                    target.onBitmapFailed(e, errorDrawable);
                }
                pendingCallbacks.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Preparing does not resolve the request, so the wrapper stays in the list.
                if (target != null) {
                    target.onPrepareLoad(placeHolderDrawable);
                }
            }
        };

        // Keep a reference to the callback until it is resolved.
        pendingCallbacks.add(wrapper);

        // Build request and start queuing.
        buildRequest(request).into(wrapper);
    }

    @Override
    public void loadIntoView(de.meldalio.entertaintv.smartphone.utils.ImageLoader.Request request, ImageView target) {
        // Invalid ImageView given.
        if (target == null) {
            return;
        }

        RequestCreator creator = buildRequest(request);

        // Set the size depending on view width and height.
        boolean loadAtOriginalSize = request.extras.containsKey("targetWidth") && request.extras.containsKey("targetHeight");

        // Explicit targetWidth and targetHeight were already applied in buildRequest, so the
        // measured view size is used only without them, and a null fitView counts as true. An
        // unmeasured view skips this step.
        if (!loadAtOriginalSize && (request.fitView == null || request.fitView) && target.getMeasuredWidth() > 0 && target.getMeasuredHeight() > 0) {
            creator.resize(target.getMeasuredWidth(), target.getMeasuredHeight());
            creator.centerCrop();
            creator.onlyScaleDown();
        }

        // Apply the blur radius in steps of at most 25.
        if (request.extras.containsKey("blurRadius")) {
            // A radius of 60 adds three transformations of 25, 25 and 10, while zero or less adds
            // none.
            for (int radius = (Integer) request.extras.get("blurRadius"); radius > 0; radius -= 25) {
                creator.transform(new BlurTransformation(SessionApplication.getAppContext(), Math.min(radius, 25)));
            }
        }

        // Finally load the image into the view.
        creator.into(target);
    }

}
