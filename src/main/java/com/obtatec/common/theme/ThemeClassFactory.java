/*
 * Creates objects reflectively, most notably a Resources instance that is either the platform
 * class or a theme class loaded from a dex or apk path through a lazily built DexClassLoader. The
 * static initializer runs before any method: it reads a system property to decide whether theming
 * is supported and reads the dex path from a properties file. Constructor lookup matches arguments
 * against declared constructors by arity and runtime type, allowing boxed values for primitive
 * parameters. Other helpers call hidden platform classes, methods declared on an object's own
 * class, and a resources method that returns layer drawables, turning most failures into a null
 * result with a printed stack trace.
 */
package com.obtatec.common.theme;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class ThemeClassFactory {
    /**
     * Set only by createSystemThemeCoreDexLoader; it stays null until reflectionResources first
     * runs, and createInstance with a dex path returns null while it is null.
     */
    static ClassLoader sClassLoader;

    private static final String TAG = "ThemeClassFactory";

    private static final boolean DEBUG_GETINSTANCE = false;

    private static final boolean DEBUG_PERFORMANCE = false;

    /**
     * True only when the property reads exactly "no"; if the property lookup fails, getProp
     * returns null, which leaves this false so the theme class is used.
     */
    private static boolean IS_THEME_NOT_SUPPORT = false;

    private static String sDexPath;

    private static final String LOAD_APK_KEY = "load_apk_path";
    private static final String THEME_RES_CLASS = "amigo.theme.core.res.GioneeResources";
    private static final String SYS_RES_CLASS = "android.content.res.Resources";
    private static final String THEME_CORE = "/system/app/theme-core.apk";
    private static final String THEME_PRO_FILE = "/data/misc/gionee/theme/files/theme.prop";
    private static final String DEX_FOLDER = "/data/misc/gionee/theme/dex";
    private static final String CORE = DEX_FOLDER + "/core";

    /**
     * Maps each primitive type to its wrapper, because reflection hands constructor arguments over
     * as boxed objects.
     */
    private static Map<Class, Class> primitiveMap;

    static {

        String theme_support_state = getProp("ro.gn.theme.prop", "no");

        IS_THEME_NOT_SUPPORT = "no".equals(theme_support_state);

        if (sDexPath == null) {
            sDexPath = getDexPath();
        }

        primitiveMap = new HashMap<Class, Class>();
        primitiveMap.put(boolean.class, Boolean.class);
        primitiveMap.put(byte.class, Byte.class);
        primitiveMap.put(char.class, Character.class);
        primitiveMap.put(short.class, Short.class);
        primitiveMap.put(int.class, Integer.class);
        primitiveMap.put(long.class, Long.class);
        primitiveMap.put(float.class, Float.class);
        primitiveMap.put(double.class, Double.class);

    }

    /**
     * @param className
     *            class full name
     * @param args
     *            Warning: very slow and inefficient code during searching for
     *            the right declared constructor
     * @return A instance of the specified type
     *         <p>
     *         Create an instance of the specified type class using its
     *         declared constructor;
     *         </p>
     */
    public static <T> T createInstance(String className, Object... args) {
        Object object = getInstanceHelper(className, args);
        if (object == null) {
            Log.d(TAG, "null object during finding :  " + className);
            // Failure to find or build the class surfaces here as a RuntimeException with no
            // message; the cast to T is unchecked, so a wrong type shows up later at the caller as
            // a ClassCastException.
            throw new RuntimeException();
        }
        return (T) object;
    }

    /**
     * @param className
     *            class full name,
     * @param args
     *            arguments
     * @return A instance of the specified type
     *         <p>
     *         Create an instance of the specified type class using its
     *         declared constructor;It will use custom class loader
     *         </p>
     */
    public static <T> T createInstance(String dexPath, String className, Object... args) {
        // Loads through sClassLoader; unlike the single-argument overload, a failed lookup returns
        // null instead of throwing.
        return sClassLoader == null ? null : (T)getInstanceHelper(sClassLoader, className, args);

    }


    public static Resources reflectionResources(Object... args) {
        if (sClassLoader == null) {
            // The loader is built on the first call even when theming is unsupported and the
            // platform class is used.
            createSystemThemeCoreDexLoader();
        }

        // With theming unsupported, a failure throws through createInstance(String, Object...); on
        // the theme path a failure returns null.
        return IS_THEME_NOT_SUPPORT ? (Resources) createInstance(SYS_RES_CLASS, args)
                : (Resources) createInstance(sDexPath, THEME_RES_CLASS, args);
    }


    public static Object getInstanceHelper(ClassLoader loader, String className, Object... args) {
        Object obj = null;
        Class<?> clz = null;
        if (className == null) {
            Log.e(TAG, "Interface full class name is null");
        } else {
            try {
                // A null loader raises NullPointerException here, which the catch below turns into
                // a null result like any other failure.
                clz = loader.loadClass(className);
                obj = getInstance(clz, args);
            } catch (Exception e) {
                // Only the exception's class name is logged, so its message and cause are lost.
                Log.w(TAG, "Exception: " + e.getClass().getName());
            }
        }
        return obj;
    }

    /**
     * @param className
     *            the desired full class name
     * @param args
     *            arguments
     * @return Maybe null when exception occurs
     * @brief Return the object instance of type <code><className></code>
     * */
    public static Object getInstanceHelper(String className, Object... args) {
        Object obj = null;
        Class<?> clz = null;
        if (className == null) {
            Log.e(TAG, "Interface full class name is null");
        } else {
            try {
                // Resolves through Class.forName with this class's own loader, so classes
                // reachable only via sClassLoader are not found here.
                clz = Class.forName(className);
                obj = getInstance(clz, args);
            } catch (Exception e) {
                Log.w(TAG, "Exception: " + e.getClass().getName());
            }
        }
        return obj;
    }

    private static Object getInstance(Class<?> clz, Object... args) throws Exception {
        Object obj;
        // With no arguments, only a public no-arg constructor is used; if there is none,
        // NoSuchMethodException propagates to the caller's catch.
        if (args.length == 0) {
            obj = clz.getConstructor().newInstance();
        } else {
            // Declared constructors of any visibility are considered, and each is made accessible
            // before its parameters are checked.
            Constructor<?>[] ctorList = clz.getDeclaredConstructors();
            Constructor<?> ct = null;
            for (int i = 0; i < ctorList.length; ++i) {
                ct = ctorList[i];
                ct.setAccessible(true);
                Class<?> paramTypes[] = ct.getParameterTypes();
                boolean match = true;
                if (paramTypes.length != args.length) {
                    continue;
                }
                for (int j = 0; j < paramTypes.length; ++j) {
                    if (args[j] == null) {
                        // a null argument is accepted for any parameter type
                        continue;
                    } else {
                        Class paramType = paramTypes[j];
                        Class actualType = args[j].getClass();
                        Log.d(TAG, "getInstanceHelper: paramType=" + paramType
                                + ", actualType=" + actualType);
                        // Example: args (5, "a") match an (int, String) constructor because int
                        // maps to Integer, but an Integer argument does not match a long
                        // parameter, since neither assignability nor the wrapper lookup covers
                        // widening.
                        if (paramType.isAssignableFrom(actualType) || (paramType.isPrimitive()
                                && primitiveMap.get(paramType).equals(actualType))) {
                            Log.d(TAG, "Parameter matched");
                        } else {
                            Log.d(TAG, "Parameter not matched, skip");
                            match = false;
                            break;
                        }
                    }
                }
                if (match) {
                    Log.d(TAG, "Constructor matched");
                    // The first match wins; when null arguments fit several constructors of the
                    // same arity, which one runs depends on the order getDeclaredConstructors
                    // returns, and reflection does not specify that order.
                    return ct.newInstance(args);
                }
            }
            // No constructor matched, so the caller receives null.
            obj = null;
        }

        return obj;
    }

    public static Method getDeclaredMethod(Object object, String methodName,
            Class<?>... parameterTypes) {
        Method method = null;

        // A null object throws NullPointerException here, and it is not caught.
        Class<?> clazz = object.getClass();
        try {
            // getDeclaredMethod searches only the runtime class itself, not its superclasses or
            // interfaces, so an inherited method yields null.
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return method;
    }

    public static Object invokeMethod(Object object, String methodName,
            Class<?>[] parameterTypes, Object... parameters) {
        Method method = getDeclaredMethod(object, methodName, parameterTypes);

        // Null is returned both for failures and for methods that return null or are void.
        Object result = null;
        if (method != null) {
            method.setAccessible(true);
            try {
                result = method.invoke(object, parameters);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static String getDexPath() {
        String dexPath = getString(LOAD_APK_KEY);
        // getString handles a missing or unreadable file itself; null here means the file loaded
        // but has no load_apk_path key.
        if (dexPath == null) {
            dexPath = THEME_CORE;
        }
        return dexPath;
    }

    private static IBinder getThemeBinder() {
        try {
            Class<?> c = Class.forName("android.os.ServiceManager");
            Method method = c.getMethod("getService", String.class);
            return (IBinder) method.invoke(c, "theme-core");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String getProp(String key, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getMethod("get", String.class, String.class);
            // For a static method the receiver passed to invoke is ignored; the call yields the
            // default when the property is unset, while a failed reflective call makes this method
            // return null.
            return (String) method.invoke(c, key, defaultValue);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getString(String name) {
        if (isThemeProFileNotExist()) {
            Log.d(TAG, "theme.pro file is not exist,obtain the " + name + " value fail.");
            // Returned for any requested name, not only the dex path key.
            return THEME_CORE;
        } else {
            Properties props = new Properties();
            FileInputStream fis = null;
            InputStreamReader inputStreamReader = null;
            try {
                fis = new FileInputStream(new File(THEME_PRO_FILE));
                inputStreamReader = new InputStreamReader(fis);
                props.load(inputStreamReader);
                // Returns null when the key is absent; the finally block still closes both streams
                // before the return completes.
                return props.getProperty(name);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "load name=" + name + ",which value is null.");
            // Reached only after an exception while opening or loading the file.
            return THEME_CORE;
        }
    }

    private static boolean isThemeProFileNotExist() {
        File themeProFile = new File(THEME_PRO_FILE);
        return !themeProFile.exists();
    }

    public static void addThemeSystemService() {
        try {
            Class<?> c = Class.forName("com.amigo.theme.AmigoEnhancedThemeManagerService");
            Method method = c.getMethod("main");
            // Calls the static no-argument main; any failure, including one thrown inside main, is
            // only printed.
            method.invoke(c);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void createFloder(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            // Permissions are set only when this call created the directory; a directory that
            // already exists keeps its own.
            boolean flag = file.mkdirs();
            if (flag) {
                // Execute and read are granted to all users, while write stays owner-only because
                // setWritable(true) is owner-only by default.
                file.setExecutable(true, false);
                file.setWritable(true);
                file.setReadable(true, false);
            }
        }
    }

    private static void createSystemThemeCoreDexLoader() {
        // The parent is created first so it gets its own permission setup; creating CORE alone
        // would make the parent through mkdirs without it.
        createFloder(DEX_FOLDER);
        createFloder(CORE);
        Log.d(TAG, "create ClassLoader...");
        // CORE receives the optimized dex output, no native library path is given, and classes are
        // looked up in the system loader before the dex file.
        sClassLoader = new DexClassLoader(sDexPath, CORE, null,
                ClassLoader.getSystemClassLoader());
    }

    public static Drawable getDrawable(PackageManager pm, String packageName, int icon,
            ApplicationInfo info) {

        Resources resources;
        try {
            // info is preferred over packageName when both are given; an unknown package yields
            // null.
            resources = getAppResources(pm, packageName, info);
            return getLayerDrawableFromResources(resources, icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }

    private static Resources getAppResources(PackageManager pm, String packageName,
            ApplicationInfo info) throws PackageManager.NameNotFoundException {
        Resources resources = null;
        if (info != null) {
            resources = pm.getResourcesForApplication(info);
        } else {
            resources = pm.getResourcesForApplication(packageName);
        }
        return resources;
    }

    private static Drawable getLayerDrawableFromResources(Resources resources, int icon) {
        // Found only if the runtime class of resources declares this method itself; otherwise the
        // result is null.
        Method method = getDeclaredMethod(resources, "getLayerDrawable", int.class);
        if (method == null) {
            return null;
        }
        try {
            Object obj = method.invoke(resources, icon);
            return obj == null ? null : (Drawable) obj;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Any failure of the reflective call gives null.
        return null;
    }
}
