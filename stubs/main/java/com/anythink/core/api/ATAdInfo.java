// Stand-in for TopOn's ATAdInfo: the stand-in ads come from no ad network (firm id 0) and name their
// placement as the ad source.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public int getNetworkFirmId() {
        return 0;
    }

    public String getAdsourceId() {
        return placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo(placement=" + placementId + ", networkFirmId=0)";
    }
}
