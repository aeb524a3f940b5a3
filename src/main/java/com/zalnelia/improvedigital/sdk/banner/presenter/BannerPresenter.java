/*
 * Declares an empty final presenter class with no fields or methods.
 */
package com.zalnelia.improvedigital.sdk.banner.presenter;

public final class BannerPresenter {
}
