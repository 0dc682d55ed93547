/*
 * A container that, once attached to a window, puts a fragment supplied beforehand into one of
 * four fixed slots chosen by an index. It commits with commitAllowingStateLoss, so the commit does
 * not throw after the Activity has saved its state. If setFragment was not called before
 * attachment, nothing is placed.
 */
package com.android.music.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.music.R;

public class FragmentLayout extends RelativeLayout{
	private Context mContext;
	private Fragment mFragment;
	private int mID;

	public FragmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public void setFragment(Fragment fragment , int id) {
		mFragment = fragment;
		mID = id;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mFragment != null) {
			FragmentTransaction ft = ((Activity)mContext).getFragmentManager().beginTransaction();
			// Ids 0, 1 and 2 pick the first three slots. Any other value, negatives included,
			// falls to the fourth. The context must be an Activity.
			if (mID == 0) {
				ft.replace(R.id.fragment_layout1, mFragment).commitAllowingStateLoss();
			}else if(mID == 1) {
				ft.replace(R.id.fragment_layout2, mFragment).commitAllowingStateLoss();
			}else if (mID == 2){
				ft.replace(R.id.fragment_layout3, mFragment).commitAllowingStateLoss();
			}else {
				ft.replace(R.id.fragment_layout4, mFragment).commitAllowingStateLoss();
			}
		}
	}
}
