// Stand-in for the Funshion ad SDK's ad view (com.fun.xm.ad.FSADView): destroy takes it off the screen.
package com.fun.xm.ad;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FSADView extends FrameLayout {

    public FSADView(Context context) {
        super(context);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        removeAllViews();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
