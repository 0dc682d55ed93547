/*
 * Shows a DRM prompt for the file named by the FILE_PATH intent extra and closes itself when the
 * user answers. A Windows Media DRM file gets a notice with a single button that just finishes.
 * Any other file gets a Yes/No question: Yes asks the OMA DRM manager to acquire a license for the
 * file, and No finishes. Exceptions from either DRM manager are only printed.
 */
package com.android.music.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.drm.mobile2.OMADRMException;
import android.drm.mobile2.OMADRMManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.wmdrm.mobile.WMDRMDRMException;
import android.wmdrm.mobile.WMDrmRightsManager;

import com.android.music.R;

import java.io.IOException;

public class DrmPopup extends Activity {

	String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// filePath is kept in a field because mOkListener reads it later, when Yes is pressed.
		filePath = getIntent().getStringExtra("FILE_PATH");
		System.out.println("RightsConfirmation : FILE_PATH = " + filePath);
		try {
			WMDrmRightsManager manager2 = WMDrmRightsManager
					.getDefaultInstance();
			// The WMDRM check decides which dialog appears, and if it throws, no dialog is shown.
			boolean isWMDrm = manager2
					.isWMdrmFile(filePath);
			if (isWMDrm) {
				AlertDialog.Builder popup2 = new AlertDialog.Builder(this);
				popup2.setMessage(R.string.popup_wmdrmpopup)
						.setPositiveButton(R.string.ok, mCancelListener)
						.setCancelable(true).show();
			} else {
				AlertDialog.Builder popup = new AlertDialog.Builder(this);
				popup.setMessage(R.string.drm_noti_popup)
						.setPositiveButton(R.string.yes, mOkListener)
						.setNegativeButton(R.string.no, mCancelListener)
						.setCancelable(false).show();
			}
		} catch (WMDRMDRMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private final DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			System.out.println("OnClick called!");
			try {

				OMADRMManager OMAManager = OMADRMManager.getInstance();
				// A license is requested only when the OMA manager recognizes the file by its
				// extension, and the header info for the request is read from the same file.
				if (OMAManager.IsDrmFileByExt(filePath)) {
					OMAManager.acquireLicense(getApplicationContext(), filePath,
							OMAManager.getDCFHeaderInfo(filePath));
				}
				finish();

			} catch (OMADRMException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private final DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			finish();
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Builds a Yes/No dialog with the same message for any requested id: Yes only closes the
	 * dialog, and No also finishes the activity.
	 */
	@Override
	protected AlertDialog onCreateDialog(int id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.drm_noti_popup);
		dialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		dialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DrmPopup.this.finish();
					}
				});
		return dialog.create();
	}
}
