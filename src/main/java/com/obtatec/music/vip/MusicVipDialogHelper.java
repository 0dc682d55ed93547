/*
 * Builds the VIP dialogs and popup for downloading and playing songs, and computes the quality
 * options those dialogs list. generateDownloadQualityInfos and generatePlayQualityInfos turn a
 * track list into one MusicDownloadQualityInfo per quality level. Each entry carries a VIP flag
 * and an estimated total size, and download entries also carry a local-exists flag. The caller
 * passes that list to makeMusicQualitySelectiveListDialog or
 * showMediaPlayOnlineSelcetedQualityDialog, which report the tapped entry through
 * QualityInfoCallBack. The VIP popup is kept in the static mPopWindow, so cancelPopWindow, also
 * called by startVipActivity on its logged-in path, acts only on the most recently opened popup.
 */
package com.obtatec.music.vip;

import amigo.app.AmigoAlertDialog;
import amigo.widget.AmigoButton;
import amigo.widget.AmigoListView;
import amigo.widget.AmigoTextView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.Loginer;
import com.android.music.utils.MusicPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * vip对话框帮助类
 */
public class MusicVipDialogHelper {

	public static final String TAG = "MusicVipDialogHelper";
	/**
	 * Each openVipPopWindow call overwrites this field, and cancelPopWindow acts only on the value
	 * held here.
	 */
	public static PopupWindow mPopWindow = null;

