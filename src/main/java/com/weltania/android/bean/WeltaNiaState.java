package com.weltania.android.bean;

/**
 * What the channel base hands its hooks: the channel's sdk code.
 */
public class WeltaNiaState {
    private String channelName = "";
    private String sdkName = "";

    public String getChannelName() {
        return channelName;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkCode(String channelName, String sdkName) {
        this.channelName = channelName;
        this.sdkName = sdkName;
    }
}
