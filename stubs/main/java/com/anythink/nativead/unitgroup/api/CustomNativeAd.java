// Stand-in for TopOn's native ad content: plain words where a real ad's texts are, no images
// (empty URLs, no media or icon view) and not an express ad.
package com.anythink.nativead.unitgroup.api;

import android.view.View;
import android.widget.FrameLayout;

public class CustomNativeAd {
    private final String placementId;

    public CustomNativeAd(String placementId) {
        this.placementId = placementId;
    }

    public View getAdMediaView(FrameLayout container, int width) {
        return null;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public View getAdIconView() {
        return null;
    }

    public String getIconImageUrl() {
        return "";
    }

    public String getAdChoiceIconUrl() {
        return "";
    }

    public String getMainImageUrl() {
        return "";
    }

    public String getTitle() {
        return "Native ad";
    }

    public String getDescriptionText() {
        return "placement " + placementId;
    }

    public String getCallToActionText() {
        return "Open";
    }

    public String getAdFrom() {
        return "TopOn stand-in";
    }
}
