/*
 * Describes an interstitial placement as an id paired with a STATIC or VAST type. Both values are
 * fixed at creation through the two factory methods, because the constructor is private.
 */
package com.zalnelia.improvedigital.sdk.interstitial;

import androidx.annotation.NonNull;

public class InterstitialPlacement {
    private String placementId;
    private PlacementType placementType;

    public enum PlacementType {
        STATIC, VAST
    }

    private InterstitialPlacement(String placementId, PlacementType placementType) {
        this.placementId = placementId;
        this.placementType = placementType;
    }

    public static InterstitialPlacement staticPlacement(@NonNull final String placementId) {
        return new InterstitialPlacement(placementId, PlacementType.STATIC);
    }

    public static InterstitialPlacement vastPlacement(@NonNull final String placementId) {
        return new InterstitialPlacement(placementId, PlacementType.VAST);
    }

    public String getPlacementId() {
        return placementId;
    }

    public PlacementType getPlacementType() {
        return placementType;
    }
}
