// Stand-in for the NPAW (Youbora) analytics plugin, which no registry serves: the members the app calls.
// It keeps the options and adapters the app hands it and sends nothing anywhere.
package com.npaw;

import com.npaw.analytics.app.AppAnalytics;
import com.npaw.analytics.video.VideoAdapter;
import com.npaw.core.options.AnalyticsOptions;

public class NpawPlugin {

    private final AnalyticsOptions analyticsOptions;
    private final AppAnalytics appAnalytics = new AppAnalytics();

    NpawPlugin(AnalyticsOptions analyticsOptions) {
        this.analyticsOptions = analyticsOptions != null ? analyticsOptions : new AnalyticsOptions();
    }

    public AnalyticsOptions getAnalyticsOptions() {
        return analyticsOptions;
    }

    public AppAnalytics getAppAnalytics() {
        return appAnalytics;
    }

    public VideoBuilder videoBuilder() {
        return new VideoBuilder(analyticsOptions);
    }

    public static class VideoBuilder {
        private AnalyticsOptions options;

        VideoBuilder(AnalyticsOptions options) {
            this.options = options;
        }

        public VideoBuilder setOptions(AnalyticsOptions options) {
            this.options = options;
            return this;
        }

        public VideoAdapter build() {
            return new VideoAdapter(options);
        }
    }
}
