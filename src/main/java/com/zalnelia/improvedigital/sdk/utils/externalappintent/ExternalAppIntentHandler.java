/*
 * Hands a URL to whichever installed app handles a view intent for it, after logging and doing
 * nothing when the URL or context is null.
 */
package com.zalnelia.improvedigital.sdk.utils.externalappintent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

public final class ExternalAppIntentHandler {
    /**
     * Open URL in an external app (e.g. a web browser).
     *
     * @param context context
     * @param url     URL
     */
    public final void openUrl(Context context, String url) {
        if (url == null) {
            // Level 3 is error, which Logger writes regardless of debug mode.
            Logger.logAtLevel(
                    "ExternalAppIntentHandler : url is null",
                    3
            );
            return;
        }

        if (context == null) {
            Logger.logAtLevel(
                    "ExternalAppIntentHandler : context is null",
                    3
            );
            return;
        }

        // Uri.parse does not validate the string, so a malformed URL only fails when the system
        // resolves or launches the intent.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }
}
