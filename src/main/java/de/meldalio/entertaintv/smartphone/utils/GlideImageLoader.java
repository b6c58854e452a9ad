/*
 * Loads images into an ImageView through Glide for the ImageLoader backend. The request URI
 * becomes either a plain Glide model or a GlideUrl with a User-Agent header.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.squareup.picasso.Target;

import app.core3.Callback;

import java.util.ArrayList;

public class GlideImageLoader implements ImageLoader.Backend {
    private static ArrayList<Target> pendingRequests = new ArrayList<>();

    @Override
    public void loadIntoView(ImageLoader.Request request, ImageView imageView) {
        // A null view or URI returns without starting a request, so the view keeps its current
        // image.
        if(imageView == null || request.uri==null) return;
        // The URI is used as the cache signature, so disk cache entries, original and transformed,
        // are keyed per URI.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey(request.uri));
        Object glideKey;
        // Only URIs flagged by needsUserAgent are wrapped with a User-Agent header; others go to
        // Glide as the raw URI with its default headers.
        if(ImageLoader.needsUserAgent(request.uri)){
            LazyHeaders headers = new LazyHeaders.Builder().addHeader("User-Agent", AppUtils.getFullUserAgent()).build();
            glideKey = new GlideUrl(request.uri.toString(), headers);
        }else{
            glideKey = request.uri;
        }

        Glide.with(imageView).load(glideKey).apply(options).into(imageView);
    }

    @Override
    public void loadBitmap(ImageLoader.Request request, Callback<Bitmap> bitmapCallback, Callback<Exception> errorCallback) {
    }

    @Override
    public void loadIntoTarget(ImageLoader.Request request, Target simpleTarget) {
    }



}
