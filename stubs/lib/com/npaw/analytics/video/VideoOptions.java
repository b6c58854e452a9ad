// Stand-in for the NPAW (Youbora) video options, which no registry serves: the transport formats the app names.
package com.npaw.analytics.video;

public class VideoOptions {

    public enum TransportFormat {
        MP4("MP4"),
        TS("TS");

        private final String value;

        TransportFormat(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
