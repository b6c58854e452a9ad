package de.meldalio.entertaintv.smartphone.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import logging.Logger;

import app.core.ServiceLocator;

import de.meldalio.entertaintv.services.model.vodas.VodasBootstrap;

/**
 * Class that builds application explicit Image URLs
 * based on the image scaling URL of the bootstrap.
 */
public class ImageUrlBuilder {

    /**
     * Returns the image scaling url
     *
     * @return return the base scale url
     */
    private static String getScalingBaseUrl() {
        // Get image scaling url from the bootstrap
        VodasBootstrap bootstrap = ServiceLocator.vodasService.getBootstrap();
        return (bootstrap != null) ? bootstrap.getImageScalingUrl() : null;
    }

    /**
     * Returns a scaling URL based on provided image url.
     *
     * @param imageUrl the raw and non scaled provided image url
     * @return the retrieved image url based on current scaling url
     */
    public static String buildImageUrl(String imageUrl) {
        String scalingBaseUrl = getScalingBaseUrl();
        if (!TextUtils.isEmpty(scalingBaseUrl) && !TextUtils.isEmpty(imageUrl)) {
            // Returns the input unchanged when either URL is empty. Otherwise the template gets
            // keep, 1 and 1, the image URL is inserted last, and samesize=pass is appended.
            imageUrl = scalingBaseUrl.replace("{ar}", "keep").replace("{x}", "1").replace("{y}", "1").replace("{src}", imageUrl) + "&samesize=pass";
        }
        return imageUrl;
    }

    public static String buildScaledImageUrl(String imageUrl, int w, int h) {
        String scalingBaseUrl = getScalingBaseUrl();
        // A zero width or height leaves the URL unscaled, which is what an unmeasured view gives.
        if (!TextUtils.isEmpty(scalingBaseUrl) && !TextUtils.isEmpty(imageUrl) && w != 0 && h != 0) {
            // Expanding {ar} first makes it keep&out=webp2 below. With w 300 and h 200, {x} and
            // {y} become 300 and 200.
            String scaledUrl = scalingBaseUrl.replace("{ar}", "{ar}&out=webp2");
            imageUrl = scaledUrl.replace("{ar}", "keep").replace("{x}", String.valueOf(w)).replace("{y}", String.valueOf(h)).replace("{src}", imageUrl);
            Logger.debug("getScaledImageUrl", imageUrl);
        }
        return imageUrl;
    }

    /**
     * A null type throws when the switch runs, and an unknown type adds no color. In the second
     * branch every keep becomes ignore and the color goes before &src.
     */
    public static String buildColoredImageUrl(String imageUrl, int w, int h, String type) {
        if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(getScalingBaseUrl()) && w != 0 && h != 0) {
            String spec = "";
            switch (type) {
                case "Asset":
                case "WhatsHotTeaser":
                    spec = "&color=07";
                    break;
                case "Teaser":
                    spec = "&color=10";
                    break;
            }
            if (AppUtils.isTablet()) {
                imageUrl = buildScaledImageUrl(imageUrl, w, h);
            } else {
                imageUrl = buildScaledImageUrl(imageUrl, w, h).replace("&src", spec + "&src").replace("keep", "ignore");
            }
        }
        return imageUrl;
    }

    public static String buildViewImageUrl(String imageUrl, ImageView view) {
        if (view == null) {
            return imageUrl;
        }
        return buildScaledImageUrl(imageUrl, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public static String buildBlendedImageUrl(String imageUrl, ImageView view) {
        String rawUrl = imageUrl;
        imageUrl = buildViewImageUrl(imageUrl, view);
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equals(rawUrl)) {
            // Only a scaled URL gets the suffix; a raw one is returned as it is.
            imageUrl = imageUrl.replace("keep", "ignore") + "&combine=00";
        }
        return imageUrl;
    }

    public static String buildDualSourceImageUrl(String imageUrl, String imageUrl2, ImageView view) {
        String baseUrl = buildViewImageUrl(imageUrl, view);
        if (TextUtils.isEmpty(baseUrl) || baseUrl.equals(imageUrl)) {
            return imageUrl;
        } else if (TextUtils.isEmpty(imageUrl2)) {
            return baseUrl;
        }
        return baseUrl + String.format("&combine=03&src2=%s", imageUrl2);
    }

}
