/*
 * Asks before using mobile data in three cases, music streaming, video streaming and background
 * downloading, each handled by its own WarningDialogHelper with its own BooleanFlag. While a
 * case's flag is set, a dialog is shown; once it is cleared, the caller's listener is called at
 * once as if the user had pressed positive. Pressing positive calls disableFlag, and what that
 * changes depends on the flag's class. Each request first stores the Activity and a wrapped
 * listener with setOnClickListener, then calls popWarningDialog, which always drops both
 * references before returning. The helpers are static and share no state, so each case tracks its
 * own dialog.
 */
package com.obtatec.music.alert;

import amigo.app.AmigoAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.LogUtil;
import com.obtatec.music.misc.BooleanFlag;
import com.obtatec.music.misc.PermanentlyTrueFlag;
import com.obtatec.music.misc.UnidirectionalFlag;

import java.lang.ref.WeakReference;

//移动网络流量的提示
public class MobileTrafficWarningHelper {

    private static final String TAG = "PlayVideoWarningHelper";
    private static WeakReference<AmigoAlertDialog> sDownloadWarningDialogRef = null;

    // 联网播放视频的警告标记
    private static BooleanFlag sVedioLinkFlag = new UnidirectionalFlag();
    // 联网播放音乐的警告标记
    private static BooleanFlag sMusicLinkFlag = new UnidirectionalFlag();

    // 后台流量下载的警告标记
    private static BooleanFlag sMusicDownloadingFlag = new PermanentlyTrueFlag();

    // 播放视频弹框的帮助类
    private static WarningDialogHelper sVedioLinkWarningDialogHelper = new WarningDialogHelper(sVedioLinkFlag) {
        @Override
        protected AmigoAlertDialog createAndShowWarningDialog() {
            AmigoAlertDialog dialog = null;
            // Both fields are filled by setOnClickListener immediately before popWarningDialog
            // calls this; a null here means that step was skipped.
            if (mAttachedActivity != null && mDialogOnClickListener != null) {
                int[] resIds = new int[] {
                        R.string.traffic_alert_play_video_title,
                        R.string.traffic_alert_play_video_content,
                        R.string.traffic_alert_play_video_ok,
                        R.string.traffic_alert_play_video_cancel,
                };
                // The show event is reported before the dialog is built, and all three cases
                // report it under the same name.
                YouJuUtils.reportCellularDataPopShow("show_cellularDataDialog", "");
                dialog = AlertUtils.showAlertDialog(mAttachedActivity, resIds,
                        mDialogOnClickListener);
            } else {
                LogUtil.d(TAG, "invalid params, can not create warning dialog");
            }

            return dialog;
        }
    };

    private static WarningDialogHelper sMusicLinkWarningDialogHelper = new WarningDialogHelper(sMusicLinkFlag) {
        @Override
        protected AmigoAlertDialog createAndShowWarningDialog() {
            AmigoAlertDialog dialog = null;
            if (mAttachedActivity != null && mDialogOnClickListener != null) {
                int[] resIds = new int[] {
                        R.string.traffic_alert_play_video_title,
                        R.string.traffic_alert_play_video_content,
                        R.string.traffic_alert_play_video_ok,
                        R.string.traffic_alert_play_video_cancel,
                };
                YouJuUtils.reportCellularDataPopShow("show_cellularDataDialog", "");
                dialog = AlertUtils.showAlertDialog(mAttachedActivity, resIds,
                        mDialogOnClickListener);
            } else {
                LogUtil.d(TAG, "invalid params, can not create warning dialog");
            }

            return dialog;
        }
    };

