/*
 * Declares an empty final class with no fields or methods.
 */
package com.zalnelia.improvedigital.sdk.banner.visibilitytracker;

public final class VisibilityObserver {
}
