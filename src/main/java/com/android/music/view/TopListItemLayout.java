/*
 * Shows one top-list board with its title, play count and background picture, and opens
 * TopListActivity for it when tapped. setBoardItem drives each update: it fills the texts and
 * default background, queues a picture download if needed, then shows the best picture. A picture
 * comes from the item's local resource id if that is above -1, else from a cached file named after
 * the board id, else the default background. PicDownloadUtil reports a finished download as
 * message 0 on mHandler, which redraws only if the item is still the one shown. mBitmapDrawable
 * owns the loaded bitmap, which is recycled when replaced or on destroy.
 */
package com.android.music.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.AlertDlgFac;
import com.android.music.AppConfig;
import com.android.music.BoardItem;
import com.android.music.R;
import com.android.music.TopListActivity;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.PicDownloadUtil;

import java.io.File;

public class TopListItemLayout extends RelativeLayout {
    private static final String LOG_TAG = "TopListItemLayout";
    private TextView mTV_Num;
    private TextView mTV_Title;
    private ImageView mIV_Pic;
    private BoardItem mItem;
    private BitmapDrawable mBitmapDrawable = null;
    /**
     * -1 means unset; setDefaultBg keeps the first positive value, so setDefaultBg(5) then
     * setDefaultBg(7) leaves 5, while zero or negative values can still be overwritten.
     */
    private int mDefaultBg = -1;
    private MusicStyleChangeRelativeLayout mLayout;

    public TopListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void destroy() {
        clearImageViewBitmap();
    }
    
    public void setDefaultBg(int bg) {
        if (mDefaultBg <= 0) {
            mDefaultBg = bg;
        }
    }

    @Override
	protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }
    
    public void setBoardItem(BoardItem item) {
        // A missing picture is queued before showPic runs, so the default background shows until
        // the download message arrives.
        mItem = item;
        displayBillBoardInfo();
        downloadPic();
        showPic();
    }
    
    private void clearImageViewBitmap() {
        // Recycles the bitmap of the drawable this view loaded from a file; resource backgrounds
        // are not touched.
        try {
            if (mBitmapDrawable != null) {
                Bitmap bitmap = mBitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
    
    private void initView() {
        mLayout = (MusicStyleChangeRelativeLayout) findViewById(R.id.toplist);
        mIV_Pic = (ImageView) findViewById(R.id.toplist_pic);
        mTV_Num = (TextView) findViewById(R.id.toplist_text_num);
        mTV_Title = (TextView) findViewById(R.id.toplist_text_name);
        
        mLayout.setOnClickListener(item_OnClickListener);  
    }
    
    private void displayBillBoardInfo() {
        try {
            if (mItem != null) {
                String boardTitle = mItem.getBoardTitle();
                Log.d(LOG_TAG, "displayBillBoardInfo  boardTitle ==" + boardTitle);
                if (boardTitle != null) {
                    mTV_Title.setText(boardTitle);
                }
                String num = mItem.getPlayedNumbers();
                if (num != null) {
                    mTV_Num.setText(num);
                }
                // A default is set here so the image has a background even before showPic picks
                // the real one.
                if (mDefaultBg > 0) {
                    mIV_Pic.setBackgroundResource(mDefaultBg);
                } else {
                    mIV_Pic.setBackgroundResource(R.drawable.bg_top_default_1);
                }
            }
        } catch (Exception e) {
         e.printStackTrace();
        }
    }
    
    private boolean isExistPic(String path) {
        File file = new File(path);
        return file.exists();
    }
    
    private void showPic() {
        if (mItem != null) {
            int backgroundId = mItem.getBoardLocalBackground();
            // Any id above -1 is a local resource; downloadPic uses the matching threshold of -1
            // or less for remote pictures.
            if (backgroundId > -1) {
                mIV_Pic.setBackgroundResource(backgroundId);
            } else {
                String picPath = getBillBoardPicPath(mItem.getBoardId());
                if (isExistPic(picPath)) {
                    // The new drawable is attached before the old bitmap is recycled, so the view
                    // never holds a recycled bitmap as its background.
                    BitmapDrawable tmp = ImageUtil.getBitmapDrawableByPath(mContext, picPath);
                    mIV_Pic.setBackground(tmp);
                    clearImageViewBitmap();
                    mBitmapDrawable = tmp;
                } else {
                    if (mDefaultBg > 0) {
                        mIV_Pic.setBackgroundResource(mDefaultBg);
                    } else {
                        mIV_Pic.setBackgroundResource(R.drawable.bg_top_default_1);
                    }
                }
            }
        }
    }
    
    private void downloadPic() {
        if (mItem != null && mItem.getBoardLocalBackground() <= -1) {
            String backgroundUrl = mItem.getBackgroundUrl();
            String picPath = getBillBoardPicPath(mItem.getBoardId()); 
            // A download is queued only when no cached file exists and the URL is usable.
            if (!isExistPic(picPath) && isUrlValid(backgroundUrl)) {
                PicDownloadUtil downloadUtil = PicDownloadUtil.getInstance();
                downloadUtil.addItemToDownloadList(mItem, mHandler);
            }
        }
    }
    
    
    private boolean isUrlValid(String backgroundUrl) {
        // The literal text "null" counts as no URL, just like a null reference.
        return backgroundUrl != null && !backgroundUrl.equals("null");
    }
    
    private String getBillBoardPicPath(String billBoardId) {
        // For board id "7" this gives BILL_BOARD_PIC_PATH followed by "top_list_bg_new_7";
        // downloadPic and showPic use the same name.
        String path = OnlineUtil.BILL_BOARD_PIC_PATH + "top_list_bg_new_" + billBoardId;
        return path;
    }
    
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case 0:
                    // The item is compared because setBoardItem may have put a different board in
                    // this view since the download was queued.
                    if (msg.obj != null && msg.obj instanceof BoardItem) {
                        BoardItem item = (BoardItem) msg.obj;
                        if (item.equals(mItem)) {
                            showPic();
                            invalidate();
                        }
                    }
                    break;
                }
         
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    class TopBoardClickListener implements DialogInterface.OnClickListener {
        protected TopBoardClickListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // BUTTON1 is the positive button: it turns off the WLAN-only preference and then
                // opens the board; other buttons do nothing here.
                case DialogInterface.BUTTON1:
                    MusicPreference.setConnectNetOnlyWlan(mContext, false);
                    enterTopListActivity();
                    break;
            }
        }
    }
    
    private View.OnClickListener item_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When this check is true, a traffic warning dialog is shown first and the board opens
            // only from its positive button.
            if (AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()) {
                TopBoardClickListener dialogButtonListener = new TopBoardClickListener();
                AlertDlgFac.createTrafficAlertDlg(mContext, dialogButtonListener).show();
            } else {
                enterTopListActivity();
            }
            
        }
    };
    
    private void enterTopListActivity() {
        if (mItem != null) {
            Intent intent = new Intent(mContext, TopListActivity.class);
            Bundle bundle = new Bundle();
            // The board id and title go in a bundle under the "data" extra; CLEAR_TOP brings an
            // existing TopListActivity to the top instead of stacking another.
            bundle.putString("id", mItem.getBoardId());
            bundle.putString("title", mItem.getBoardTitle());
            intent.putExtra("data", bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        }
    }
}
