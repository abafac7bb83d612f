// Stand-in for the YSDK channel's relation result; the stand-in sends none.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
