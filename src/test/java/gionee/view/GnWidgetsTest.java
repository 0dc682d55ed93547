package gionee.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GnWidgetsTest {

    /** The dialog shows its title in its own title view, and its cancel icon closes it. */
    @Test
    public void dialogCancelIconClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GnAlertDialog dialog = new GnAlertDialog(activity);
        dialog.setTitle("Title");
        dialog.show();
        assertTrue(dialog.isShowing());
        TextView title = (TextView) dialog.mDialogTitleView.findViewById(R.id.zzzzz_gn_alert_dialog_title);
        assertEquals("Title", title.getText().toString());
        dialog.mDialogTitleView.findViewById(R.id.zzzzz_gn_dialog_cancel_icon).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The bar's back icon finishes the screen it sits in. */
    @Test
    public void actionBarBackFinishesTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GnActionBarCustomView bar = new GnActionBarCustomView(activity, "Title", "Sub");
        assertEquals("Title", ((TextView) bar.findViewById(R.id.zzzzz_gn_action_bar_title)).getText().toString());
        ((ImageView) bar.findViewById(R.id.zzzzz_gn_action_bar_back)).performClick();
        assertTrue(activity.isFinishing());
    }
}
