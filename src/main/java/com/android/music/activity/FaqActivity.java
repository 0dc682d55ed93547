/*
 * Shows a fixed FAQ screen. onCreate inflates the layout, then initTitle sets the title text and
 * makes the back button finish the activity. initView then recolours the texts to match the
 * current skin: questions get the skin's primary content colour and answers its secondary one, so
 * the two stay distinct on any background. The eighth question-and-answer pair is shown only when
 * the DTS sound-effect flag is set. Both init methods look views up by id, so they must run after
 * setContentView.
 */
package com.android.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.utils.SkinMgr;

public class FaqActivity extends MusicBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		// initTitle and initView find views in the layout inflated just above. Calling them
		// earlier would return null views and crash on the first setter.
		initTitle();
		initView();
	}

	private void initTitle() {
		TextView head = (TextView) findViewById(R.id.title);
		head.setText(R.string.faq_title);
		// Back only closes this screen and sets no result for the caller.
		final ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initView() {
		// Colours are read from the skin singleton at this moment, so they reflect the skin that
		// is active when the screen is created.
		SkinMgr skin = SkinMgr.getInstance();
		TextView question1 = (TextView) findViewById(R.id.question1);
		TextView question2 = (TextView) findViewById(R.id.question2);
		TextView question3 = (TextView) findViewById(R.id.question3);
		TextView question4 = (TextView) findViewById(R.id.question4);
		TextView question5 = (TextView) findViewById(R.id.question5);
		TextView question6 = (TextView) findViewById(R.id.question6);
		TextView question7 = (TextView) findViewById(R.id.question7);
		TextView question8 = (TextView) findViewById(R.id.question8);
		TextView question9 = (TextView) findViewById(R.id.question9);
		TextView question10 = (TextView) findViewById(R.id.question10);
		TextView response1 = (TextView) findViewById(R.id.response1);
		TextView response2 = (TextView) findViewById(R.id.response2);
		TextView response3 = (TextView) findViewById(R.id.response3);
		TextView response4 = (TextView) findViewById(R.id.response4);
		TextView response5 = (TextView) findViewById(R.id.response5);
		TextView response6 = (TextView) findViewById(R.id.response6);
		TextView response7 = (TextView) findViewById(R.id.response7);
		TextView response8 = (TextView) findViewById(R.id.response8);
		TextView response9 = (TextView) findViewById(R.id.response9);
		TextView response10 = (TextView) findViewById(R.id.response10);

		// Questions take the primary colour; the answers below take the secondary one.
		question1.setTextColor(skin.getContentColorPrimaryOnBackgroud());
		question2.setTextColor(skin.getContentColorPrimaryOnBackgroud());
		question3.setTextColor(skin.getContentColorPrimaryOnBackgroud());
		question4.setTextColor(skin.getContentColorPrimaryOnBackgroud());
		question5.setTextColor(skin.getContentColorPrimaryOnBackgroud());
		question6.setTextColor(skin.getContentColorPrimaryOnBackgroud());
		question7.setTextColor(skin.getContentColorPrimaryOnBackgroud());
		question8.setTextColor(skin.getContentColorPrimaryOnBackgroud());
		question9.setTextColor(skin.getContentColorPrimaryOnBackgroud());
		question10.setTextColor(skin.getContentColorPrimaryOnBackgroud());
		response1.setTextColor(skin.getContentColorSecondaryOnBackgroud());
		response2.setTextColor(skin.getContentColorSecondaryOnBackgroud());
		response3.setTextColor(skin.getContentColorSecondaryOnBackgroud());
		response4.setTextColor(skin.getContentColorSecondaryOnBackgroud());
		response5.setTextColor(skin.getContentColorSecondaryOnBackgroud());
		response6.setTextColor(skin.getContentColorSecondaryOnBackgroud());
		response7.setTextColor(skin.getContentColorSecondaryOnBackgroud());
		response8.setTextColor(skin.getContentColorSecondaryOnBackgroud());
		response9.setTextColor(skin.getContentColorSecondaryOnBackgroud());
		response10.setTextColor(skin.getContentColorSecondaryOnBackgroud());
		// DTS音效
		if (MusicUtils.GN_DTS_SUPPORT) {
			// Both branches set visibility explicitly, so the pair's default in the layout never
			// matters. GONE also frees the pair's space, so the entries that follow close up.
			question8.setVisibility(View.VISIBLE);
			response8.setVisibility(View.VISIBLE);
		} else {
			question8.setVisibility(View.GONE);
			response8.setVisibility(View.GONE);
		}
	}
}
