package com.obvanix.sdk.channel.platform.bean;

/** What the game tells the plug-ins when it starts. */
public class ChannelGameInfo {
}
