// Stand-in for the GDT ad SDK's video settings (com.qq.e.ads.cfg.VideoOption).
package com.qq.e.ads.cfg;

public class VideoOption {

    public static class Builder {
        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
