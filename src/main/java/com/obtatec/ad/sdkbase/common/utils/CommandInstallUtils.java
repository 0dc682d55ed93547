package com.obtatec.ad.sdkbase.common.utils;

import android.content.pm.PackageManager;
import android.net.Uri;

import com.obtatec.ad.sdkbase.common.Config;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Installs an APK through a PackageManager method that is not public API, so the method and its
 * flag are reached by reflection.
 */
public class CommandInstallUtils {

	/**
	 * 通过PackageManager安装应用
	 * 
	 * @param filePath 文件路径
	 */
	public static boolean installByPackageManager(String filePath){
		String classString = PackageManager.class.getName();
        try {
            String packageManagerString = "installPackage";

            Class<?> packageInstallObserverClazz = Class.forName("android.content.pm.IPackageInstallObserver");
            Field installFlagsField;
            try {
                installFlagsField = PackageManager.class.getDeclaredField("INSTALL_REPLACE_EXISTING");
            } catch (Exception e) {
                installFlagsField = PackageManager.class.getDeclaredField("INSTALL_REPLACE_EXISTING");
            }
            // Static field, so the instance argument is null.
            int installFlags = installFlagsField.getInt(null);

            // Order must match the target signature: (Uri, IPackageInstallObserver, int, String).
            Class<?>[] types = new Class[4];

            types[0] = Uri.class;
            types[1] = packageInstallObserverClazz;
            types[2] = int.class;
            types[3] = String.class;

            PackageManager pManager = UIUtils.getContext().getPackageManager();


            Object[] parameters = new Object[4];

            parameters[0] = Uri.fromFile(new File(filePath));
            parameters[1] = null;
            parameters[2] = installFlags;
            parameters[3] = Config.APP_PACKAGE_NAME;

            ReflectionTools.getMethod(classString, pManager, packageManagerString, types,  parameters);
            return true;

            } catch (Exception e) {
            e.printStackTrace();
            }
        return false;
	}
}
