// Stand-in for the phone ROM's UI library (Amigo): an activity with the ROM's action bar.
package amigo.app;

import android.app.Activity;
import android.view.MenuItem;

public class AmigoActivity extends Activity {
    private AmigoActionBar mAmigoActionBar;

    public AmigoActionBar getAmigoActionBar() {
        if (mAmigoActionBar == null && getActionBar() != null) {
            mAmigoActionBar = new AmigoActionBar(getActionBar());
        }
        return mAmigoActionBar;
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
