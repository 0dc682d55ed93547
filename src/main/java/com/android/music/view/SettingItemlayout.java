/*
 * After inflation, recolors the title and summary text from the current SkinMgr skin and, for the
 * white theme, swaps the right-hand icon. The inflated content must contain views with the ids
 * title, summary and icon_right, or the lookups return null.
 */
package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.utils.SkinMgr;

/**
 * 设置页面引用的layout，在这里完成字体颜色和图标的修改
 *
 */
public class SettingItemlayout extends RelativeLayout{
	public SettingItemlayout(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		/*获取对应的资源的ID*/
		TextView title = (TextView) findViewById(android.R.id.title);
		ImageView img = (ImageView) findViewById(R.id.icon_right);
		
		/*设置颜色和图标*/
		title.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
		TextView summer = (TextView) findViewById(android.R.id.summary);
		summer.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
		// Other themes keep whatever image the layout XML gives icon_right.
		if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
			img.setImageResource(R.drawable.more_12_skin_white);
		}
		
	}

	public SettingItemlayout(Context context) {
		super(context);
	}

	public SettingItemlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
}
