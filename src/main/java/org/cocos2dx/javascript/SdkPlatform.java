/*
 * Subclasses JHSDKPlatform with two fixed identifiers, set in the constructor and returned as 0
 * and 2101 by its getters.
 */
package org.cocos2dx.javascript;

import com.fenrelia.JHSDKPlatform;

public  class SdkPlatform extends  JHSDKPlatform {

    int _kyid;
    int _sdkid ;

    public  SdkPlatform(){
        _kyid = 0;
        _sdkid = 2101;
    }

    public  int getFenreliaId(){
        return _kyid;
    }

    public  int getSDKId(){
        return _sdkid;
    }

}
