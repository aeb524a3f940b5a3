/*
 * Parses a JSON ad-server reply into public fields, using the "type" value to decide which keys
 * are required. For each known type, hasRequiredFields checks that every key is present before any
 * value is read. A missing key, a missing type or any JSON failure sets isError with
 * InvalidResponse. An "error" reply maps to NoFill or InvalidResponse. The getters expose the
 * subset that AdData copies.
 */
package com.zalnelia.improvedigital.sdk.core.models;

import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response from the ad server
 */

public final class AdResponse {
    /**
     * Raw "type" value. Only error, html, image and vast fill the other fields; any other type
     * leaves them at their defaults and isError false.
     */
    public String type;
    public String clickUrl;
    public String adMarkup;
    public int height;
    public int width;
    public int imageHeight;
    public int imageWidth;
    public String burl;
    /**
     * Read with getDouble and then narrowed to float, so a fractional price keeps its fraction.
     */
    public float price;
    public String currency;
    public String campaignId;
    public String creativeId;
    /**
     * Optional for vast replies; it stays false when the key is absent or for any other type.
     */
    public boolean videoCloseButton;

    /**
     * Set only alongside isError = true; it stays null when parsing succeeds.
     */
    public ErrorCodes errorCode;
    public boolean isError;

    public AdResponse(String response, int adType) {
        // Logs the type name from AdTypeNames, e.g. "BANNER" for 2, together with the raw body.
        Logger.log("Improve Digital request type: "
                + AdTypeNames.typeName(adType) + " with response: " + response);

        try {
            JSONObject json = new JSONObject(response);

            // Without "type" no branch could be chosen, so the reply is rejected before any field
            // is read.
            if (!json.has("type")) {
                isError = true;
                errorCode = ErrorCodes.InvalidResponse;
                return;
            }

            this.type = json.getString("type");
            switch (type) {
                case "error":
                    isError = true;
                    // Example: {"type":"error","errorCode":"NO_AD","subErrorCode":"x"} gives
                    // NoFill. The same reply without subErrorCode, or with any other errorCode,
                    // gives InvalidResponse.
                    if (hasRequiredFields(json, "error")) {
                        String code = json.getString("errorCode");
                        if (code.equals("NO_AD")) {
                            errorCode = ErrorCodes.NoFill;
                        } else {
                            errorCode = ErrorCodes.InvalidResponse;
                        }
                    } else {
                        errorCode = ErrorCodes.InvalidResponse;
                    }
                    break;
                case "html":
                    if (hasRequiredFields(json, "html")) {
                        // Fields are read in order. A value of the wrong kind, such as non-numeric
                        // "height", throws after the earlier fields are set; the catch then marks
                        // the reply invalid but leaves those fields in place.
                        this.adMarkup = json.getString("adm");
                        this.height = json.getInt("height");
                        this.width = json.getInt("width");
                        this.burl = json.getString("burl");
                        this.price = (float) json.getDouble("price");
                        this.currency = json.getString("currency");
                        this.campaignId = json.getString("cid");
                        this.creativeId = json.getString("crid");
                    } else {
                        isError = true;
                        errorCode = ErrorCodes.InvalidResponse;
                    }
                    break;
                case "image":
                    if (hasRequiredFields(json, "image")) {
                        this.adMarkup = json.getString("adm");
                        // Image replies are the only ones that carry clickUrl and the separate
                        // image dimensions.
                        this.clickUrl = json.getString("clickUrl");
                        this.height = json.getInt("height");
                        this.width = json.getInt("width");
                        this.imageHeight = json.getInt("imageHeight");
                        this.imageWidth = json.getInt("imageWidth");
                        this.burl = json.getString("burl");
                        this.price = (float) json.getDouble("price");
                        this.currency = json.getString("currency");
                        this.campaignId = json.getString("cid");
                        this.creativeId = json.getString("crid");
                    } else {
                        isError = true;
                        errorCode = ErrorCodes.InvalidResponse;
                    }
                    break;
                case "vast":
                    if (hasRequiredFields(json, "vast")) {
                        this.adMarkup = json.getString("adm");
                        this.height = json.getInt("height");
                        this.width = json.getInt("width");
                        this.price = (float) json.getDouble("price");
                        this.currency = json.getString("currency");
                        this.campaignId = json.getString("cid");
                        this.creativeId = json.getString("crid");
                        // Absence of this key is not an error; only its presence triggers a
                        // boolean read, which may still throw.
                        if (json.has("videoCloseButton")) {
                            this.videoCloseButton = json.getBoolean("videoCloseButton");
                        }
                    } else {
                        isError = true;
                        errorCode = ErrorCodes.InvalidResponse;
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A body that is not JSON at all also ends here, as InvalidResponse.
            e.printStackTrace();
            isError = true;
            errorCode = ErrorCodes.InvalidResponse;
        }

    }

    /**
     * Checks only that keys are present, not their value types. The default branch returns true,
     * so an unrecognised key demands nothing.
     */
    public final boolean hasRequiredFields(JSONObject object, String key) {
        switch (key) {
            case "error":
                return (object.has("errorCode") && object.has("subErrorCode"));
            case "html":
                return object.has("adm") && object.has("height") && object.has("width") && object.has("burl") && object.has("price") && object.has("currency") && object.has("cid") && object.has("crid");
            case "image":
                return object.has("adm") && object.has("clickUrl") && object.has("height") && object.has("width") && object.has("imageHeight") && object.has("imageWidth") && object.has("burl") && object.has("price") && object.has("currency") && object.has("cid") && object.has("crid");
            case "vast":
                return object.has("adm") && object.has("height") && object.has("width") && object.has("price") && object.has("currency") && object.has("cid") && object.has("crid");
            default:
                return true;
        }
    }

    /**
     * These getters are what AdData's constructor reads; on an error reply they return null
     * strings and false.
     */
    public final String getType() {
        return type;
    }

    public final String getClickUrl() {
        return clickUrl;
    }

    public final String getAdMarkup() {
        return adMarkup;
    }

    public final String getBurl() {
        return burl;
    }

    public final String getCreativeId() {
        return creativeId;
    }

    public final boolean isVideoCloseButton() {
        return videoCloseButton;
    }

}
