// Stand-in for a Kuaishou native ad (com.kwad.sdk.api.KsNativeAd): the caller renders its material.
package com.kwad.sdk.api;

public class KsNativeAd {
}
