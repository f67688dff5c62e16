// Stand-in for the Kuaishou ad SDK's ad request (com.kwad.sdk.api.KsScene): the placement id.
package com.kwad.sdk.api;

public class KsScene {
    final long posId;

    KsScene(long posId) {
        this.posId = posId;
    }

    public static class Builder {
        private final long posId;

        public Builder(long posId) {
            this.posId = posId;
        }

        public Builder adNum(int adNum) {
            return this;
        }

        public Builder width(int width) {
            return this;
        }

        public KsScene build() {
            return new KsScene(posId);
        }
    }
}
