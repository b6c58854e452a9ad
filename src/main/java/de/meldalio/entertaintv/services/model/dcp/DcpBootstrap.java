package de.meldalio.entertaintv.services.model.dcp;

import android.text.TextUtils;

import P3.c_2;
import cast.CastSessionController;

/**
 * DCP startup settings: a broker URL and three topic configurations. Treat it as usable only when
 * isValid() holds.
 */
public class DcpBootstrap {

    @CastSessionController.JsonPath("deviceTemplates/stb/broadcastQuery")
    private TopicConfig broadcastQuery;

    @CastSessionController.JsonPath("deviceTemplates/stb/command")
    private TopicConfig command;

    @CastSessionController.JsonPath("device/presignedBrokerURL")
    private String presignedBrokerUrl;

    /**
     * Top-level quality-of-service value, kept apart from the value each TopicConfig carries.
     */
    @c_2("qos")
    private int qualityOfService;

    @CastSessionController.JsonPath("deviceTemplates/stb/query")
    private TopicConfig query;

    public TopicConfig getBroadcastQuery() {
        return broadcastQuery;
    }

    public TopicConfig getCommand() {
        return command;
    }

    public String getPresignedBrokerUrl() {
        return presignedBrokerUrl;
    }

    public int getQualityOfService() {
        return qualityOfService;
    }

    public TopicConfig getQuery() {
        return query;
    }

    /**
     * All four parts are required: a non-empty URL and three topics with non-empty names. Quality
     * of service and retain flags are not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(presignedBrokerUrl) && (command != null && command.isValid()) && (query != null && query.isValid()) && (broadcastQuery != null && broadcastQuery.isValid());
    }

    public static class TopicConfig {

        @c_2("qos")
        private int qualityOfService;

        @c_2("retainFlag")
        private boolean retain;

        @c_2("topic")
        private String topic;

        public int getQualityOfService() {
            return qualityOfService;
        }

        public String getTopic() {
            return topic;
        }

        public boolean isRetain() {
            return retain;
        }

        /**
         * Only the topic name counts; a null or empty topic makes the config invalid.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(topic);
        }
    }
}
