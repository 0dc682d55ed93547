// Stand-in for the ad SDK's reflection helper (ad services are not rebuilt): invokes a method by name.
package com.obtatec.ad.sdkbase.common.utils;

public class ReflectionTools {

    public static Object getMethod(String className, Object receiver, String methodName, Class<?>[] types,
            Object[] parameters) throws Exception {
        return Class.forName(className).getMethod(methodName, types).invoke(receiver, parameters);
    }
}
