/*
 * Home-page card that opens online music when tapped. The tap does not run the action directly; it
 * hands it to NetworkGuard wrapped in an OnCloseOnlyWlanCallback. When the action runs and
 * MusicPreference reports isAltmdOverdue, a dialog offers to cancel or to open the local songs
 * activity. Otherwise the music center opens and the click is reported to statistics.
 */
package com.obtatec.music.facade;

import amigo.app.AmigoAlertDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.music.GnMusicApp;
import com.android.music.NativeSongActivity;
import com.android.music.R;
import com.android.music.MusicCenterActivity;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;
import com.android.music.view.MusicStyleChangeRelativeLayout;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;

public class OnlineMusicCardRelativeLayout extends MusicStyleChangeRelativeLayout {

    private static final String LOG_TAG = "OnlineMusicCardRelativeLayout";
    /**
     * Set by every constructor; used to start activities and as the dialog's context, so it must
     * be able to host a dialog.
     */
    private Context mContext;
    
    public OnlineMusicCardRelativeLayout(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    public OnlineMusicCardRelativeLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public OnlineMusicCardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public OnlineMusicCardRelativeLayout(Context context) {
        super(context);
        mContext = context;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * The whole inner card view is the click target and also takes the skin's card background.
     */
    private void initView() {
        RelativeLayout onlineCardView = (RelativeLayout) findViewById(R.id.online_card_view);
        onlineCardView.setOnClickListener(onGotoClickListener);
        SkinMgr.getInstance().setHomePageCardBackground(onlineCardView);
    }
    
    /**
     * Each tap enqueues a new callback, so repeated taps can queue the action more than once.
     */
    private OnClickListener onGotoClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
            NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(false, true, new Runnable() {
                
                @Override
                public void run() {
                    // Reads the preference each time the action runs, so the choice between dialog
                    // and music center reflects the current state.
                    if (MusicPreference.isAltmdOverdue(GnMusicApp.getInstance())) {
                        AmigoAlertDialog alertDialog = new AmigoAlertDialog.Builder(mContext)
                        .setTitle(getResources().getString(R.string.statement))
                        .setMessage(MusicPreference.getAltmateOverdueNote(GnMusicApp.getInstance()))
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.listen_local, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button sends the user to local songs instead of the
                                // online page; this path reports no statistics event.
                                Intent intent = new Intent();
                                intent.setClass(mContext, NativeSongActivity.class);
                                mContext.startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .create();
                        alertDialog.show();
                    } else {
                        Intent intent = new Intent(mContext, MusicCenterActivity.class);
                        mContext.startActivity(intent);
                        // The click is reported only when the music center actually opens.
                        YouJuUtils.reportOnlineCardClick(mContext, "520\u9996\u9875\u70b9\u51fb\u4e8b\u4ef6",
                                "\u70b9\u51fb\u5728\u7ebf\u97f3\u4e50\u5361\u7247");
                    }
                }
            }));
        }
    };
}
