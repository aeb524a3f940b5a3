/*
 * Empty interface; VisibilityTracker takes one as its target and casts it to BannerAdController.
 */
package com.zalnelia.improvedigital.sdk.banner.visibilitytracker;

public interface VisibilityListener {
}
