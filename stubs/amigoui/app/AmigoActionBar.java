// Stand-in for the phone ROM's UI library (Amigo): an action bar that wraps the platform action bar.
package amigoui.app;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public class AmigoActionBar {
    public static final int DISPLAY_SHOW_CUSTOM = ActionBar.DISPLAY_SHOW_CUSTOM;

    protected final ActionBar mBar;
    private View.OnClickListener mBackListener;

    public AmigoActionBar(ActionBar bar) {
        mBar = bar;
    }

    public static class LayoutParams extends ActionBar.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public interface TabListener {
        void onTabSelected(amigo.app.AmigoActionBar.Tab tab, FragmentTransaction ft);

        void onTabUnselected(amigo.app.AmigoActionBar.Tab tab, FragmentTransaction ft);

        void onTabReselected(amigo.app.AmigoActionBar.Tab tab, FragmentTransaction ft);
    }

    public void setTitle(CharSequence title) {
        mBar.setTitle(title);
    }

    public void setTitle(int resId) {
        mBar.setTitle(resId);
    }

    public void setLogo(int resId) {
        mBar.setLogo(resId);
    }

    public void setCustomView(View view) {
        mBar.setCustomView(view);
    }

    public void setCustomView(View view, ActionBar.LayoutParams lp) {
        mBar.setCustomView(view, lp);
    }

    public void setCustomView(int resId) {
        mBar.setCustomView(resId);
    }

    public View getCustomView() {
        return mBar.getCustomView();
    }

    public void setDisplayShowCustomEnabled(boolean show) {
        mBar.setDisplayShowCustomEnabled(show);
    }

    public void setDisplayShowTitleEnabled(boolean show) {
        mBar.setDisplayShowTitleEnabled(show);
    }

    public void setDisplayShowHomeEnabled(boolean show) {
        mBar.setDisplayShowHomeEnabled(show);
    }

    public void setDisplayHomeAsUpEnabled(boolean show) {
        mBar.setDisplayHomeAsUpEnabled(show);
    }

    public void setDisplayOptions(int options) {
        mBar.setDisplayOptions(options);
    }

    public void setBackgroundDrawable(Drawable d) {
        mBar.setBackgroundDrawable(d);
    }

    public void setShowHideAnimationEnabled(boolean enabled) {
    }

    public void show() {
        mBar.show();
    }

    public void hide() {
        mBar.hide();
    }

    public boolean isShowing() {
        return mBar.isShowing();
    }

    public void setNavigationMode(int mode) {
        mBar.setNavigationMode(mode);
    }

    public void setSelectedNavigationItem(int position) {
        if (position != mBar.getSelectedNavigationIndex()) {
            mBar.setSelectedNavigationItem(position);
        }
    }

    public amigo.app.AmigoActionBar.Tab newTab() {
        return new amigo.app.AmigoActionBar.Tab(mBar.newTab());
    }

    public void addTab(amigo.app.AmigoActionBar.Tab tab) {
        mBar.addTab(((Tab) tab).mTab);
    }

    /** The ROM bar draws its own tab indicator; the platform bar keeps its own colour. */
    public void setIndicatorBackgroundColor(int color) {
    }

    /** The ROM bar slides its tab indicator with the pager; the platform bar moves it on selection. */
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    public void onScrollToEnd(View v, MotionEvent event) {
    }

    public void updateActionMode() {
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        mBackListener = listener;
    }

    /** Called by the activity when the home/back item of the bar is pressed. */
    public boolean performBackClick(View v) {
        if (mBackListener == null) {
            return false;
        }
        mBackListener.onClick(v);
        return true;
    }

    public static class Tab implements ActionBar.TabListener {
        final ActionBar.Tab mTab;
        private TabListener mListener;

        protected Tab(ActionBar.Tab tab) {
            mTab = tab;
        }

        public Tab setText(CharSequence text) {
            mTab.setText(text);
            return this;
        }

        public Tab setTextColor(ColorStateList color) {
            return this;
        }

        public CharSequence getText() {
            return mTab.getText();
        }

        public int getPosition() {
            return mTab.getPosition();
        }

        public Tab setTabListener(TabListener listener) {
            mListener = listener;
            mTab.setTabListener(this);
            return this;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            mListener.onTabSelected((amigo.app.AmigoActionBar.Tab) this, ft);
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            mListener.onTabUnselected((amigo.app.AmigoActionBar.Tab) this, ft);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            mListener.onTabReselected((amigo.app.AmigoActionBar.Tab) this, ft);
        }
    }
}
