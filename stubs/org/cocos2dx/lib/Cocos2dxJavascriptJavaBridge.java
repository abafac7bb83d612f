// Stand-in for the Cocos2d-x JavaScript bridge: prints the JS it is given, which is what the game
// would receive.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        System.out.println("#evalString:" + value);
    }
}
