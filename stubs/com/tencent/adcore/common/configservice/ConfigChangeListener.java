// Stand-in for the Tencent ad SDK's config change callback (ad services are not rebuilt).
package com.tencent.adcore.common.configservice;

public interface ConfigChangeListener {
    void onConfigChange();
}
