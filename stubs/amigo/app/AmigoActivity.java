// Stand-in for the phone ROM's UI library (Amigo): an activity with the ROM's action bar.
package amigo.app;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

public class AmigoActivity extends Activity {
    private AmigoActionBar mAmigoActionBar;
    private boolean mOptionsMenuHidden;

    public AmigoActionBar getAmigoActionBar() {
        if (mAmigoActionBar == null && getActionBar() != null) {
            mAmigoActionBar = new AmigoActionBar(getActionBar());
        }
        return mAmigoActionBar;
    }

    /** Hides the options menu (e.g. while a list is in bulk edit mode) or shows it again. */
    public void setOptionsMenuHideMode(boolean hide) {
        mOptionsMenuHidden = hide;
        invalidateOptionsMenu();
    }

    /** The ROM copies the menu into its own menu bar; the platform shows item changes by itself. */
    public void updateOptionsMenu(Menu menu) {
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        boolean show = super.onPreparePanel(featureId, view, menu);
        return show && !(mOptionsMenuHidden && featureId == Window.FEATURE_OPTIONS_PANEL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && mAmigoActionBar != null
                && mAmigoActionBar.performBackClick(null)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
