// Stand-in for TopOn's AdError: a stand-in ad fails only for an empty placement id.
package com.anythink.core.api;

public class AdError {
    private final String desc;

    public AdError(String desc) {
        this.desc = desc;
    }

    public String printStackTrace() {
        return toString();
    }

    @Override
    public String toString() {
        return "AdError(" + desc + ")";
    }
}
