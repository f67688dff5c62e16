// Stand-in for the cocos2d-x engine's GL view: no renderer runs; a plain dark background shows
// where the game would draw.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(30, 40, 90));
    }
}
