/*
 * Backs a scrolling list of an artist's microblog posts: row 0 is a header with a blurred
 * background, a round avatar and three counts; each middle row shows one post; the last row is a
 * button that opens the artist's profile. Rows come from the shared list of string maps, read by
 * key such as "text", "created_at" and the thumbnail and original picture URLs. Once
 * startImageThread is called, a background thread downloads thumbnails into two position-keyed
 * maps and posts a refresh after each item, and getView reads those maps. The header bitmaps are
 * cached in fields after the first successful build.
 */
package com.android.music;

import amigoui.app.AmigoAlertDialog;
import amigoui.widget.AmigoButton;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.utils.BlurBitmapParam;
import com.android.music.utils.BlurBitmapUtils;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.OnlineUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * this is SingerWeiboActivity's Adapter.
 * 
 */
public class SingerWeiboAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Row data, one map per list position. Index 0 is drawn as the header and the last index as
     * the button, so only the entries in between are rendered as posts.
     */
    private List<Map<String, String>> mList;
    private Context mContext;
    private static final int WEIBO_NUMBER = 10;
    /**
     * Main-post thumbnails keyed by list position. The background download thread writes to it and
     * getView reads it on the UI thread, which is why the constructor wraps it in a synchronized
     * map.
     */
    private Map<Integer, Drawable> mMap;
    /**
     * Thumbnails of the retweeted post, keyed by the same list positions as mMap.
     */
    private Map<Integer, Drawable> mMapRetweented;
    private String mStatuses;
    private String mFriends;
    private String mFollowers;
    private Bitmap mArtistPic;

    private String mFirstBgPath;
    private String mUids;

    /**
     * Cached round avatar built by getRoundPic; once it is non-null, later header builds reuse it.
     */
    private Bitmap mRoundWeiboBitmap;
    /**
     * Cached blurred, screen-wide header background; once the blur thread sets it, initSingerPic
     * uses it directly.
     */
    private Bitmap mBlurResizedBitmap;

    /**
     * The three values are shown as-is in the header's statusnum, friendnum and forwardnum
     * TextViews, so they should be set before the list first draws row 0.
     */
    public void setArtistInfo(String statusnum, String friendsnum, String forwardnum) {
        mStatuses = statusnum;
        mFriends = friendsnum;
        mFollowers = forwardnum;
    }

    public void setArtistPic(Bitmap artistpic) {
        mArtistPic = artistpic;
    }

    public void setArtistName(String artistname) {

    }

    public void setFirstBgPath(String firstPicBg) {
        mFirstBgPath = firstPicBg;
    }

    /**
     * The context is cast to Activity both in the download thread and in several click paths, so
     * it must be an Activity or those casts throw ClassCastException. The thread is only created
     * here; it does not run until startImageThread.
     */
    public SingerWeiboAdapter(Context context, List<Map<String, String>> list) {
        mContext = context;
        mList = list;
        mMap = Collections.synchronizedMap(new HashMap<Integer, Drawable>());
        mMapRetweented = Collections.synchronizedMap(new HashMap<Integer, Drawable>());
        mLayoutInflater = LayoutInflater.from(mContext);
        imageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop stops at size - 1, so the last entry, which is the button row, is never
                // downloaded. Index 0 is visited too, although getView never draws a post at
                // position 0.
                if (mList.size() != 0) {
                    for (int i = 0; i < mList.size() - 1; i++) {
                        Map<String, String> map = (HashMap<String, String>) mList.get(i);
                        String thumbnail_pic = map.get("thumbnail_pic");
                        downloadBitmap(mMap, i, thumbnail_pic);
                        String thumbnail_pic_retweeted = map.get("thumbnail_pic_retweeted");
                        downloadBitmap(mMapRetweented, i, thumbnail_pic_retweeted);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }

        });
    }

    /**
     * download a bitmap from url.
     * 
     * @param map map to store the bitmap.
     * @param i index for the bitmap.
     * @param url url to download a custome bitmap.
     */
    void downloadBitmap(Map<Integer, Drawable> map, int i, String url) {
        // A null URL is skipped, leaving no map entry; getView then shows the placeholder. Any
        // download or decode exception is printed and swallowed, with the same result.
        if (url != null) {
            try {
                InputStream input = OnlineUtil.getInputStreamByUrl(url);
                Drawable thumbnail_pic_drawable = Drawable.createFromStream(input, null);
                // If Drawable.createFromStream cannot decode the data it stores null, and getView
                // treats a null value the same as a missing one.
                map.put(Integer.valueOf(i), thumbnail_pic_drawable);
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    // thread for fetching artist weibo pictures
    private Thread imageThread;

    /**
     * start the image thread
     */
    public void startImageThread() {
        // The thread can only be started once; a second call throws IllegalThreadStateException
        // from Thread.start.
        if (imageThread != null) {
            imageThread.start();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    /**
     * set artist uids.
     * 
     * @param uids uids from sina.
     */
    public void setUids(String uids) {
        // The value is appended into the profile URI in mSinaButtonOnclickListener. If it was
        // never set, string concatenation inserts the literal text null.
        mUids = uids;
    }

    /**
     * this is adapter's viewholder.
     * 
     */
    private static class ViewHolder {
        TextView weiboText;
        ImageView weiboImage;
        LinearLayout forwardSina;
        TextView fowardWeiboUser;
        TextView fowardWeiboText;
        ImageView forwardWeiboImage;
        TextView displaytimeText;
        LinearLayout weiboContent;
        AmigoButton loadSina;
    }

    /**
     * this is adapter's viewholder for first item.
     * 
     */
    private static class FirstViewHolder {
        ImageView bg;
        ImageView iv;
        TextView mStatusText;
        TextView mFriendsText;
        TextView mFollowsText;
    }

    /**
     * resize the bg picture.
     * 
     * @param targetWidth target width.
     * @param bm bitmap already blurry.
     * @return
     */
    private Bitmap getResizeBitmap(float targetWidth, Bitmap bm) {
        // Both scale factors use targetWidth, so the result is always a targetWidth x targetWidth
        // square whatever the input's aspect ratio. For example, a 500x250 bitmap with targetWidth
        // 1080 scales by 2.16 horizontally and 4.32 vertically, giving 1080x1080.
        if (bm == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = (targetWidth / width);
        float scaleHeight = (targetWidth / height);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizeBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizeBitmap;
    }

    /**
     * set source for first item's bg.
     * 
     * @param view image view
     */
    private void initSingerPic(final View view) {

        // Cached path: once a blur has finished, every later header build shows it at once without
        // decoding or blurring again.
        if (mBlurResizedBitmap != null) {
            ((ImageView) view).setImageBitmap(mBlurResizedBitmap);
            return;
        }

        // The default background is used when no path was set or the file fails to decode.
        if (mFirstBgPath == null) {
            ((ImageView) view).setImageResource(R.drawable.bg_default);
        } else {
            final Bitmap bm = ImageUtil.decodeFile(mFirstBgPath);
            if (bm == null) {
                ((ImageView) view).setImageResource(R.drawable.bg_default);
            } else {
                // The source is first shrunk to a fixed 500x500, which bounds the cost of the blur
                // done on the worker thread.
                final Bitmap bitmap = Bitmap.createScaledBitmap(bm, 500, 500, false);
                if (bitmap != null) {
                    // Blurring and resizing run off the UI thread. Until the thread finishes, this
                    // ImageView has no image set by this method, and the result is applied to the
                    // view captured here through runOnUiThread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            BlurBitmapParam bbp = new BlurBitmapParam(1.0f, 1.0f,
                                    4);
                            Bitmap blurryBitmap = BlurBitmapUtils.getBlurBitmap(bitmap, bbp);
                            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                            float targetWidth = dm.widthPixels;
                            // The blurred image is stretched to a square as wide as the screen,
                            // per getResizeBitmap, and stored so later calls take the cached path.
                            mBlurResizedBitmap = getResizeBitmap(targetWidth, blurryBitmap);

                            ((Activity) mContext).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ((ImageView) view).setImageBitmap(mBlurResizedBitmap);

                                }
                            });
                        }
                    }).start();
                }
            }
        }

    }

    /**
     * Builds the avatar shown in the header. The default head drawable is decoded only to learn
     * its width and height.
     */
    private Bitmap getRoundPic() {
        if (mRoundWeiboBitmap != null) {
            return mRoundWeiboBitmap;
        }
        Bitmap bmr = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.singer_head_default);
        int width = bmr.getWidth();
        int height = bmr.getHeight();
        // mArtistPic is scaled to a square whose side is the default image's width; with no artist
        // picture this returns null, nothing is cached, and the next header build tries again.
        Bitmap b = getResizeBitmap(width, mArtistPic);
        if (b == null) {
            return null;
        }
        // Half the width gives a full circle. For example, a 120px wide default image gives a
        // 120x120 bitmap with radius 60.
        int radius = (width) / 2;
        mRoundWeiboBitmap = ImageUtil.round(b, width, height, radius, false);
        return mRoundWeiboBitmap;
    }

    /**
     * this is get first view's as the first item.
     * 
     * @param convertView
     * @return
     */
    private View getFirstView(View convertView) {
        // The header is inflated fresh on every call, ignores convertView and gets no tag. Because
        // it has no tag, getView's tag check stops a recycled header from being reused as a post
        // row.
        convertView = mLayoutInflater.inflate(R.layout.activity_singer_weibo_adapter_first, null);
        FirstViewHolder holder = new FirstViewHolder();
        holder.bg = ((ImageView) convertView.findViewById(R.id.artistpicbg));
        initSingerPic(holder.bg);
        holder.iv = ((ImageView) convertView.findViewById(R.id.artistweibopic));
        holder.iv.setImageBitmap(getRoundPic());
        holder.mStatusText = ((TextView) convertView.findViewById(R.id.statusnum));
        holder.mFriendsText = ((TextView) convertView.findViewById(R.id.friendnum));
        holder.mFollowsText = ((TextView) convertView.findViewById(R.id.forwardnum));
        holder.mStatusText.setText(mStatuses);
        holder.mFriendsText.setText(mFriends);
        holder.mFollowsText.setText(mFollowers);
        return convertView;
    }

    /**
     * this is set forward image's onclick listener.
     * 
     * @param viewHolder view holder.
     * @param value url path.
     * @param isForwardImage whether it is a forward image.
     */
    void setImageOnclickListener(ViewHolder viewHolder, final String value,
            final boolean isForwardImage) {
        // Chooses the main or the retweeted image view. The two paths also differ in the intent
        // extra key that carries the URL.
        ImageView imageView;

        if (isForwardImage) {
            imageView = viewHolder.forwardWeiboImage;
        } else {
            imageView = viewHolder.weiboImage;
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-image screen opens only when NetworkUtil reports a connection;
                // otherwise a short toast with the network warning is shown and nothing is
                // started.
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    String path = "";
                    if (isForwardImage) {
                        path = "original_pic_retweeted";
                    } else {
                        path = "original_pic";
                    }
                    Intent intent = new Intent();
                    intent.setClass(mContext, SingerWeiboFullImageActivity.class);
                    intent.putExtra(path, value);
                    mContext.startActivity(intent);
                } else {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    mContext,
                                    mContext.getResources().getString(
                                            R.string.singerweibo_net_warning),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    /**
     * Shared by the button on the last row. It checks whether either of two hard-coded package
     * names is installed and, if so, opens the profile URI built from mUids with ACTION_VIEW.
     * Otherwise it shows a dialog whose single button only dismisses it.
     */
    View.OnClickListener mSinaButtonOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean blnIsInstall = false;
            List<PackageInfo> list = mContext.getPackageManager().getInstalledPackages(
                    PackageManager.GET_PERMISSIONS);
            // The scan stops at the first match; an empty package list leaves blnIsInstall false,
            // so the dialog path runs.
            if (!list.isEmpty()) {
                for (PackageInfo packageInfo : list) {
                    if (packageInfo.packageName.equals("com.sina.mfweibo")
                            || packageInfo.packageName.equals("com.sina.weibo")) {
                        blnIsInstall = true;
                        break;
                    }
                }
            }
            if (blnIsInstall) {
                Intent weiboIntent = new Intent();
                weiboIntent.setAction("android.intent.action.VIEW");
                weiboIntent.setData(Uri.parse("sinaweibo://userinfo?uid=" + mUids));
                mContext.startActivity(weiboIntent);
            } else {
                AmigoAlertDialog alertDialog = AlertDlgFac.createDlg(mContext);
                alertDialog.setTitle(R.string.singerweibo_dialog_title);
                alertDialog.setMessage(mContext.getResources().getString(
                        R.string.singerweibo_dialog_content));
                alertDialog.setButton(mContext.getResources()
                        .getString(R.string.dialog_button_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }

        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Position 0 always returns the header and skips the holder logic entirely.
        if (position == 0) {
            convertView = getFirstView(convertView);
            return convertView;
        }

        Map<String, String> map = mList.get(position);
        /**
         * 初始加载
         */
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.activity_singer_weibo_adapter, null);
            holder = new ViewHolder();
            holder.weiboText = ((TextView) convertView.findViewById(R.id.weibotext));
            holder.weiboImage = ((ImageView) convertView.findViewById(R.id.weiboimage));
            holder.forwardSina = ((LinearLayout) convertView.findViewById(R.id.forwardsina));
            holder.fowardWeiboUser = ((TextView) convertView.findViewById(R.id.forwarduser));
            holder.fowardWeiboText = ((TextView) convertView.findViewById(R.id.forwardusertext));
            holder.forwardWeiboImage = ((ImageView) convertView
                    .findViewById(R.id.forwardweiboimage));
            holder.displaytimeText = ((TextView) convertView.findViewById(R.id.displaytimetext));
            holder.weiboContent = (LinearLayout) convertView.findViewById(R.id.weibocontent);
            holder.loadSina = (AmigoButton) convertView.findViewById(R.id.loadsina);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The last position becomes the button row, and the post content is hidden. Each branch
        // sets both visibilities because recycled views may carry the other state.
        if (position == mList.size() - 1) {
            holder.weiboContent.setVisibility(View.GONE);
            holder.loadSina.setVisibility(View.VISIBLE);
            holder.loadSina.setOnClickListener(mSinaButtonOnclickListener);
        } else {

            holder.weiboContent.setVisibility(View.VISIBLE);
            holder.loadSina.setVisibility(View.GONE);

            String wbtext = map.get("text");
            holder.weiboText.setText(wbtext);

            String created_at = map.get("created_at");
            // The raw created_at string is reformatted; a null value yields null, which leaves the
            // time text empty.
            created_at = changeTimeFormat(created_at);
            holder.displaytimeText.setText(created_at);

            String thumbnail_pic = map.get("thumbnail_pic");
            // A row only shows an image slot when its map has a thumbnail URL. The placeholder is
            // shown until the background thread has stored a drawable for this position and the
            // refresh redraws the row.
            if (thumbnail_pic != null) {
                holder.weiboImage.setVisibility(View.VISIBLE);
                if (mMap.get(Integer.valueOf(position)) == null) {
                    holder.weiboImage.setImageResource(R.drawable.singerweibo_img_bg);
                } else {
                    holder.weiboImage.setImageDrawable(mMap.get(Integer.valueOf(position)));
                }
            } else {
                holder.weiboImage.setVisibility(View.GONE);
            }

            String thumbnail_pic_retweeted = map.get("thumbnail_pic_retweeted");
            if (thumbnail_pic_retweeted != null) {
                holder.forwardWeiboImage.setVisibility(View.VISIBLE);
                if (mMapRetweented.get(Integer.valueOf(position)) == null) {
                    holder.forwardWeiboImage.setImageResource(R.drawable.singerweibo_img_bg);
                } else {
                    holder.forwardWeiboImage.setImageDrawable(mMapRetweented.get(Integer
                            .valueOf(position)));
                }
            } else {
                holder.forwardWeiboImage.setVisibility(View.GONE);
            }

            String forwardWeboText = map.get("retweetedtext");
            // The retweet block appears only when retweetedtext is present; the @name line inside
            // it is hidden on its own when the screen name is missing.
            if (forwardWeboText != null) {
                holder.forwardSina.setVisibility(View.VISIBLE);
                String retweeted_screen_name = map.get("retweeted_screen_name");
                if (retweeted_screen_name != null) {
                    holder.fowardWeiboUser.setVisibility(View.VISIBLE);
                    holder.fowardWeiboUser.setText("@" + retweeted_screen_name);
                } else {
                    holder.fowardWeiboUser.setVisibility(View.GONE);
                }
                holder.fowardWeiboText.setText(forwardWeboText);
            } else {
                holder.forwardSina.setVisibility(View.GONE);
            }

            // Runs after setText, so any URL spans in the new text are swapped for MyURLSpan,
            // which routes clicks through a confirmation dialog.
            controlUrlLink(holder.weiboText);
            controlUrlLink(holder.fowardWeiboText);
            controlUrlLink(holder.fowardWeiboText);

            // Click listeners are only attached when a thumbnail exists, passing the original-size
            // URL rather than the thumbnail. A recycled view whose image is now hidden keeps its
            // old listener, but the view is GONE and cannot be clicked.
            if (thumbnail_pic != null) {
                String path = map.get("original_pic");
                setImageOnclickListener(holder, path, false);
            }
            if (thumbnail_pic_retweeted != null) {
                String path = map.get("original_pic_retweeted");
                setImageOnclickListener(holder, path, true);
            }
        }

        return convertView;
    }

    /**
     * control weibo link.
     * 
     * @param tv textview
     */
    private void controlUrlLink(TextView tv) {
        CharSequence text = tv.getText();
        // Plain, non-Spannable text is left untouched. For Spannable text, each URLSpan is rebuilt
        // as a MyURLSpan over the same start and end on a copy.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans removes every span from the copy, not only URL spans, so other styling on
            // the original is not carried over.
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tv.setText(style);
        }
    }

    /**
     * change weibo time format.
     * 
     * @param string time string from sina.
     * @return formated time string.
     */
    String changeTimeFormat(String string) {
        String time = null;
        if (string != null) {
            // Parsing uses the Date(String) constructor, which throws IllegalArgumentException for
            // text it cannot read. The result is rendered in the device's default time zone as
            // year-month-day hours:minutes.
            Date date = new Date(string);
            SimpleDateFormat transferFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            time = transferFormat.format(date);
        }
        return time;
    }

    /**
     * this is URLSpan.
     * 
     */
    class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {

            AmigoAlertDialog alertDialog = AlertDlgFac.createDlg(mContext);

            DialogButtonListener listener = new DialogButtonListener(mContext, mUrl);

            alertDialog.setTitle(mContext.getString(R.string.tip_title));
            alertDialog.setMessage(mContext.getString(R.string.tip_message));

            alertDialog.setCancelable(true);
            alertDialog.setInverseBackgroundForced(true);

            // The button labelled with the dialog_ok string is registered as BUTTON_NEGATIVE,
            // which is the only button DialogButtonListener acts on. The dialog_cancel button is
            // BUTTON_POSITIVE and does nothing.
            alertDialog.setButton(AmigoAlertDialog.BUTTON_POSITIVE,
                    mContext.getString(R.string.dialog_cancel), listener);
            alertDialog.setButton(AmigoAlertDialog.BUTTON_NEGATIVE,
                    mContext.getString(R.string.dialog_ok), listener);
            alertDialog.show();
        }

    }

    /**
     * this is dialog's button listener.
     * 
     */
    static class DialogButtonListener implements DialogInterface.OnClickListener {

        private Context context;
        private String mUrl;

        protected DialogButtonListener(Context context, String url) {

            this.context = context;
            mUrl = url;

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                // Only BUTTON_NEGATIVE launches an ACTION_VIEW intent for the stored URL; every
                // other button falls through to default and does nothing.
                case AmigoAlertDialog.BUTTON_NEGATIVE:
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(mUrl);
                    intent.setData(content_url);
                    context.startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    }
}
