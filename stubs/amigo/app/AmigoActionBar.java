// Stand-in for the phone ROM's UI library (Amigo): the older package name of the action bar.
package amigo.app;

import android.app.ActionBar;

public class AmigoActionBar extends amigoui.app.AmigoActionBar {

    public AmigoActionBar(ActionBar bar) {
        super(bar);
    }

    public static class Tab extends amigoui.app.AmigoActionBar.Tab {
        public Tab(ActionBar.Tab tab) {
            super(tab);
        }

        @Override
        public Tab setText(CharSequence text) {
            super.setText(text);
            return this;
        }

        @Override
        public Tab setTabListener(amigoui.app.AmigoActionBar.TabListener listener) {
            super.setTabListener(listener);
            return this;
        }
    }
}
