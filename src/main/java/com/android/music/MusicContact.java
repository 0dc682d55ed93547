/*
 * Contact screen that shows two contact numbers read from preferences and lets the user copy
 * either one to the clipboard. Tapping a number reveals its copy label. Tapping the label puts
 * that number's text on the clipboard, hides the label and shows a toast. A touch release or
 * cancel on the surrounding layout hides both labels again; colors come from the current skin, and
 * the back button finishes the activity.
 */
package com.android.music;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;

public class MusicContact extends MusicBaseActivity {
    /**
     * Fetched once in onCreate and used by the copy cases of the click listener.
     */
    private ClipboardManager mClipboard = null;
    private ClipData clip;
    private TextView weixinnumber;
    private TextView qqnumber;
    private TextView weixincopy;
    private TextView qqcopy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_music);
        initTitle();
        if (mClipboard == null) {
            mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }

        RelativeLayout musicabout = (RelativeLayout) findViewById(R.id.music_about);
        TextView textView1 = (TextView) findViewById(R.id.textView1);
        TextView about_weixin = (TextView) findViewById(R.id.about_weixin);
        TextView qq_group = (TextView) findViewById(R.id.qq_group);
        weixincopy = (TextView) findViewById(R.id.weixin_copy);
        weixinnumber = (TextView) findViewById(R.id.weixin_number);
        qqcopy = (TextView) findViewById(R.id.qq_copy);
        qqnumber = (TextView) findViewById(R.id.qq_number);

        // The accent color marks the heading and the two tappable numbers, while the two labels
        // use the primary content color.
        textView1.setTextColor(SkinMgr.getInstance()
                .getAccentColor());
        weixinnumber.setTextColor(SkinMgr.getInstance()
                .getAccentColor());
        qqnumber.setTextColor(SkinMgr.getInstance()
                .getAccentColor());
        about_weixin.setTextColor(SkinMgr.getInstance()
                .getContentColorPrimaryOnBackgroud());
        qq_group.setTextColor(SkinMgr.getInstance()
                .getContentColorPrimaryOnBackgroud());
        try {
            // The preference holds both numbers joined by a comma. For example, "a,b" shows a in
            // the first number view and b in the second. An empty string leaves the layout's
            // default text, and any exception from reading or indexing the split result is printed
            // and logged so the screen still opens.
            String contact = MusicPreference.getContactToUs(this);
            LogUtil.i("Activity", "contact = " + contact);
            if (!"".equalsIgnoreCase(contact)) {
                String[] splitcon = contact.split(",");
                weixinnumber.setText(splitcon[0]);
                qqnumber.setText(splitcon[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Activity", "MusicContact exception");
        }
        // Underlining marks the two numbers as tappable.
        weixinnumber.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        qqnumber.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        weixinnumber.setOnClickListener(mOnClickListener);
        qqnumber.setOnClickListener(mOnClickListener);
        weixincopy.setOnClickListener(mOnClickListener);
        qqcopy.setOnClickListener(mOnClickListener);
        
        // Returning true consumes every touch on the layout, so a tap outside the numbers
        // dismisses any visible copy label on release or cancel.
        musicabout.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP) {
                    weixincopy.setVisibility(View.GONE);
                    qqcopy.setVisibility(View.GONE);
                }
                return true;
            }

        });
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each number and its copy label form a pair. The number reveals the label; the label
            // copies the number's current text, hides itself and shows a toast through the
            // application context.
            switch (v.getId()) {
                case R.id.weixin_number:
                    weixincopy.setVisibility(View.VISIBLE);
                    break;
                case R.id.weixin_copy:
                    clip = ClipData.newPlainText("Simple text", weixinnumber.getText());
                    mClipboard.setPrimaryClip(clip);
                    weixincopy.setVisibility(View.GONE);
                    MusicUtils.showToast(GnMusicApp.getInstance(), R.string.Clipboard);
                    break;
                case R.id.qq_number:
                    qqcopy.setVisibility(View.VISIBLE);
                    break;
                case R.id.qq_copy:
                    clip = ClipData.newPlainText("Simple text", qqnumber.getText());
                    mClipboard.setPrimaryClip(clip);
                    qqcopy.setVisibility(View.GONE);
                    MusicUtils.showToast(GnMusicApp.getInstance(), R.string.Clipboard);
                    break;

                default:
                    break;
            }
        }
    };

    private void initTitle() {
        // Sets the title bar text and makes its back button finish the screen.
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.contact_us);
        ImageButton imageButton = (ImageButton) findViewById(R.id.back);
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
