// Stand-in for TopOn's native ad image view: no image is downloaded, a grey 120x120 block stands
// where the image at the URL would show.
package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ATNativeImageView extends ImageView {
    public ATNativeImageView(Context context) {
        super(context);
    }

    public ATNativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        GradientDrawable image = new GradientDrawable();
        image.setColor(Color.GRAY);
        image.setSize(120, 120);
        setImageDrawable(image);
    }
}
