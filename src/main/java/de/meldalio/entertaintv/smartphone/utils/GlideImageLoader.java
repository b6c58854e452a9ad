package de.meldalio.entertaintv.smartphone.utils;

import D1.a_2;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.core3.Callback;

import java.util.ArrayList;

public class GlideImageLoader implements ImageLoader.Backend {
    private static ArrayList<com.squareup.picasso.C_2> pendingRequests = new ArrayList<>();

    @Override
    public void loadInto(ImageLoader.Request request, ImageView imageView) {
        // Returns silently without a view or a URI, so nothing is loaded or cleared.
        if(imageView == null || request.uri==null) return;
        RequestOptions options = new RequestOptions().f(a_2.a).e0(new U1.b_2(request.uri));
        Object glideKey;
        // Only URIs for which needsUserAgent is true carry the app's full User-Agent header. All
        // others load by the bare URI.
        if(ImageLoader.needsUserAgent(request.uri)){
            H1.j_2 headers = new H1.j_2.a_2().b("User-Agent", AppUtils.getFullUserAgent()).c();
            glideKey = new H1.g_2(request.uri.toString(), headers);
        }else{
            glideKey = request.uri;
        }

        Glide.with(imageView).load(glideKey).apply(options).into(imageView);
    }

    @Override
    public void loadBitmap(ImageLoader.Request request, Callback<Bitmap> bitmapCallback, Callback<Exception> errorCallback) {
    }

    @Override
    public void loadIntoTarget(ImageLoader.Request request, com.squareup.picasso.C_2 simpleTarget) {
    }



}
