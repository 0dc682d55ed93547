/*
 * Exposes a fixed library version string built from constant parts.
 */
package gionee.view;

public class GnWidgetVersion {
    private static String mVersionNum = "GN_Widget." + "V4.0" + ".1." + "a";
	
	public static String getVersion(){
		return mVersionNum;
	}
}
