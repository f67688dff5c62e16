package com.valdanor.xmads.adbean;

/** Which platforms the app allows: a platform the ad server names gets a model only when enabled here. */
public class XMAvailableMode {
    private final boolean ksEnable;
    private final boolean csjEnable;
    private final boolean gdtEnable;
    private final boolean fsEnable;

    public XMAvailableMode(boolean ks, boolean csj, boolean gdt, boolean fs) {
        this.ksEnable = ks;
        this.csjEnable = csj;
        this.gdtEnable = gdt;
        this.fsEnable = fs;
    }

    public boolean isKsEnable() {
        return ksEnable;
    }

    public boolean isCsjEnable() {
        return csjEnable;
    }

    public boolean isGdtEnable() {
        return gdtEnable;
    }

    public boolean isFsEnable() {
        return fsEnable;
    }
}
