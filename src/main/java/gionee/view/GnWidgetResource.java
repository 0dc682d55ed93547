/*
 * Looks up a view id by name in the app's own package. It returns 0 for a null context or an
 * unknown name.
 */
package gionee.view;

import android.content.Context;
import android.util.Log;

public class GnWidgetResource {
	public static int getIdentifierById(Context context, String id) {
		int reid = 0;
		if( context == null ){
			Log.e("GnWidget", "context is null");
		}
		else{
			reid = context.getResources().getIdentifier(id, "id",
					context.getPackageName());
		}
		return reid;
	}
}
