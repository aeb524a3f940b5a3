/*
 * Copies the display-relevant subset of a parsed AdResponse: type, click URL, markup, burl,
 * creative id and the video close-button flag. Sizes, price, currency and campaign id are not
 * carried over.
 */
package com.zalnelia.improvedigital.sdk.core.models;

public final class AdData {
    public String type;
    public String clickUrl;
    public String adMarkup;
    public String burl;
    public String creativeId;
    public boolean videoCloseButton;

    /**
     * Reads each value through AdResponse's getters, so an error response yields null strings and
     * false. A null adResponse throws a NullPointerException.
     */
    public AdData(AdResponse adResponse) {
        this.setType(adResponse.getType());
        this.setClickUrl(adResponse.getClickUrl());
        this.setAdMarkup(adResponse.getAdMarkup());
        this.setBurl(adResponse.getBurl());
        this.setCreativeId(adResponse.getCreativeId());
        this.setVideoCloseButton(adResponse.isVideoCloseButton());
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public final void setAdMarkup(String adMarkup) {
        this.adMarkup = adMarkup;
    }

    public final void setBurl(String burl) {
        this.burl = burl;
    }

    public final void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public final void setVideoCloseButton(boolean videoCloseButton) {
        this.videoCloseButton = videoCloseButton;
    }

}
