// Stand-in for the account SDK's ReflectionTools (the account service is not part of this app).
package com.obtatec.account.sdk.utils;

import java.lang.reflect.Method;

public class ReflectionTools {
    public static Object getMethod(String className, String methodName, Class[] types, Object[] args) throws Exception {
        Method method = Class.forName(className).getMethod(methodName, types);
        return method.invoke(null, args);
    }
}
