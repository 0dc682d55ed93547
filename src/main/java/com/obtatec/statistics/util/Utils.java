package com.obtatec.statistics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemProperties;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public class Utils {
	public static final boolean IS_GIONEE_ROM = "GIONEE".equalsIgnoreCase(Build.MANUFACTURER);
	public static final boolean MTK_GEMINI_SUPPORT = "1".equals(SystemProperties.get("ro.mediatek.gemini_support"));
	public static final boolean QC_MULTISIM_SUPPORT = SystemProperties.get("persist.radio.multisim.config").length() > 0;

	public static boolean isNull(Object o) {
		return o == null || (o instanceof String && ((String) o).length() == 0);
	}

	public static boolean isNotNull(Object o) {
		return !isNull(o);
	}

	/** The calling method's name, for log lines. */
	public static String getFunctionName() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		return stack.length > 3 ? "[" + stack[3].getMethodName() + "] " : "";
	}

	public static void closeIOStream(Closeable... streams) {
		for (Closeable stream : streams) {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** 1 for Wi-Fi, 0 for mobile data, -1 without a connection. */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** The NetworkUtils group (2G, 3G, 4G, WIFI or Unknown) of a connection type and subtype. */
	public static String getMainNetworkType(String typeName, int subType) {
		return NetworkUtils.getNetworkGroup(typeName, NetworkUtils.getNetworkNameByType(subType));
	}

	public static String getMultiSImSupportPlatform() {
		if (MTK_GEMINI_SUPPORT) {
			return "mtk_multisim";
		}
		return QC_MULTISIM_SUPPORT ? "qcom_multisim" : "";
	}

	/** The operator name of a SIM slot, as the platform's telephony properties list it. */
	public static String getOperatorForMutiSimCard(int slot, String platform) {
		String names = SystemProperties.get("gsm.operator.alpha");
		String[] parts = names.split(",");
		return slot < parts.length ? parts[slot] : "";
	}

	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getVersionInfo(Context context) {
		return getAppVersionName(context) + "\n";
	}

	public static String getErrorInfo(Throwable throwable) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		printWriter.close();
		return writer.toString();
	}

	public static boolean isDateToday(long time) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}
}
