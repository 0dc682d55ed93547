// Stand-in for the Tencent ad SDK's config service (ad services are not rebuilt).
package com.tencent.adcore.common.configservice;

import java.util.ArrayList;

import org.w3c.dom.Document;

public interface ConfigService {
    void addListener(ConfigChangeListener listener);

    void removeListener(ConfigChangeListener listener);

    Document dump();

    boolean getBoolean(String key, boolean defaultValue);

    double getDouble(String key, double defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    ArrayList<String> getStringList(String key);

    void refresh(String key);
}
