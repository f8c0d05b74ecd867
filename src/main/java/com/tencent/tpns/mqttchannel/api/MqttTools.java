/*
 * Offers static checks for whether a topic is a plain, GZip, GZip-plus-AES or AES push-message
 * topic by passing the context and topic straight to TopicChecker, and reports a fixed MQTT SDK
 * version string.
 */
package com.tencent.tpns.mqttchannel.api;

import android.content.Context;

import com.tencent.tpns.mqttchannel.core.common.util.TopicChecker;

public class MqttTools {
    public static boolean isPushMsgTopic(Context context, String topic) {
        return TopicChecker.isPushMsgTopic(context, topic);
    }

    public static boolean isGZipPushMsgTopic(Context context, String topic) {
        return TopicChecker.isGZipPushMsgTopic(context, topic);
    }

    public static boolean isGZipAesPushMsgTopic(Context context, String topic) {
        return TopicChecker.isGZipAesPushMsgTopic(context, topic);
    }

    public static boolean isAesPushMsgTopic(Context context, String topic) {
        return TopicChecker.isAesPushMsgTopic(context, topic);
    }

    public static String getMqttSdkVersion() {
        return "1.4.4.4";
    }
}
