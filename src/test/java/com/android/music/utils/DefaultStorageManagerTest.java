package com.android.music.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultStorageManagerTest {

    /** The save-location screen finds the SD card as storage 2 and an unmounted card as none. */
    @Test
    public void numbersTheMountedStorages() {
        Context context = RuntimeEnvironment.getApplication();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).resetStorageVolumeList();
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("internal", new File("/storage/emulated/0"), "Internal",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd", new File("/storage/1234-5678"), "SD card",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).build());
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", new File("/storage/usb"), "USB",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_UNMOUNTED).setIsPrimary(false).setIsRemovable(true).build());

        DefaultStorageManager manager = DefaultStorageManager.getInstance();
        manager.updateMountPointList(context);
        assertEquals(2, manager.getMountedStorageList().size());
        assertEquals("/storage/emulated/0", manager.getStorageMountPath(DefaultStorageManager.STORAGE_INTERNAL));
        assertEquals("/storage/1234-5678", manager.getStorageMountPath(DefaultStorageManager.STORAGE_SD));
        assertFalse(manager.isStorageMounted(DefaultStorageManager.STORAGE_OTHER));
        assertNull(manager.getStorageMountPath(DefaultStorageManager.STORAGE_OTHER));
    }
}
