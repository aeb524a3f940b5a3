/*
 * Empty configuration class held by AdRequestApi as its settings field.
 */
package com.zalnelia.improvedigital.sdk.core.api;

public final class ApiConfig {
}
