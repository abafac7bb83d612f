// Stand-in for the XG push SDK's config: the device token that XGPushManager made at the first
// registration ("" before it).
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static String getToken(Context context) {
        return XGPushManager.prefs(context).getString(XGPushManager.KEY_TOKEN, "");
    }
}
