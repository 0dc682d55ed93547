// Stand-in for the phone ROM's UI library (Amigo): a progress dialog on the platform's ProgressDialog.
package amigoui.app;

import android.app.ProgressDialog;
import android.content.Context;

public class AmigoProgressDialog extends ProgressDialog {

    public AmigoProgressDialog(Context context) {
        super(context);
    }

    public AmigoProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
