/*
 * Builds a container that lays a small attribution badge over an ad view and returns it in place
 * of the bare ad view. The badge is an icon followed by a short white label. Tapping the badge
 * opens a fixed privacy-policy URL through the shared external intent launcher.
 */
package com.zalnelia.improvedigital.sdk.privacypolicy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.improvedigital.sdk.R;
import com.zalnelia.improvedigital.sdk.internal.ServiceLocator;

public final class AdAttributionView {

    // Wraps the ad view and adds a bottom-left badge that opens the privacy policy when tapped.
    public final View wrapWithAttribution(final Context context, final View adView) {
        // The outer layout is the returned view. The ad is added first and fills it, so the badge,
        // added last, is drawn on top.
        RelativeLayout wrapper = new RelativeLayout(context);
        ViewGroup.LayoutParams wrapperParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        wrapper.addView(adView, wrapperParams);
        // The badge container sizes itself to its content and sits in the parent's bottom-left
        // corner, with both margins set to 5 converted through screenInfo.toPixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = ServiceLocator.screenInfo.toPixels(5);
        layoutParams.bottomMargin = ServiceLocator.screenInfo.toPixels(5);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(layoutParams);
        // The image gets an id so that the text can be placed after it with END_OF.
        int imageViewId = View.generateViewId();
        // The icon is a square with a side of 16 converted pixels, and the text uses the same
        // height so the two line up.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                ServiceLocator.screenInfo.toPixels(16),
                ServiceLocator.screenInfo.toPixels(16)
        );
        ImageView imageView = new ImageView(context);
        imageView.setId(imageViewId);
        imageView.setLayoutParams(imageParams);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                ServiceLocator.screenInfo.toPixels(16)
        );

        // END_OF resolves against the id already set on the image, so the label follows the icon
        // in the layout direction.
        textParams.addRule(RelativeLayout.END_OF, imageViewId);
        textParams.leftMargin = ServiceLocator.screenInfo.toPixels(5);

        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setTextColor(Color.WHITE);
        textView.setShadowLayer(2f, 1.5f, 1.3f, Color.BLACK);
        // Bottom gravity keeps the small label on the lower edge of its 16-high box, level with
        // the icon's base.
        textView.setGravity(Gravity.BOTTOM);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        textView.setLayoutParams(textParams);
        textView.setText("Ads by Example Network");
        imageView.setBackground(context.getResources().getDrawable(R.drawable.ic_improve_digital));
        // The listener sits on the whole badge container, so tapping the icon or the text opens
        // the policy.
        layout.setOnClickListener(new AttributionClickListener(context));
        layout.addView(imageView);
        layout.addView(textView);
        wrapper.addView(layout);

        return wrapper;
    }

    /**
     * Click handler that passes its stored Context to the launcher.
     */
    public static final class AttributionClickListener implements View.OnClickListener {

        public final Context context;

        public AttributionClickListener(Context context) {
            this.context = context;
        }

        @Override
        public final void onClick(View view) {
            try {
                ServiceLocator.externalIntentLauncher.openUrl(
                        context,
                        "https://www.adnetwork.example/privacy-policy/"
                );
            } catch (NullPointerException | ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
