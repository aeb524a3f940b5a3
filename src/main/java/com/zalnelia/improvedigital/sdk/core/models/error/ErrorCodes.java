/*
 * Lists the error kinds used by AdsError, each with a fixed name and a default message. The
 * message is mutable state on the constant itself, so it is shared by every user of that constant.
 */
package com.zalnelia.improvedigital.sdk.core.models.error;

public enum ErrorCodes {
    NotInitialized("NotInitialized", "The Ads module was not initialized correctly."),
    ConnectionError("ConnectionError", "Connection could not be established with the server."),
    NoFill("NoFill", "No ad fill from the server."),
    NullPlacementId("NullPlacementId", "The current placement id is null."),
    /**
     * The default message here begins with a space.
     */
    InvalidResponse("InvalidResponse", " The received response from the server is invalid."),
    AssetDownload("AssetDownload", "Assets required for displaying the ad could not be downloaded."),
    PlayerError("PlayerError", "The video ad player encountered an error."),
    NotLoaded("NotLoaded", "The ad was not loaded."),
    ViewDestroyed("ViewDestroyed", "The view was destroyed. Create a new view to see ads."),
    InvalidAdType("InvalidAdType", "Server has returned an unsupported ad type"),
    AdHtmlNotLoaded("AdHtmlNotLoaded", "WebView unable to load Ad html"),
    InvalidUrl("InvalidUrl", "Not a valid url %s"),
    /**
     * UnAuthorized, UnKnown and BadRequest have empty default messages; HttpFetcher pairs them
     * with the server's error body instead.
     */
    UnAuthorized("UnAuthorized", ""),
    UnKnown("UnKnown", ""),
    NonActivityContext("NonActivityContext", "Context needs to be of Activity type"),
    NoAdData("NoAdData", "AdData is null or empty"),
    BadRequest("BadRequest", "");

    private String name;
    private String message;

    ErrorCodes(String name, String message) {
        this.name = name;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Changes the message on the shared constant, so every later getMessage on it returns the new
     * text until it is set again. A null argument leaves the message unchanged, and the same
     * constant is returned so calls can be chained.
     */
    public ErrorCodes setMessage(String message) {
        if (message != null) this.message = message;
        return this;
    }
}
