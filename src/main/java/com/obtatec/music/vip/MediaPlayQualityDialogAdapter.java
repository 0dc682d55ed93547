/*
 * Adapts a list of MusicDownloadQualityInfo into radio-style rows for a playback quality dialog.
 * Each row shows a localized label with the file size in MB, a VIP icon when the option is flagged
 * VIP, and a checked radio when its quality equals the selected one. Rows are built fresh from the
 * layout on every getView call.
 */
package com.obtatec.music.vip;

import amigo.widget.AmigoRadioButton;
import amigo.widget.AmigoTextView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.music.GnMusicApp;
import com.android.music.R;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayQualityDialogAdapter extends BaseAdapter {
    List<MusicDownloadQualityInfo> mQualityInfos = new ArrayList<MusicDownloadQualityInfo>();
    /**
     * Holds a quality constant such as QUALITY_HIGH, not a list position, because it is compared
     * with getmQuality; -1 matches only QUALITY_UNKNOWN items.
     */
    int mSelected = -1;
    QualityInfoCallBack mCallBack = null;
    Activity mContext = null;

    /**
     * The given list replaces the default empty list, so the count and items follow the caller's
     * list.
     */
    public MediaPlayQualityDialogAdapter(Activity context, int selectedquality,
            List<MusicDownloadQualityInfo> mQualityInfos, QualityInfoCallBack cb) {
        super();
        this.mQualityInfos = mQualityInfos;
        mSelected = selectedquality;
        mCallBack = cb;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mQualityInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mQualityInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, since the options carry no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated each time, so no state from a recycled
        // row carries over.
        return getItemView(position);
    }

    private View getItemView(int posirion) {

        // Inflated with a null parent; the icon and radio are only ever switched on below, which
        // depends on each view being fresh.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.vip_mediaplay_quality_item, null);

        AmigoTextView text = (AmigoTextView) view
                .findViewById(R.id.vip_mediaplay_quality_text);

        ImageView icon = (ImageView) view
                .findViewById(R.id.vip_mediaplay_quality_icon);

        AmigoRadioButton radio = (AmigoRadioButton) view
                .findViewById(R.id.vip_mediaplay_quality_radiobutton);

        MusicDownloadQualityInfo qualityInfo = mQualityInfos.get(posirion);
        text.setText(getItemString(qualityInfo));
        if (qualityInfo.ismIsVip()) {
            icon.setVisibility(View.VISIBLE);
        }
        
        // Example: with mSelected = 1, only the QUALITY_HIGH row gets its radio checked.
        if (mSelected == qualityInfo.getmQuality()) {
            radio.setChecked(true);
        }

        return view;
    }

    private String getItemString(MusicDownloadQualityInfo qualityInfo) {
        String item;

        // Picks the label resource by quality constant and fills it with the size converted by
        // getByteToMB; QUALITY_UNKNOWN and any other value fall to the unknown label.
        switch (qualityInfo.getmQuality()) {
            case MusicDownloadQualityInfo.QUALITY_SUPER:
                item = GnMusicApp
                        .getInstance()
                        .getResources()
                        .getString(
                                R.string.vip_quality_sq,
                                SongQualityUtil.getByteToMB(qualityInfo
                                        .getmMusicSize()));
                break;
            case MusicDownloadQualityInfo.QUALITY_HIGH:
                item = GnMusicApp
                        .getInstance()
                        .getResources()
                        .getString(
                                R.string.vip_quality_hq,
                                SongQualityUtil.getByteToMB(qualityInfo
                                        .getmMusicSize()));
                break;
            case MusicDownloadQualityInfo.QUALITY_STANDARD:
                item = GnMusicApp
                        .getInstance()
                        .getResources()
                        .getString(
                                R.string.vip_quality_standard,
                                SongQualityUtil.getByteToMB(qualityInfo
                                        .getmMusicSize()));
                break;
            default:
                item = GnMusicApp
                        .getInstance()
                        .getResources()
                        .getString(
                                R.string.vip_quality_unknow,
                                SongQualityUtil.getByteToMB(qualityInfo
                                        .getmMusicSize()));
                break;
        }
        return item;
    }
}
