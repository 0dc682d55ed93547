package com.obtatec.app.dependencycheck;

import android.os.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads the values the dependency checks compare: embedded text, files, system properties, kernel nodes. */
public class Util {
    /** The value of a static String field, or "" when the class or field is absent. */
    public static String getClassFieldValue(String className, String fieldName) {
        try {
            Object value = Class.forName(className).getField(fieldName).get(null);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getContextFromFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static String getSystemProperties(String name, String defValue) {
        return SystemProperties.get(name, defValue);
    }

    /** A kernel node's text, or "" when it cannot be read. */
    public static String getKernelNodeValue(String path) {
        return getContextFromFile(path);
    }
}
