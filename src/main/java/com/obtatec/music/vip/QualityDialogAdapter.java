/*
 * Supplies the rows of the download quality list shown by makeMusicQualitySelectiveListDialog, one
 * row per MusicDownloadQualityInfo. Each row shows a quality label, with the estimated size added
 * unless a single track is already on the device. Rows for entries already on the device are
 * greyed, and the VIP icon appears only on VIP entries that are not on the device. The adapter
 * handles no clicks; the dialog's list listener does.
 */
package com.obtatec.music.vip;

import amigo.widget.AmigoTextView;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.music.GnMusicApp;
import com.android.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 品质对话框的适配器
 */
public class QualityDialogAdapter extends BaseAdapter {
	List<MusicDownloadQualityInfo> mQualityInfos = new ArrayList<MusicDownloadQualityInfo>();

	boolean mIsSingle = true;

	QualityInfoCallBack mCallBack = null;

	/**
	 * The list is kept by reference; getCount fails on null, so the null that
	 * generateDownloadQualityInfos returns for an empty selection must not reach here.
	 */
	public QualityDialogAdapter(boolean isSingle, List<MusicDownloadQualityInfo> qualityInfos, QualityInfoCallBack cb) {
		this.mQualityInfos = qualityInfos;
		this.mIsSingle = isSingle;
		mCallBack = cb;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh row is inflated on every call, which is why the grey
		// colour and icon visibility are only ever set and never reset.
		return getItemView(position);
	}

	private View getItemView(int posirion) {
		View view = LayoutInflater.from(GnMusicApp.getInstance()).inflate(R.layout.vip_quality_item, null);
		AmigoTextView text = (AmigoTextView) view.findViewById(R.id.vip_quality_text);
		ImageView icon = (ImageView) view.findViewById(R.id.vip_quality_icon);

		MusicDownloadQualityInfo qualityInfo = mQualityInfos.get(posirion);

		if (qualityInfo.ismIsLocalExisted()) {
			// Translucent text marks a level that cannot be chosen, matching the dialog ignoring
			// clicks on such entries.
			text.setTextColor(Color.parseColor("#33000000"));
		}

		text.setText(getItemString(qualityInfo));

		if (qualityInfo.ismIsVip() && !qualityInfo.ismIsLocalExisted()) {
			icon.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private String getItemString(MusicDownloadQualityInfo qualityInfo) {
		String item = null;

		// 这里要注意 ，如果是单首，并且歌曲本地存在了，那么就会走下面的字段信息，文件大小不显示
		if (mIsSingle && qualityInfo.ismIsLocalExisted()) {
			switch (qualityInfo.getmQuality()) {
			case 2:
				item = GnMusicApp.getInstance().getResources().getString(R.string.vip_quality_sq_download);
				break;
			case 1:
				item = GnMusicApp.getInstance().getResources().getString(R.string.vip_quality_hq_download);
				break;
			case 0:
				item = GnMusicApp.getInstance().getResources().getString(R.string.vip_quality_standard_download);
				break;
			default:
				item = GnMusicApp.getInstance().getResources().getString(R.string.vip_quality_unknow_download);
				break;
			}

		} else {
			// 其余情况显示文件大小
			switch (qualityInfo.getmQuality()) {
			// getByteToMB formats the size summed by computeDataCosting for use in the label.
			case 2:
				item = GnMusicApp.getInstance().getResources()
						.getString(R.string.vip_quality_sq, SongQualityUtil.getByteToMB(qualityInfo.getmMusicSize()));
				break;
			case 1:
				item = GnMusicApp.getInstance().getResources()
						.getString(R.string.vip_quality_hq, SongQualityUtil.getByteToMB(qualityInfo.getmMusicSize()));
				break;
			case 0:
				item = GnMusicApp.getInstance().getResources()
						.getString(R.string.vip_quality_standard, SongQualityUtil.getByteToMB(qualityInfo.getmMusicSize()));
				break;
			default:
				item = GnMusicApp.getInstance().getResources()
						.getString(R.string.vip_quality_unknow, SongQualityUtil.getByteToMB(qualityInfo.getmMusicSize()));
				break;
			}
		}
		return item;
	}
}
