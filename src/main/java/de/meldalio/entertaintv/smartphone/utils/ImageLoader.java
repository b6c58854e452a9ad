package de.meldalio.entertaintv.smartphone.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Target;

import app.core3.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads images by URL into views, targets or callbacks through the backend the application sets
 * (PicassoImageLoader). A request is built with load(...), configured, and started by into(...).
 */
public final class ImageLoader {

    /**
     * Does the loading for the requests.
     */
    public interface Backend {
        void loadBitmap(Request request, Callback<Bitmap> onSuccess, Callback<Exception> onError);

        void loadIntoTarget(Request request, Target target);

        void loadIntoView(Request request, ImageView target);
    }

    private static Backend instance;

    private ImageLoader() {
    }

    public static void setInstance(Backend backend) {
        instance = backend;
    }

    public static Request load(String url) {
        return new Request(url, instance);
    }

    public static Request load(Uri uri) {
        return new Request(uri == null ? null : uri.toString(), instance);
    }

    public static Request loadWith(String url, Backend backend) {
        return new Request(url, backend);
    }

    /**
     * Images from the web carry the app's User-Agent; local ones (files, resources) need none.
     */
    public static boolean requiresUserAgent(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean needsUserAgent(Uri uri) {
        return uri != null && requiresUserAgent(uri.toString());
    }

    /**
     * One image request. Width, height, config, fade and fitView are applied only when set.
     */
    public static class Request {
        public final String url;
        public final Uri uri;
        public final Map<String, Object> extras = new HashMap<>();
        public Bitmap.Config config;
        public int width;
        public int height;
        public Boolean fade;
        public Boolean fitView;
        public int placeholder;
        public int error;
        private final Backend backend;

        Request(String url, Backend backend) {
            this.url = url;
            this.uri = url == null ? null : Uri.parse(url);
            this.backend = backend;
        }

        /**
         * The drawable shown until the image is loaded, and kept when there is nothing to load;
         * 0 for none.
         */
        public Request placeholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Request setPlaceholder(int placeholder) {
            return placeholder(placeholder);
        }

        /**
         * The drawable shown when the image fails to load; 0 for none.
         */
        public Request error(int error) {
            this.error = error;
            return this;
        }

        public Request withFade(boolean fade) {
            this.fade = fade;
            return this;
        }

        public Request parameter(String key, Object value) {
            extras.put(key, value);
            return this;
        }

        public void into(ImageView imageView) {
            if (imageView == null) {
                return;
            }
            if (placeholder != 0) {
                imageView.setImageResource(placeholder);
            }
            if (url != null && !url.isEmpty() && backend != null) {
                backend.loadIntoView(this, imageView);
            }
        }

        public void into(Target target) {
            if (url != null && !url.isEmpty() && backend != null) {
                backend.loadIntoTarget(this, target);
            }
        }

        public void into(Callback<Bitmap> onLoaded) {
            if (url != null && !url.isEmpty() && backend != null) {
                backend.loadBitmap(this, onLoaded, null);
            }
        }

        public void onLoaded(Callback<Bitmap> onLoaded) {
            into(onLoaded);
        }

        public void fetchBitmap(Callback<Bitmap> onLoaded) {
            into(onLoaded);
        }
    }
}