    // 后台下载弹框的帮助类
    private static WarningDialogHelper sMusicDownloadingWarningDialogHelper = new WarningDialogHelper(
            sMusicDownloadingFlag) {
        @Override
        protected AmigoAlertDialog createAndShowWarningDialog() {
            AmigoAlertDialog dialog = null;
            if (mAttachedActivity != null && mDialogOnClickListener != null) {
                int[] resIds = new int[] {
                        R.string.traffic_alert_download_title,
                        R.string.traffic_alert_download_content,
                        R.string.traffic_alert_download_ok,
                        R.string.traffic_alert_download_cancel,
                };
                YouJuUtils.reportCellularDataPopShow("show_cellularDataDialog", "");
                dialog = AlertUtils.showAlertDialog(mAttachedActivity, resIds,
                        mDialogOnClickListener);
            } else {
                LogUtil.d(TAG, "invalid params, can not create warning dialog");
            }

            return dialog;
        }
    };

    /**
     * True while a music-streaming request would still show a dialog instead of going straight to
     * the listener.
     */
    public static boolean isNeedMusicLinkWarningDialog() {
        return sMusicLinkFlag.getFlag();
    }

    /**
     * A null helper is ignored. Otherwise the listener is wrapped and stored, and then the dialog
     * is shown or bypassed.
     */
    private static void popWarningDialog(WarningDialogHelper helper, Activity attachedActivity,
            DialogInterface.OnClickListener listener) {
        if (helper != null) {
            helper.setOnClickListener(attachedActivity, listener);
            helper.popWarningDialog();
        }
    }

    public static void popMusicLinkWarningDialog(Activity attachedActivity,
            DialogInterface.OnClickListener listener) {
        popWarningDialog(sMusicLinkWarningDialogHelper, attachedActivity, listener);
    }

    public static void popVedioLinkWarningDialog(Activity attachedActivity,
            DialogInterface.OnClickListener listener) {
        popWarningDialog(sVedioLinkWarningDialogHelper, attachedActivity, listener);
    }

    public static void popDownloadWarningDialog(Activity attachedActivity,
            DialogInterface.OnClickListener listener) {
        popWarningDialog(sMusicDownloadingWarningDialogHelper, attachedActivity, listener);
    }

    /**
     * With no top Activity, nothing is shown and the listener is never called, so the caller's
     * action is dropped.
     */
    public static void popMusicLinkWarningDialogOnTopActivity(DialogInterface.OnClickListener listener) {
        Activity topActivity = GnMusicApp.getInstance().getTopActivity();
        if (topActivity != null) {
            MobileTrafficWarningHelper.popMusicLinkWarningDialog(topActivity, listener);
        } else {
            LogUtil.e(TAG, "no top Activity");
        }
        
    }

    public static void popVedioLinkWarningDialogOnTopActivity(DialogInterface.OnClickListener listener) {
        Activity topActivity = GnMusicApp.getInstance().getTopActivity();
        if (topActivity != null) {
            MobileTrafficWarningHelper.popVedioLinkWarningDialog(topActivity, listener);
        } else {
            LogUtil.e(TAG, "no top Activity");
        }
    }

    public static void popDownloadWarningDialogOnTopActivity(DialogInterface.OnClickListener listener) {
        Activity topActivity = GnMusicApp.getInstance().getTopActivity();
        if (topActivity != null) {
            MobileTrafficWarningHelper.popDownloadWarningDialog(topActivity, listener);
        } else {
            LogUtil.e(TAG, "no top Activity");
        }
    }

    /**
     * Cancels whichever dialog each helper still references and clears its stored Activity and
     * listener; helpers that have shown nothing are only cleared.
     */
    public static void closeAllWarningDialogs() {
        sVedioLinkWarningDialogHelper.closeWarningDialog();
        sMusicLinkWarningDialogHelper.closeWarningDialog();
        sMusicDownloadingWarningDialogHelper.closeWarningDialog();
    }
    
    /**
     * Base for one warning case. A subclass supplies only how the dialog is built, and this class
     * decides whether to show it, replaces a dialog that is already open, and clears its
     * references afterwards.
     */
    private static abstract class WarningDialogHelper {
        protected Activity mAttachedActivity;
        protected DialogInterface.OnClickListener mDialogOnClickListener;
        private BooleanFlag mPopFlag;
        /**
         * Weak reference to the last dialog created; it can wrap null when
         * createAndShowWarningDialog returned nothing.
         */
        private WeakReference<AmigoAlertDialog> mDialogRef;

