/*
 * Holds the settings for talking to a broker: a presigned broker URL, a quality-of-service level
 * and three topic configurations for commands, queries and broadcast queries. The URL and topics
 * are read from nested JSON paths, and the top-level qos is read by name. isValid decides whether
 * the whole object is usable.
 */
package de.meldalio.entertaintv.services.model.dcp;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import jsonpath.JsonPaths;

public class DcpBootstrap {

    @JsonPaths.Path("deviceTemplates/stb/broadcastQuery")
    private TopicConfig broadcastQuery;

    @JsonPaths.Path("deviceTemplates/stb/command")
    private TopicConfig command;

    @JsonPaths.Path("device/presignedBrokerURL")
    private String presignedBrokerUrl;

    @SerializedName("qos")
    private int qualityOfService;

    @JsonPaths.Path("deviceTemplates/stb/query")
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
     * Fails if any one part is missing. For example, a set URL with command and query but a null
     * broadcastQuery gives false. qualityOfService is not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(presignedBrokerUrl) && (command != null && command.isValid()) && (query != null && query.isValid()) && (broadcastQuery != null && broadcastQuery.isValid());
    }

    public static class TopicConfig {

        @SerializedName("qos")
        private int qualityOfService;

        @SerializedName("retainFlag")
        private boolean retain;

        @SerializedName("topic")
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
         * Only the topic counts here; qualityOfService and retain may keep their defaults of 0 and
         * false.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(topic);
        }
    }
}
