package com.zalnelia.improvedigital.sdk.core.channel;

public final class AdStatusEvent implements AdEvent {
    public int code;

    public AdStatusEvent(int code) {
        this.code = code;
    }
}
