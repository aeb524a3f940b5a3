/*
 * Reads banner settings declared as XML layout attributes in the app's res-auto namespace, and
 * turns the raw placement string and size name into values a banner view can use.
 */
package com.zalnelia.improvedigital.sdk.banner.parser;

import android.util.AttributeSet;

import com.zalnelia.improvedigital.sdk.banner.BannerAdSize;

public final class AttributeParser {
    public AttributeSet attributes;

    public AttributeParser(AttributeSet attributeSet) {
        this.attributes = attributeSet;
    }

    public final String getPlacementId() {
        return this.attributes.getAttributeValue("http://schemas.android.com/apk/res-auto", "placementId");
    }

    public final BannerAdSize getAdSize() {
        // The size name is resolved by BannerAdSize.getBannerAdSizeByName, which also receives
        // null when the attribute is absent.
        return BannerAdSize.getBannerAdSizeByName(this.attributes.getAttributeValue("http://schemas.android.com/apk/res-auto", "adSize"));
    }
}