	/**
	 * 下载付费歌曲提示dialog
	 */
	public static Dialog showOpenVipOrDownloadFreeDialog(final Activity context, final int vipcount,
			final DownloadFreeCallBack cb, final List<TrackInfoItem> items, final int qualityType) {
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(context);
		builder.setTitle(R.string.vip_song_download_tips);
		// vipcount fills the message and is also sent as VIPAmount in every report this dialog
		// makes.
		String strContent = context.getResources().getString(R.string.vip_song_download_tips_content, vipcount);
		builder.setMessage(strContent);
		builder.setPositiveButton(R.string.Open_VIP_membership, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Result 1 in this report marks the open-VIP choice, and the free-download button
				// reports 0 for the same event.
				startVipActivity(context);
				YouJuUtils.reportVIPDialog(context, "BD_VIPDialog", "", "VIPAmount", String.valueOf(vipcount),
						"result", String.valueOf(1));
			}
		});
		// The negative button hands the same items and qualityType back through cb.downloadFree,
		// so the caller decides what a free download does.
		builder.setNegativeButton(R.string.vip_song_download_free, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 免费下载
				cb.downloadFree(items, qualityType);
				YouJuUtils.reportVIPDialog(context, "BD_VIPDialog", "", "VIPAmount", String.valueOf(vipcount),
						"result", String.valueOf(0));
			}
		});
		AmigoAlertDialog dialog = builder.create();
		dialog.show();
		// The show event is reported after show(), as a separate event from the two click results.
		YouJuUtils.reportVIPDialog(context, "show_BD_VIPDialog", "", "VIPAmount", String.valueOf(vipcount));

		return dialog;
	}

	/**
	 * 下载歌曲超过限额dialog
	 */
	public static Dialog showMusicDownloadOverranDialog(final Activity context, final int maxCount,
			final int selected, final int overranCount) {
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(context);
		builder.setTitle(R.string.vip_unable_download_all);
		String strContent = context.getResources().getString(R.string.vip__unable_download_content, maxCount,
				selected, overranCount);
		builder.setMessage(strContent);
		builder.setPositiveButton(R.string.vip_reselect, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton(R.string.vip_read_privileges, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startVipActivity(context);
			}
		});
		AmigoAlertDialog dialog = builder.create();

		dialog.show();

		return dialog;
	}

	/**
	 * 生成下载的品质信息 品质信息包括 vip , 品质选项,文件大小和是否存在
	 */
	public static List<MusicDownloadQualityInfo> generateDownloadQualityInfos(List<TrackInfoItem> items) {
		// Stays null when MusicUtils.isListEmpty reports the list empty, so callers must handle a
		// null result as well as an empty list.
		List<MusicDownloadQualityInfo> qualityInfos = null;
		if (!MusicUtils.isListEmpty(items)) {
			qualityInfos = new ArrayList<MusicDownloadQualityInfo>();

			int maxQualityAll = 0; // 获取所有歌曲中的最高品质
			for (int i = 0; i < items.size(); i++) {
				TrackInfoItem trackInfoItem = items.get(i);
				int maxQualitySingle = SongQualityUtil.getMaxQuality(trackInfoItem);
				if (maxQualityAll < maxQualitySingle) {
					maxQualityAll = maxQualitySingle;
				}
			}

			LogUtil.i(TAG, " the maxQuality is  " + maxQualityAll);
			// Starting at 2 means minQuality ends as the lowest local quality among the tracks,
			// but never above 2.
			int minQuality = 2;
			for (int i = 0; i < items.size(); i++) {
				TrackInfoItem trackInfoItem = items.get(i);
				int mTrackInfoItemQuality = trackInfoItem.getLocalQuality();
				if (minQuality > mTrackInfoItemQuality) {
					minQuality = mTrackInfoItemQuality;
				}
			}

			// Example: tracks with max qualities 1 and 2 and local qualities 0 and 1 give
			// minQuality 0 and maxQualityAll 2, so entries 0, 1 and 2 are built; if minQuality
			// exceeds maxQualityAll the loop builds nothing and an empty list is returned.
			for (int i = minQuality; i <= maxQualityAll; i++) {
				MusicDownloadQualityInfo qualityInfo = new MusicDownloadQualityInfo();
				qualityInfo.setmQuality(i);
				qualityInfo.setmIsVip(showDownloadVip(items, i));
				qualityInfo.setmMusicSize(computeDataCosting(items, i));
				// Only the lowest listed level can be flagged as already on the device, and only
				// when isLocalExisted finds a bitrate on every track.
				if (i == minQuality) {
					qualityInfo.setmIsLocalExisted(isLocalExisted(items));
				} else {
					qualityInfo.setmIsLocalExisted(false);
				}
				qualityInfos.add(qualityInfo);
			}
		}
		return qualityInfos;
	}

	/**
	 * Returns true only if every track has a non-empty bitrate string, so one track without one
	 * makes the whole selection count as not local; an empty list gives true.
	 */
	private static boolean isLocalExisted(List<TrackInfoItem> items) {
		for (int i = 0; i < items.size(); i++) {
			TrackInfoItem trackInfoItem = items.get(i);
			String localBitrate = trackInfoItem.getBitrate();
			if (TextUtils.isEmpty(localBitrate)) {
				LogUtil.i(TAG, "  trackInfoItem.getBitrate() is null! has online song ");
				return false;
			}
		}
		LogUtil.i(TAG, "  trackInfoItem.getBitrate() of the all songs is not null! all is native song ");
		return true;
	}

	/**
	 * 生成试听的品质信息 品质信息包括 vip , 品质选项,文件大小
	 */
	public static List<MusicDownloadQualityInfo> generatePlayQualityInfos(List<TrackInfoItem> items) {
		List<MusicDownloadQualityInfo> qualityInfos = null;
		if (!MusicUtils.isListEmpty(items)) {
			qualityInfos = new ArrayList<MusicDownloadQualityInfo>();
			int maxQualityAll = 0; // 获取所有歌曲中的最高品质
			for (int i = 0; i < items.size(); i++) {
				TrackInfoItem trackInfoItem = items.get(i);
				int maxQualitySingle = SongQualityUtil.getMaxQuality(trackInfoItem);
				if (maxQualityAll < maxQualitySingle) {
					maxQualityAll = maxQualitySingle;
				}
			}
			LogUtil.i(TAG, " the maxQuality is  " + maxQualityAll);
			int i = 0;
			// This list always starts at level 0 and has no local-exists flag, so it runs from 0
			// to the highest quality any track offers.
			for (i = 0; i <= maxQualityAll; i++) {
				MusicDownloadQualityInfo qualityInfo = new MusicDownloadQualityInfo();
				qualityInfo.setmQuality(i);
				qualityInfo.setmIsVip(showPlayVip(items, i));
				qualityInfo.setmMusicSize(computeDataCosting(items, i));
				qualityInfos.add(qualityInfo);
			}
		}
		return qualityInfos;
	}

	/**
	 * 根据品质信息计算歌曲所花费的流量
	 */
	private static long computeDataCosting(List<TrackInfoItem> items, int qualityType) {
		// Adds duration times the size value SongQualityUtil gives for the track's bitrate at
		// qualityType, skipping tracks whose local quality is above qualityType; e.g. durations
		// 200 and 300 with a size value of 40 sum to 20000.
		long sum = 0;
		for (int i = 0; i < items.size(); i++) {
			TrackInfoItem trackInfoItem = items.get(i);
			if (trackInfoItem.getLocalQuality() <= qualityType) {
				String bitrateStr = SongQualityUtil.transformQualityTypeToBitrate(trackInfoItem, qualityType);
				LogUtil.i(TAG, "bitrateStr =" + bitrateStr);
				int bitrateInt = SongQualityUtil.getBytesSizeFromBitrateString(bitrateStr);
				LogUtil.i(TAG, "trackInfoItem.getDuration() =" + trackInfoItem.getDuration());
				LogUtil.i(TAG, "bitrateInt =" + bitrateInt);
				sum += trackInfoItem.getDuration() * bitrateInt;
			}
		}
		return sum;
	}

	/**
	 * 获取下载vip是否显示
	 */
	private static boolean showDownloadVip(List<TrackInfoItem> items, int qualityType) {
		// 选择列表的内容不仅仅要包括品质选项，还必须包括品质选项是否VIP，
		// 那么我们只要存在一个非VIP的那么品质就是非VIP的
		// 如果是单首则 根据chargetype获取， 如果是多首 则存在一个非VIP的 那么就表示不是vip
		for (int i = 0; i < items.size(); i++) {
			TrackInfoItem trackInfoItem = items.get(i);
			// One track that fails the check makes the whole level non-VIP; callers reach this
			// only with a non-empty list.
			if (!SongQualityUtil.isVipDownlaod(trackInfoItem.getChargeType(), qualityType)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取播放vip是否显示
	 */
	private static boolean showPlayVip(List<TrackInfoItem> items, int qualityType) {
		for (int i = 0; i < items.size(); i++) {
			TrackInfoItem trackInfoItem = items.get(i);
			// Same rule as showDownloadVip, but using the play check: one non-VIP track makes the
			// level non-VIP.
			if (!SongQualityUtil.isVipPlay(trackInfoItem.getChargeType(), qualityType)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 展开对话框
	 */
	public static Dialog makeMusicQualitySelectiveListDialog(final Activity context, final boolean isSingle,
			final List<MusicDownloadQualityInfo> qualityInfos, final QualityInfoCallBack cb,
			final List<TrackInfoItem> items) {

		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(context);
		QualityDialogAdapter adapter = new QualityDialogAdapter(isSingle, qualityInfos, cb);
		LinearLayout layout = null;
		// The single-track and multi-track layouts differ only in which resource is inflated; both
		// must contain vip_quality_list.
		if (isSingle) { // 单首
			layout = (LinearLayout) LayoutInflater.from(GnMusicApp.getInstance()).inflate(R.layout.vip_quality_title,
					null);
		} else { // 多首
			layout = (LinearLayout) LayoutInflater.from(GnMusicApp.getInstance()).inflate(
					R.layout.vip_quality_secondtitle, null);
		}
		// The dialog is created before the listener is attached so the listener can dismiss it
		// after reporting a choice.
		final AmigoAlertDialog dialog = builder.create();
		AmigoListView listView = (AmigoListView) layout.findViewById(R.id.vip_quality_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (qualityInfos.get(position).ismIsLocalExisted()) {
					// 本地已存在的 点击无效 但是不能关闭对话框
					LogUtil.i(TAG, "click localexisted");
				} else {
					// isPlay is false here to mark a download choice, while the media-play dialog
					// passes true.
					cb.onQualityselected(false, isSingle, qualityInfos.get(position), items);
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}

			}
		});
		// setView comes after create and before show so the inflated list becomes the dialog body.
		dialog.setView(layout);
		dialog.show();
		return dialog;
	}

	public static PopupWindow openVipPopWindow(final Activity context, final boolean isdownload, String hint) {
		View view = null;
		// The download and listening variants differ in layout and in type 1 or 0 in every report
		// this popup makes.
		if (isdownload) {
			view = LayoutInflater.from(context).inflate(R.layout.vip_open_popwindow_download, null);
			YouJuUtils.reportVIPDialog(context, "show_VIPDialog", "", "type", String.valueOf(1));
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.vip_open_popwindow_listening, null);
			YouJuUtils.reportVIPDialog(context, "show_VIPDialog", "", "type", String.valueOf(0));

		}

		// The popup fills the screen, and its outer layout acts as a backdrop whose tap closes it.
		mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		TextView text = (AmigoTextView) view.findViewById(R.id.vip_popwindow_hint);
		AmigoButton button = (AmigoButton) view.findViewById(R.id.vip_popwindow_button);
		ImageView close = (ImageView) view.findViewById(R.id.vip_popwindow_close);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.vip_popwindow_all);
		// If a layout lacks any of the four ids looked up above, findViewById returns null and
		// these calls throw.
		text.setText(hint);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup closes on this path only if the user is logged in; otherwise login
				// starts and the popup stays open.
				startVipActivity(context);
				if (isdownload) {
					YouJuUtils.reportVIPDialog(context, "VIPDialog", "", "type", String.valueOf(1), "result",
							String.valueOf(1));
				} else {
					YouJuUtils.reportVIPDialog(context, "VIPDialog", "", "type", String.valueOf(0), "result",
							String.valueOf(1));
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing reports result 0, the counterpart of the open button's result 1.
				MusicVipDialogHelper.cancelPopWindow();
				if (isdownload) {
					YouJuUtils.reportVIPDialog(context, "VIPDialog", "", "type", String.valueOf(1), "result",
							String.valueOf(0));
				} else {
					YouJuUtils.reportVIPDialog(context, "VIPDialog", "", "type", String.valueOf(0), "result",
							String.valueOf(0));
				}
			}
		});
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MusicVipDialogHelper.cancelPopWindow();
			}
		});

		mPopWindow.setContentView(view);
		// Clipping is off and the popup is focusable and outside-touchable, so it may extend past
		// the screen bounds and receives key events while shown.
		mPopWindow.setClippingEnabled(false);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setFocusable(true);
		// The popup is anchored to the activity's decor view, so the activity window must already
		// be attached when this runs.
		mPopWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		return mPopWindow;
	}

	public static void cancelPopWindow() {
		// Does nothing when no popup has been opened or the current one is already hidden.
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
	}

	private static void startVipActivity(Context context) {
		// 开通会员，如果未登录则调登录界面
		String secret = MusicPreference.getAmigoSecret(GnMusicApp.getInstance());
		// An empty stored secret is treated as not logged in, which starts login with a null
		// argument instead of opening the VIP center.
		if (TextUtils.isEmpty(secret)) { // 未登录
			Loginer.getInstance().loginIn(null);
		} else { // 已登陆
			cancelPopWindow();
			Intent intent = new Intent(context, VipCenterActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 音乐在线播放点击选择品质的对话框
	 */
	public static Dialog showMediaPlayOnlineSelcetedQualityDialog(final Activity context, final int selectQuality,
			final List<MusicDownloadQualityInfo> qualityInfos, final QualityInfoCallBack cb) {
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(context);
		// selectQuality is only passed on to MediaPlayQualityDialogAdapter, which draws the rows.
		MediaPlayQualityDialogAdapter adapter = new MediaPlayQualityDialogAdapter(context, selectQuality, qualityInfos,
				cb);
		LinearLayout layout = null;
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vip_mediaplay_quality_dialog, null);

		final AmigoAlertDialog dialog = builder.create();
		AmigoListView listView = (AmigoListView) layout.findViewById(R.id.vip_mediaplay_quality_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Every row is selectable here, unlike the download dialog; isPlay and isSingle
				// are true and items is null, so callbacks must not rely on items for playback
				// choices.
				cb.onQualityselected(true, true, qualityInfos.get(position), null);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setView(layout);
		dialog.show();
		return dialog;
	}
}
