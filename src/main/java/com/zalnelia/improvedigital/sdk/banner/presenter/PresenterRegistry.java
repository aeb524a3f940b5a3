/*
 * Declares an empty final registry class with no fields or methods.
 */
package com.zalnelia.improvedigital.sdk.banner.presenter;

public final class PresenterRegistry {
}