        public WarningDialogHelper(BooleanFlag showFlag) {
            mPopFlag = showFlag;
        }

        public void setOnClickListener(final Activity attachedActivity,
                final DialogInterface.OnClickListener listener) {
            mAttachedActivity = attachedActivity;
            // The dialog is given this wrapper rather than the caller's listener. It calls the
            // caller's listener first, then clears the flag on positive and reports the result.
            mDialogOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // The flag is cleared only after the caller's listener returns, so during that
                    // callback getFlag still reads true. For example, on the first request the
                    // flag is true and the dialog appears; after positive, the flag is cleared,
                    // and a later request skips the dialog and calls the listener directly.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (mPopFlag != null) {
                            // 用户同意联网
                            mPopFlag.disableFlag();
                        }
                        YouJuUtils.reportCellularDataPopClick("cellularDataDialog", "", "result", "0");
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        YouJuUtils.reportCellularDataPopClick("cellularDataDialog", "", "result", "1");
                    } else {
                        YouJuUtils.reportCellularDataPopClick("cellularDataDialog", "", "result", "2");
                    }
                    // Clears the helper's field only; the dialog keeps its own reference to this
                    // wrapper, so the click in progress still completes.
                    mDialogOnClickListener = null;
                }
            };
        }

        public void popWarningDialog() {
            // Bypass path: the wrapper receives a null dialog with BUTTON_POSITIVE, so caller
            // listeners must not use the dialog argument, and a "0" click result is reported even
            // though nothing was shown.
            if (noNeedPopDialog()) {
                if (mDialogOnClickListener != null) {
                    mDialogOnClickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                } else {
                    LogUtil.d(TAG, "popWarningDialog no OnClickListener BAD!!");
                }
            } else {
                // Releases the Activity and listener before returning, so no dead Activity is kept.
                if (!MusicUtils.isActivityAlive(mAttachedActivity)) {
                    LogUtil.d(TAG, "popWarningDialog, invalid Activity");
                    releaseContext();
                    return;
                }

                // An open dialog is dismissed before the new one is created, so only the newest
                // request's listener gets the answer. Errors while dismissing are swallowed so the
                // new dialog is still shown.
                if (AlertUtils.isAlertDialogShowing(mDialogRef)) {
                    LogUtil.d(TAG, "popWarningDialog showing");
                    try {
                        AmigoAlertDialog dialog = mDialogRef.get();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Throwable e) {
                        LogUtil.d(TAG, "popWarningDialog dismiss error");
                    }
                    mDialogRef = null;
                }

                // createAndShowWarningDialog may return null, in which case the reference wraps
                // null and later showing checks read false.
                mDialogRef = new WeakReference<AmigoAlertDialog>(createAndShowWarningDialog());
            }
            // Runs after both the bypass and the shown paths, so the next request must call
            // setOnClickListener again; a shown dialog keeps the wrapper it was built with.
            releaseContext();
        }
        
        /**
         * Uses cancel rather than dismiss, then drops the stored Activity and listener whether or
         * not a dialog existed.
         */
        public void closeWarningDialog() {
            if (mDialogRef != null) {
                AmigoAlertDialog dialog = mDialogRef.get();
                if (dialog != null) {
                    dialog.cancel();
                }
            }
            releaseContext();
        }

        private boolean noNeedPopDialog() {
            // Inverted: a set flag means the warning is still needed.
            return !mPopFlag.getFlag();
        }

        private void releaseContext() {
            mAttachedActivity = null;
            mDialogOnClickListener = null;
        }

        /**
         * Must build the dialog from mAttachedActivity and mDialogOnClickListener, show it, and
         * return it, or return null when it cannot.
         */
        protected abstract AmigoAlertDialog createAndShowWarningDialog();
    }
}
