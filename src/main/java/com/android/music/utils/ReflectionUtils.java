/*
 * Wraps Java reflection lookups and calls so that a failure becomes a log line, a printed stack
 * trace and a null result instead of an exception. Lookups search only members declared by the
 * given class itself, by name alone or by name and parameter types. The invoke helpers call the
 * found method either on a given receiver or, for static methods, with the Class object as the
 * receiver argument.
 */
package com.android.music.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    /**
     * Matches by name only and keeps the last match, so with overloads the result depends on the
     * unspecified order of getDeclaredMethods; returns null if nothing matches.
     */
    public static Method getMethod (Class<?> clzz, String methodName) {
        Method m = null;
        try {
            Method[] methods = clzz.getDeclaredMethods();//反射
            for (Method method : methods) {
                if (method.getName().equals(methodName)) {
                    m = method;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Gives 0 for a null method, so here a failed lookup looks the same as a method with no
     * parameters.
     */
    public static int getMethodParaCnt(Method m) {
        return (m == null ? 0 : m.getGenericParameterTypes().length);
    }

    public static Method getMethod(String className, String methodName, Class[] classParams) {
        Class<?> className1 = null;
        Method method = null;
        try {//反射
            className1 = Class.forName(className);
            method = className1.getDeclaredMethod(methodName, classParams);
        } catch (Exception e) {
            // className1 is still null here if Class.forName itself failed.
            LogUtil.i(TAG, "getMethod className=" + className1 + "    methodName=" + methodName);
            e.printStackTrace();
        } 
        return method;
    }

    public static Method getMethod(Class<?> className1, String methodName, Class[] classParams) {

        Method method = null;
        try {//反射
            method = className1.getDeclaredMethod(methodName, classParams);
        } catch (Exception e) {
            LogUtil.i(TAG, "getMethod className=" + className1.toString() + "    methodName=" + methodName);
            e.printStackTrace();
        } 
        return method;
    }

    /**
     * The Field is returned without changing its accessibility, so reading a private field still
     * needs setAccessible.
     */
    public static Field getField(String classNameS, String fieldName) {
        Field field = null;
        try {
            Class<?> className = Class.forName(classNameS);//反射
             field = className.getDeclaredField(fieldName);
        } catch (Exception e) {
            LogUtil.i(TAG, "getField fieldName =" + fieldName+ " classNameS="+classNameS);
            e.printStackTrace();
        }
        return field;
    }

    public static Field getField(Class<?> className, String fieldName) {
        Field field = null;
        try {//反射
             field = className.getDeclaredField(fieldName);
        } catch (Exception e) {
            LogUtil.i(TAG, "getField fieldName =" + fieldName+ " className="+className.toString());
            e.printStackTrace();
        }
        return field;
    }

    public static Object invoke(String classNameS, String methodNameS, Class [] types, Object [] args) {
        Object object = null;
        try {
            Class<?> className = Class.forName(classNameS);//反射
               Method method = className.getDeclaredMethod(methodNameS, types);
               // Method.invoke ignores the receiver for static methods, so passing the Class
               // object works only for them; an instance method throws and null is returned.
               object = method.invoke(className, args);
        } catch (Exception e) {
            LogUtil.i(TAG,
                    "invoke classNameS =" + classNameS + " methodNameS=" + methodNameS);
            e.printStackTrace();
        }
        return object;
    }

    public static Object invoke(Class<?> className, String methodNameS, Class [] types, Object [] args) {
        Object object = null;
        try {//反射
            Method method = className.getDeclaredMethod(methodNameS, types);
            object = method.invoke(className, args);
        } catch (Exception e) {
            LogUtil.i(TAG, "invoke e =" + e.toString());
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Overload for instance methods: receiveObject is the target, while className names the class
     * that declares the method, which may be a superclass of the receiver's type.
     */
    public static Object invoke (Object receiveObject, Class<?> className, String methodNameS, Class [] types, Object [] args) {
        Object object = null;
        try {//反射
            Method method = className.getDeclaredMethod(methodNameS, types);
            object = method.invoke(receiveObject, args);
        } catch (Exception e) {
            LogUtil.i(TAG, "invoke e =" + e.toString());
            e.printStackTrace();
        }
        return object;
    }

}
