// Stand-in for the Kuaishou ad SDK's show settings (com.kwad.sdk.api.KsVideoPlayConfig): the orientation.
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    final boolean landscape;

    KsVideoPlayConfig(boolean landscape) {
        this.landscape = landscape;
    }

    public static class Builder {
        private boolean landscape;

        public Builder showLandscape(boolean landscape) {
            this.landscape = landscape;
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig(landscape);
        }
    }
}
