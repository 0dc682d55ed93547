// Stand-in for the phone ROM's UI library (Amigo): the older package name of the progress dialog.
package amigo.app;

import android.content.Context;

public class AmigoProgressDialog extends amigoui.app.AmigoProgressDialog {

    public AmigoProgressDialog(Context context) {
        super(context);
    }

    public AmigoProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
