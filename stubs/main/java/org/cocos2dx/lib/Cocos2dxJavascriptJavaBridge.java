// Stand-in for the cocos2d-x engine's JavaScript bridge: prints what the game script would
// receive instead of evaluating it.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        System.out.println("js: " + value);
        return 0;
    }
}
