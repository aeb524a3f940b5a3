/*
 * Shows an image ad: Picasso loads the given URL into this full-size image view, and success,
 * failure and taps are reported to the AdViewListener. Taps always report a null URL, which leaves
 * the click target to the listener. destroy cancels the pending Picasso request and drops the
 * listener.
 */
package com.zalnelia.improvedigital.sdk.core.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

@SuppressLint("ViewConstructor")
public final class ImageAdView extends AppCompatImageView implements AdView {
    public AdViewListener listener = null;

    public ImageAdView(Context context) {
        super(context);

        this.setLayoutParams(
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        );

        this.setOnClickListener(view -> {
            if (this.listener != null) {
                this.listener.onClick(null);
            }
        });
    }

    @Override
    public final void loadAd(String url)
    {
        // The callback runs once the image is set or the load fails; for example, an unreachable
        // URL becomes an AssetDownload error carrying the exception message.
        Picasso.get().load(Uri.parse(url)).into(this, new Callback() {
            @Override
            public void onSuccess()
            {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onError(Exception e)
            {
                if (listener != null) {
                    listener.onError(new AdsError(
                        ErrorCodes.AssetDownload,
                        e.getMessage()
                    ));
                }
            }
        });
    }

    @Override
    public View getAdView() {
        return this;
    }

    public void setAdViewListener(AdViewListener listener)
    {
        this.listener = listener;
    }

    public final void destroy() {
        // Cancelling first keeps a pending load from calling back after teardown.
        Picasso.get().cancelRequest(this);
        listener = null;
    }
}
