package com.obvanix.sdk.channel.platform.core;

import java.util.HashMap;
import java.util.Map;

/** The platform's config; the host hands the channel params in when it makes it. */
public class PlatformConfig {
    private static final Map<String, String> channelParams = new HashMap<>();

    public PlatformConfig(Map<String, String> params) {
        channelParams.clear();
        channelParams.putAll(params);
    }

    public static String getChannelParam(String key) {
        return channelParams.get(key);
    }
}
