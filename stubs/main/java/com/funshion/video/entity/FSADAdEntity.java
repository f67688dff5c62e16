// Stand-in for the Funshion ad SDK's ad data (com.funshion.video.entity.FSADAdEntity and its AD entries).
package com.funshion.video.entity;

public class FSADAdEntity {

    public static class AD {
    }
}
