/*
 * Returns the class itself as its Type, with no generic information added.
 */
package com.eltator.sdk.net.utilss.reflection;

import java.lang.reflect.Type;

public class ReflectionUtils {

    /** JSON 解析用的类型 */
    public static Type discoverType(Class<?> clazz) {
        return clazz;
    }
}
