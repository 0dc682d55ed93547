/*
 * Drives the version row: it shows the installed version name and an update badge, and on tap it
 * checks for an app upgrade. The check runs OnlineUtil.getUpdateInfo on a worker thread, which
 * stores the result in item and posts to handler. The handler runs on the thread that built the
 * view, and either reopens a package saved earlier or offers an upgrade dialog. Confirming the
 * dialog starts a download thread that streams the package into the pop folder and updates an
 * ongoing notification. That thread then posts success or failure, and the handler verifies,
 * renames and opens the file. isLoading spans from the confirm tap to the end of the download.
 */
package com.android.music.view;

import amigo.app.AmigoAlertDialog;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AppConfig;
import com.android.music.AppUpgradeCheck;
import com.android.music.AppUpgradeItem;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.identifysong.ClickUtils;
import com.android.music.utils.ApkInstallUtils;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class VersionLayout extends LinearLayout {
	private Context mContext;
	private String LOG_TAG = "VersionLayout";
	private PackageInfo packInfo = null;
	private AppUpgradeItem item = null;
	private AppUpgradeCheck mAppUpgradeCheck;
	private int SDKversion = Build.VERSION.SDK_INT;
	/**
	 * Set when the user confirms the download and cleared when the download succeeds or fails.
	 * While it is set, taps show a toast instead of checking again.
	 */
	private AtomicBoolean isLoading = new AtomicBoolean(false);

	private ImageView mIcon;

	private NotificationManager mNotificationManager;
	private Notification mNotification;
	/**
	 * One id is shared by create, update and cancel, so all three act on the same notification.
	 */
	private final static int UPGRADE_NOTIFICATION_ID = 0x37B;
	private final static int WHAT_REQUEST_UPDATE_SUCCESS = 0x0;
	private final static int WHAT_REQUEST_UPDATE_ERROR = 0x1;
	private final static int WHAT_DOWNLOAD_SUCCESS = 0x2;
	private final static int WHAT_DOWNLOAD_ERROR = 0x3;

	/**
	 * The last percentage pushed to the notification. createNotification resets it to 0, and the
	 * download thread writes it.
	 */
	private int mPercent;

	public VersionLayout(Context context) {
		super(context);
		mContext = context;
	}

	public VersionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public VersionLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public VersionLayout(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View versionLayout = findViewById(R.id.version_layout);
		versionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The badge and its preference are cleared on every tap, before the repeat-tap
				// check, so even an ignored tap hides the badge.
				final boolean FLAG_SHOW = false;
				MusicPreference.setUpIconFlag(mContext, FLAG_SHOW);
				mIcon.setVisibility(View.GONE);
				// Taps within 1000 ms are ignored. In a local build (AppConfig.getIsLocal) nothing
				// further happens.
				if (ClickUtils.isFastDoubleClick(1000L)) {
					Log.i(LOG_TAG, "mNextListener quick");
				} else {
					boolean is_local = AppConfig.getInstance().getIsLocal();
					if (!is_local) {
						boolean isNetworkConnected = NetworkUtil
								.isNetworkConnected(mContext);
						if (isNetworkConnected) {
							// When isWifiSwitchOpenAndGprsOpen returns true, only a toast is shown
							// and no request is made.
							if (AppConfig.getInstance()
									.isWifiSwitchOpenAndGprsOpen()) {
								Toast.makeText(mContext,
										R.string.close_only_wlan_switcher,
										Toast.LENGTH_SHORT).show();
							} else {
							    // checkUpgradeInfo runs on each tap that gets this far. The update
							    // request itself only starts when MusicPreference.getUpgradeFlag
							    // is set.
							    if (!isLoading.get()) {
	                                checkUpgradeInfo();
	                                if (MusicPreference.getUpgradeFlag(mContext)) {
	                                    new Thread(new Runnable() {
	                                        @Override
	                                        public void run() {
	                                            try {
	                                                item = OnlineUtil
	                                                        .getUpdateInfo();
	                                                // Removing a success message that is still waiting
	                                                // in the queue collapses it into this one.
	                                                handler.removeMessages(WHAT_REQUEST_UPDATE_SUCCESS);
	                                                handler.sendEmptyMessage(WHAT_REQUEST_UPDATE_SUCCESS);
	                                            } catch (Exception e) {
	                                                e.printStackTrace();
	                                                handler.sendEmptyMessage(WHAT_REQUEST_UPDATE_ERROR);
	                                            }
	                                        }
	                                    }).start();
	                                }
	                            } else {
	                                Toast.makeText(mContext, R.string.down_load_apk,
                                            Toast.LENGTH_SHORT).show();
	                            }
							}
						} else {
							Toast.makeText(mContext, R.string.network_exception,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		TextView current_version = (TextView) findViewById(R.id.current_version);
		TextView title = (TextView) findViewById(R.id.title);

		title.setTextColor(SkinMgr.getInstance()
				.getContentColorPrimaryOnBackgroud());
		current_version.setTextColor(SkinMgr.getInstance()
				.getContentColorSecondaryOnBackgroud());
		// A local build shows the version in the title and hides the second line; otherwise the
		// second line carries the version. If the package lookup fails, the error is logged and
		// both texts stay as inflated.
		try {
			packInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			if (AppConfig.getInstance().getIsLocal()) {
				title.setText(mContext.getString(R.string.about_current_version)
						+ packInfo.versionName);
				current_version.setVisibility(View.GONE);
			} else {
				current_version.setText(mContext
						.getString(R.string.about_current_version)
						+ packInfo.versionName);
			}
		} catch (Exception e) {
			LogUtil.i(LOG_TAG, "onFinishInflate:" + e.toString());
		}

		// The click listener uses mIcon only when the row is tapped, so looking it up after
		// registering the listener is enough.
		mIcon = (ImageView) findViewById(R.id.icon);
		mIcon.setVisibility((MusicPreference.getUpIconFlag(mContext) ? View.VISIBLE : View.GONE));
	}

	private void checkUpgradeInfo() {
		// Created on first use and kept for later taps.
		if (mAppUpgradeCheck == null) {
			mAppUpgradeCheck = new AppUpgradeCheck();
		}
		mAppUpgradeCheck.checkUpgradeInfo();
	}

	private void showNewVersionDialog() {
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
				mContext, 6);
		builder.setTitle(mContext.getString(R.string.new_version) + " V "
				+ item.getVersionName());
		builder.setPositiveButton(R.string.immediate_upgrade,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Taps within 800 ms are ignored. Otherwise isLoading is set before the
						// download starts, so a tap on the row in the meantime only shows the
						// in-progress toast.
						if (ClickUtils.isFastDoubleClick(800)) {
							Log.i(LOG_TAG, "showNewVersionDialog");
						} else {
							isLoading.set(true);
							createNotification();
							startdownloadApk();
						}
					}
				});
		// Choosing later just closes the dialog and saves nothing.
		builder.setNegativeButton(R.string.upgrade_later, null);
		builder.setCancelable(true);
		builder.setView(getDialogView());
		builder.create().show();
	}

	private View getDialogView() {
		View cancleDialogView = LayoutInflater.from(mContext).inflate(
				R.layout.upgrade_dialog, null);
		TextView upgradeinfo = (TextView) cancleDialogView
				.findViewById(R.id.upgradeinfo);
		// The two leading newlines push the text down. ScrollingMovementMethod lets long text
		// scroll inside the TextView.
		upgradeinfo.setText("\n\n"
				+ mContext.getResources().getString(R.string.upgrade_info));
		upgradeinfo.setMovementMethod(ScrollingMovementMethod.getInstance());
		return cancleDialogView;
	}

	private void startdownloadApk() {
		// The URL is read on the calling thread before the worker starts. On success the worker
		// posts WHAT_DOWNLOAD_SUCCESS and the handler clears isLoading. On failure the worker
		// clears isLoading itself.
		final String url = item.getNewApkUrl();
		new Thread() {
			@Override
			public void run() {
				try {
					downloadAPK(url);
					handler.sendEmptyMessage(WHAT_DOWNLOAD_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					isLoading.set(false);
					handler.sendEmptyMessage(WHAT_DOWNLOAD_ERROR);
				}
			}
		}.start();
	}

	public void downloadAPK(String apkUrl) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			// The package is written to the fixed name Amigo_Music in the pop folder, and
			// FileOutputStream truncates any earlier file there. When that path is not a
			// directory, the pop folder is created.
			File apkFile = new File(FilePathUtils.getPopFilePath(),
					"Amigo_Music");
			if (!FileUtil.isDirectory(apkFile)) {
				FileUtil.createNewDirectory(FilePathUtils.getPopFilePath());
			}
			URL url = new URL(apkUrl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");
			// Connect and read each time out after 5 seconds. A longer stall ends the download as
			// a failure.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.connect();
			// use for progress bar
			int file_length_total = conn.getContentLength();

			// Errors here are logged and rethrown, so the caller posts WHAT_DOWNLOAD_ERROR. On
			// success the handler checks that the file exists and passes isOwnPackage before
			// opening it.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				fos = new FileOutputStream(apkFile);
				int length_downloaded = 0;
				// Copies the response in 2 KB chunks.
				byte[] buffer = new byte[2 * 1024];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					length_downloaded += len;

					// for update progress bar
					int percent = file_length_total > 0
							? (int) (length_downloaded * 100L / file_length_total) : 0;
					// The notification is updated only when the percentage lands on a multiple of
					// 10 that differs from the last one sent. For example, 1,000,000 of 5,000,000
					// bytes gives 20. The 100L keeps the product in long, since 30,000,000 bytes
					// times 100 would overflow an int. With an unknown length of -1, percent stays
					// 0 and matches the reset mPercent, so no update is sent.
					if (((percent % 10) == 0) && (percent != mPercent)) {
						mPercent = percent;
						updateNotification();
					}
				}
			} else {
				throw new IOException("Unexpected response " + conn.getResponseCode());
			}
		} catch (Throwable e) {
			// Any failure, including the IOException for a non-200 response, is rethrown unchecked
			// so that the catch in startdownloadApk reports it.
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// Streams are closed output first. Close errors are only printed, so they do not
			// replace the exception being thrown.
			if (fos != null) {
				try {
					fos.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void updateNotification() {
		try {
			// Reuses the RemoteViews set in createNotification and reposts under the same id,
			// which replaces the shown notification. If createNotification failed, the resulting
			// exception here is only logged.
			RemoteViews contentView = mNotification.contentView;
			contentView.setTextViewText(R.id.nu_percent, mPercent + "%");
			contentView.setProgressBar(R.id.nu_progress, 100, mPercent, false);
			mNotificationManager.notify(UPGRADE_NOTIFICATION_ID, mNotification);
			Log.i("Music_Upgrade", "updateNotification " + mPercent);
		} catch (Throwable e) {
			Log.i("Music_Upgrade", "updateNotification " + e.toString());
			e.printStackTrace();
		}
	}

	private void createNotification() {
		try {
			mPercent = 0;
			RemoteViews aView = new RemoteViews(mContext.getPackageName(),
					R.layout.notify_upgrade);
			aView.setTextViewText(R.id.nu_percent, mPercent + "%");
			aView.setProgressBar(R.id.nu_progress, 100, mPercent, false);
			mNotification = new Notification();
			mNotification.contentView = aView;
			// FLAG_ONGOING_EVENT keeps the progress notification from being swiped away. The
			// handler cancels it on download success or failure.
			mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			mNotification.icon = R.drawable.stat_notify_musicplayer;
			mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(UPGRADE_NOTIFICATION_ID, mNotification);
		} catch (Throwable e) {
			Log.i("Music_Upgrade", "createNotification " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Created on the thread that builds the view, so every case runs there and may show dialogs
	 * and toasts. Any throwable is caught and printed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case WHAT_REQUEST_UPDATE_SUCCESS:
					if (item != null) {
						// The device's SDK level must lie inside the item's inclusive min..max
						// range. For example, SDK 19 with a range of 16..28 passes, while 29
						// fails.
						if (SDKversion < item.getMinVersion()
								|| SDKversion > item.getMaxVersion()) {
							ToastUtils.showToast(R.string.checkupdradeversion_noversion);
							return;
						}
						// A positive comparison of the installed version name against the offered
						// one counts as nothing newer. Zero or a negative result goes on.
						int result = ApkInstallUtils.versionCompare(DeviceUtil
								.getVersionName(), item.getVersionName());
						if (result > 0) {
							ToastUtils.showToast(R.string.checkupdradeversion_noversion);
							return;
						}
						// A package saved earlier under the version name is reused only when all
						// four hold: the name stays directly in the pop folder, the file exists,
						// the stored name equals the offered one, and it passes isOwnPackage.
						// Otherwise the dialog offers a fresh download.
						File saveFileName = isNameInPopFolder(item.getVersionName())
								? FileUtil.getPopOpenfile(
										FilePathUtils.getPopFilePath(),
										item.getVersionName())
								: null;
						boolean equalValue = MusicPreference
								.getApkVersionName(mContext)
								.equals(item.getVersionName());
						if (saveFileName != null && saveFileName.exists()
								&& equalValue && isOwnPackage(saveFileName)) {
							MusicUtils.openFile(mContext, saveFileName);
						} else {
							showNewVersionDialog();
						}
					}
					break;
				case WHAT_REQUEST_UPDATE_ERROR:
					LogUtil.i(LOG_TAG, "get version information failure");
					break;
				case WHAT_DOWNLOAD_SUCCESS:
					// isLoading is cleared and the notification cancelled first, so a later tap
					// can start a new check whatever happens after this.
					isLoading.set(false);
					if (mNotificationManager != null) {
						mNotificationManager.cancel(UPGRADE_NOTIFICATION_ID);
					}
					// Recording the version name lets a later check find and reuse this package by
					// that name.
					MusicPreference.setApkVersionName(mContext,
							item.getVersionName());
					File file = FileUtil.getPopOpenfile(
							FilePathUtils.getPopFilePath(), "Amigo_Music");
					if (file != null && file.exists()) {
						// A package whose name or signature differs from the running app is left
						// unopened.
						if (!isOwnPackage(file)) {
							LogUtil.i(LOG_TAG, "apk package check failure");
							break;
						}
						// Renaming to the version name produces the file that the reuse check in
						// WHAT_REQUEST_UPDATE_SUCCESS looks for. When that name would leave the
						// pop folder, the file is opened as Amigo_Music instead.
						if (isNameInPopFolder(item.getVersionName())) {
							FileUtil.renameFile(FilePathUtils.getPopFilePath()
									+ "Amigo_Music", FilePathUtils.getPopFilePath()
									+ item.getVersionName());
							File saveFile = FileUtil.getPopOpenfile(
									FilePathUtils.getPopFilePath(),
									item.getVersionName());
							MusicUtils.openFile(mContext, saveFile);
						} else {
							MusicUtils.openFile(mContext, file);
						}
					}
					break;
				case WHAT_DOWNLOAD_ERROR:
					if (mNotificationManager != null) {
						mNotificationManager.cancel(UPGRADE_NOTIFICATION_ID);
					}
					LogUtil.i(LOG_TAG, "apk download failure");
					ToastUtils.showToast(R.string.download_failed);
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Resolves both paths canonically and accepts the name only if it lands directly in the pop
	 * folder. For example, 2.1.0 passes, while ../x and a/b fail. A null name, an empty name or an
	 * IO error gives false.
	 */
	private boolean isNameInPopFolder(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		try {
			File base = new File(String.valueOf(FilePathUtils.getPopFilePath()))
					.getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Requires the archive to declare this app's package name and to carry a signature array
	 * equal, element by element and in order, to the installed one. A missing archive, missing
	 * signatures or any exception gives false.
	 */
	private boolean isOwnPackage(File apkFile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return mContext.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Opens the file named after the version in POPWINDOW_DOWNLOAD_PATH through ACTION_VIEW with
	 * the package-archive MIME type.
	 */
	private void installAPK() {
		File saveFileName = new File(FilePathUtils.POPWINDOW_DOWNLOAD_PATH,
				item.getVersionName());
		Intent i = new Intent();
		i.setAction(android.content.Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(saveFileName),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
