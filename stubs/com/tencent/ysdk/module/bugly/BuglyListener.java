// Stand-in for the YSDK channel's crash report listener; the stand-in reports no crashes.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {

    byte[] OnCrashExtDataNotify();

    String OnCrashExtMessageNotify();
}
