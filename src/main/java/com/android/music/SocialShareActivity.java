/*
 * Shows the song described by the launching intent (title, artist, cached cover name, song id) and
 * offers three share targets. onCreate fills the views, builds the share text, looks up the cover
 * in DrawableReference, registers the IWXAPI and starts a background thread that fetches the
 * track's file link through OnlineServer, storing it in sTrackitem on the UI thread. One button
 * sends a plain-text ACTION_SEND limited to one of two specific packages, or shows a dialog when
 * neither resolves. The other two buttons build a WXMusicObject message with a PNG thumbnail and
 * send it through the API, differing only in the scene value.
 */
package com.android.music;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.music.onlineserver.OnlineServer;
import com.android.music.onlineserver.OnlineServerBaseFactory;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.DrawableReference;
import com.android.music.utils.NetworkInfoListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;

import gionee.view.GnAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class SocialShareActivity extends Activity{
    private ImageButton mBackButton = null;
    private TextView mMusicTitle = null;
    private TextView mMusicArtist = null;
    private ImageView mSmallPic = null;
    private Button mSinaButton = null;
    private Button mWeixinButton = null;
    private Button mPengyouButton = null;
    private LinearLayout mSocialLayout = null;

    private Intent intent = null;
    private String sTitle = null;
    private String sArtist = null;
    /**
     * Song id from the intent; used for the online lookup and appended to the plain-text share.
     */
    private long iSongid = 0;
    /**
     * File link from the online lookup; null until the background thread posts a non-null result,
     * and used as the music URL in both messaging shares.
     */
    private String sTrackitem = null;

    private String sSmallpic = null;
    /**
     * Cover from DrawableReference, or null; null selects both the placeholder cover and the
     * decoded default thumbnail, and is the only case in which the thumbnail bitmap is recycled.
     */
    private Drawable drawableSrc = null;
    private static final String sBaiduUrl = "http://music.baidu.com/song/";

    private TrackInfoItem trackItem = null;

    private String sShareText = null;

    private String sShare = null;

    /**
     * Registered in onCreate, before any click can reach sendReq.
     */
    private IWXAPI api;
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_share);
        mBackButton = (ImageButton) findViewById(R.id.backbutton);
        mSinaButton = (Button) findViewById(R.id.sina);
        mWeixinButton = (Button) findViewById(R.id.weixin);
        mPengyouButton = (Button) findViewById(R.id.pengyou);
        mMusicArtist = (TextView) findViewById(R.id.musicTitle);
        mMusicArtist = (TextView)findViewById(R.id.musicArtist);
        mSmallPic = (ImageView)findViewById(R.id.smallPic);
        mMusicTitle = (TextView)findViewById(R.id.musicTitle);
        mMusicArtist = (TextView)findViewById(R.id.musicArtist);
		mSocialLayout = (LinearLayout)findViewById(R.id.social_share);
        sShare = getResources().getString(R.string.social_shares);
        intent = getIntent();
        sTitle = intent.getStringExtra("title");
        sArtist = intent.getStringExtra("artist");
        sSmallpic = intent.getStringExtra("smallpic");
        // getLongExtra returns its default when the extra is absent or not a long, so an int extra
        // is read through the getIntExtra fallback; with neither, the id is 0.
        iSongid = intent.getLongExtra("songid", intent.getIntExtra("songid", 0));

        mBackButton.setOnClickListener(mBackClickListener);
        mSinaButton.setOnClickListener(mSinaClickListener);
        mWeixinButton.setOnClickListener(mWeixinClickListener);
        mPengyouButton.setOnClickListener(mPengyouClickListener);

        mMusicTitle.setText(sTitle);
        mMusicArtist.setText(sArtist);
        
        String shareTextHint = getString(R.string.sharetexthint);
        // The resource's format placeholders are filled with the artist first, then the title.
        sShareText = String.format(shareTextHint, sArtist, sTitle);

        DrawableReference mDrawableReference = DrawableReference.getInstance();
        drawableSrc = mDrawableReference.getBitmapByName(sSmallpic);
        if (drawableSrc == null) {
            mSmallPic.setImageResource(R.drawable.cover_share);
        } else {
            mSmallPic.setImageDrawable(drawableSrc);
        }
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID,true);
        api.registerApp(WX_APP_ID);
        
        setBackground();
        
        // The thread field is started only here; a Thread cannot be started twice, and onCreate
        // runs once per instance.
        thread.start();
        
    }

    /**
     * Gives the root layout the application's shared background drawable.
     */
    private void setBackground() {
        Drawable bgDrawable = ((GnMusicApp) getApplication()).getBgDrawable();
        mSocialLayout.setBackgroundDrawable(bgDrawable);
        
    }


    /**
     * Runs the lookup off the UI thread, then copies the link on the UI thread so the click
     * handlers, which run there too, read sTrackitem from one thread; a null item leaves it
     * unchanged.
     */
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            OnlineServer server = OnlineServerBaseFactory.getOnlineServer();
            trackItem = server.getTrackInfoFromId(SocialShareActivity.this,iSongid,networkInfo);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackItem != null) {
                        sTrackitem = trackItem.getFileLink();
                    }
                }
             });
        }
    });

    /**
     * Forwards network events reported during the lookup to onNetworkInfo.
     */
    private NetworkInfoListener networkInfo = new NetworkInfoListener() {
        @Override
        public void networkInfo(int event, int info) {
            onNetworkInfo(event, info);
        }
    };

    /**
     * Empty hook; protected so a subclass can react to network events.
     */
    protected void onNetworkInfo(int event, int info) {
    }

    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener mSinaClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent =new Intent(Intent.ACTION_SEND);  
            intent.setType("text/plain");
            // The text is sShareText, then the song page prefix, then the id, so id 42 ends the
            // text with the prefix followed by 42.
            intent.putExtra(Intent.EXTRA_TEXT,sShareText+sBaiduUrl+iSongid);
            boolean isSinaInstalled = false;
            // Takes the first resolved activity, in resolver order, whose package is either of the
            // two checked names, and limits the intent to that package; with no match, or no
            // handler at all, the dialog is shown.
            List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
            if (!resolveInfo.isEmpty()) {
                for (ResolveInfo info : resolveInfo) {
                    ActivityInfo activity=info.activityInfo;
                    if (activity.packageName.equals("com.sina.mfweibo")) {
                        intent.setPackage("com.sina.mfweibo");
                        isSinaInstalled = true;
                        break;
                    }else if (activity.packageName.equals("com.sina.weibo")) {
                        intent.setPackage("com.sina.weibo");
                        isSinaInstalled = true;
                        break;
                    }
                }
            }
            if (isSinaInstalled) {
                // The chooser is titled with the social_shares string.
                startActivity(Intent.createChooser(intent,sShare));
            }else {
                final GnAlertDialog dialog = new GnAlertDialog(SocialShareActivity.this);
                dialog.setTitle(R.string.sina_dialog_title);
                dialog.setMessage(getResources().getString(R.string.sina_dialog_message));
                dialog.setButton(getResources().getString(R.string.dialog_button_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    };

    private View.OnClickListener mWeixinClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent =new Intent(Intent.ACTION_SEND);  
            intent.setType("text/plain");
            boolean isWeixinInstalled = false;
            // This text/plain query only detects whether the messaging package is installed; the
            // intent itself is never started.
            List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
            if (!resolveInfo.isEmpty()) {
                for (ResolveInfo info : resolveInfo) {
                    ActivityInfo activity=info.activityInfo;
                    if (activity.packageName.equals("com.tencent.mm")) {
                        isWeixinInstalled = true;
                        break;
                    }
                }
                if (!isWeixinInstalled) {
                    final GnAlertDialog dialog = new GnAlertDialog(SocialShareActivity.this);
                    dialog.setTitle(R.string.weixin_dialog_title);
                    dialog.setMessage(getResources().getString(R.string.weixin_dialog_message));
                    dialog.setButton(getResources().getString(R.string.dialog_button_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }
            }

            // The thumbnail is the cached cover's bitmap, or app_music decoded fresh when there is
            // none; the cast requires the cached drawable to be a BitmapDrawable.
            ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
            Bitmap bmp;
            if (drawableSrc == null) {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_music);
            }else{
                BitmapDrawable bd = (BitmapDrawable) drawableSrc;
                bmp = bd.getBitmap();
            }
            // PNG is lossless, so the quality value 100 has no effect; the whole encoded image
            // becomes thumbData.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            byte[] thumbData = output.toByteArray();
            WXMusicObject music = new WXMusicObject();
            music.musicUrl = sTrackitem;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.title = sTitle;
            msg.description = sArtist;
            msg.thumbData = thumbData;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            // share to a chat session
            req.scene = 0;
            req.message = msg;
            api.sendReq(req);
            // Only the freshly decoded bitmap is recycled; the cached cover's bitmap still backs
            // the image shown in mSmallPic.
            try {
                if (drawableSrc == null) {
                    bmp.recycle();
                }
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Follows the same steps as the chat share; only the scene value differs.
     */
    private View.OnClickListener mPengyouClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent =new Intent(Intent.ACTION_SEND);  
            intent.setType("text/plain");
            boolean isWeixinInstalled = false;
            List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
            if (!resolveInfo.isEmpty()) {
                for (ResolveInfo info : resolveInfo) {
                    ActivityInfo activity=info.activityInfo;
                    if (activity.packageName.equals("com.tencent.mm")) {
                        isWeixinInstalled = true;
                        break;
                    }
                }
                if (!isWeixinInstalled) {
                    final GnAlertDialog dialog = new GnAlertDialog(SocialShareActivity.this);
                    dialog.setTitle(R.string.weixin_dialog_title);
                    dialog.setMessage(getResources().getString(R.string.weixin_dialog_message));
                    dialog.setButton(getResources().getString(R.string.dialog_button_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }
            }

            ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
            Bitmap bmp;
            if (drawableSrc == null) {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_music);
            }else{
                BitmapDrawable bd = (BitmapDrawable) drawableSrc;
                bmp = bd.getBitmap();
            }
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            byte[] thumbData = output.toByteArray();
            WXMusicObject music = new WXMusicObject();
            music.musicUrl = sTrackitem;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.title = sTitle;
            msg.description = sArtist;
            msg.thumbData = thumbData;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            // share to the moments timeline
            req.scene = 1;
            req.message = msg;
            api.sendReq(req);
            try {
                if (drawableSrc == null) {
                    bmp.recycle();
                }
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

}
