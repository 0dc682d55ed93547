package unnamed;

import android.view.View;

import com.example.shell.MainActivity;

/**
 * The test button's listener: it opens the screen's dialog.
 */
public class ButtonClickListener implements View.OnClickListener {
    private final MainActivity mActivity;

    public ButtonClickListener(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity.openDialog(mActivity);
    }
}
