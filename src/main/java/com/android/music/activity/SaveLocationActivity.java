/*
 * Lets the user choose whether music downloads are saved to internal storage or to an external
 * volume, showing free and total space for each. The stored choice is the download-path
 * preference: 0 means internal and 1 means external, as set by the two row handlers. After
 * creation, the storage manager's listener drives the display. Each callback with state -1
 * rebuilds the internal row, then shows or hides the external row depending on whether storage
 * index 2 is mounted. Every change to the preference is followed by
 * MusicDownloadManager.refreshDownloadPath() so the download manager picks up the new location.
 */
package com.android.music.activity;

import amigo.app.AmigoAlertDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.download.MusicDownloadManager;
import com.android.music.utils.DefaultStorageManager;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;

public class SaveLocationActivity extends MusicBaseActivity{
    private DefaultStorageManager mStorageManager;
    private static final String TAG = "SaveLocationActivity";
    /**
     * Kept as a field so it is registered in initStorageManager and cleared in onDestroy.
     */
    private MyOnUsbStateChangedListener onUsbStateChangedListener;
    /**
     * Held so onDestroy can dismiss a still-showing confirm dialog.
     */
    private AmigoAlertDialog mAmigoAlertDialog;
    private RelativeLayout rlInternal;
    private RelativeLayout rlExternal;
    private TextView tvInternal;
    private TextView tvExternal;
    private TextView tvInternalRom;
    private TextView tvExternalRom;
    private TextView tvInternalLocation;
    private TextView tvExternalLocation;
    private ProgressBar pbExternal;
    private ProgressBar pbInternal;
    private RadioButton rbExternal;
    private RadioButton rbInternal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView, or the inflated
        // radio buttons would not get the themed style.
        setTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savelocation);
        initTitle();
        initView();
        // Runs last because the listener it registers fills in views that initView must already
        // have looked up.
        initStorageManager();
    }

    private void initStorageManager() {

        mStorageManager = DefaultStorageManager.getInstance();
        onUsbStateChangedListener = new MyOnUsbStateChangedListener();
        // The mount list is refreshed before the listener is registered, so isStorageMounted(2) in
        // the callback sees current mounts.
        mStorageManager.updateMountPointList(SaveLocationActivity.this);
        mStorageManager.registerUsbEventListener(onUsbStateChangedListener);
    }
    @Override
    protected void onDestroy() {
        // Unregisters before the activity goes away so the shared storage manager stops calling
        // back into views that no longer exist.
        mStorageManager.unregisterUsbEventListener();
        onUsbStateChangedListener = null;
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (mAmigoAlertDialog != null && mAmigoAlertDialog.isShowing()) {
            mAmigoAlertDialog.dismiss();
            mAmigoAlertDialog = null;
        }
        super.onDestroy();
    }

    private void setTheme() {
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            setTheme(R.style.RadioButtonTheme_whiteBg);
        } else {
            setTheme(R.style.RadioButtonTheme);
        }
    }

    private void initTitle() {
        TextView title = findView(R.id.title);
        title.setText(R.string.choose_savelocation);
        ImageButton imageButton = findView(R.id.back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void initView() {
        rlInternal = findView(R.id.rl_internal);
        rlExternal = findView(R.id.rl_external);
        tvInternal = findView(R.id.tv_internal);
        tvExternal = findView(R.id.tv_external);
        tvInternalRom = findView(R.id.tv_internal_rom);
        tvExternalRom = findView(R.id.tv_external_rom);
        tvInternalLocation = findView(R.id.tv_internal_location);
        tvExternalLocation = findView(R.id.tv_external_location);
        pbExternal = findView(R.id.pb_external);
        pbInternal = findView(R.id.pb_internal);
        rbExternal = (RadioButton) findViewById(R.id.rb_external);
        rbInternal = (RadioButton) findViewById(R.id.rb_internal);
    }

    /**
     * Called again on every state -1 callback, so the text, the space figures and the click
     * listener are reset each time rather than added to.
     */
    private void initInternal() {
        
        tvInternal.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
        tvInternalRom.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
        tvInternalLocation.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
        tvInternalLocation.setText(getResources().getString(R.string.current_savelocation) + FilePathUtils.getCorrectVolumePath() + FilePathUtils.MUSIC_DOWNLOADS_DIR);

        // StatFs reports sizes in blocks; multiplying by block size gives bytes. For example,
        // 4096-byte blocks with 250000 available gives 1,024,000,000 bytes, which formatSize
        // renders as a short human-readable size.
        StatFs stat = new StatFs(FilePathUtils.getCorrectVolumePath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long totalBlocks = stat.getBlockCount();
        tvInternalRom.setText(getResources().getString(R.string.internal_device_rom, formatSize(blockSize * availableBlocks),
                formatSize(blockSize * totalBlocks)));
        // The bar's scale is total blocks and its progress is used blocks. With 1000 total and 250
        // available, the bar shows 750 of 1000.
        pbInternal.setMax((int) totalBlocks);
        pbInternal.setProgress((int) (totalBlocks - availableBlocks));
        
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
           pbInternal.setProgressDrawable(getResources().getDrawable(R.drawable.business_progress_horizontal));
        }

        // This only checks the internal button. It does not uncheck the external one, which
        // onResume and the external row handle.
        if (MusicPreference.getDownloadPath(SaveLocationActivity.this) == 0) {
            rbInternal.setChecked(true);
        }
        rlInternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MusicPreference.setDownloadPath(SaveLocationActivity.this, 0);
                rbExternal.setChecked(false);
                rbInternal.setChecked(true);
                MusicDownloadManager.getInstance().refreshDownloadPath();
            }
        });
        
    }

    /**
     * If the external volume is gone while it was the saved choice, the preference falls back to
     * internal (0). The user gets a toast and the download manager is refreshed, so downloads do
     * not target a missing path.
     */
    private void hideExternal() {
        rlExternal.setVisibility(View.GONE);
        if (MusicPreference.getDownloadPath(SaveLocationActivity.this) == 1) {
            showToast(getResources().getString(R.string.change_savelocation_from_external_to_internal));
            MusicPreference.setDownloadPath(SaveLocationActivity.this, 0);
            rbInternal.setChecked(true);
            rbExternal.setChecked(false);
            MusicDownloadManager.getInstance().refreshDownloadPath();
        }
    }

    private void showExternal() {
        
        // Space is read from the mount path of storage index 2, the same index the listener checks
        // with isStorageMounted.
        StatFs stat = new StatFs(mStorageManager.getStorageMountPath(2));
        long externalBlockSize = stat.getBlockSize();
        long externalBlockCount = stat.getBlockCount();
        long externalAvailBlockCount = stat.getAvailableBlocks();
        rlExternal.setVisibility(View.VISIBLE);
        // The displayed location is built from FilePathUtils.getSdPath(), not from the StatFs path
        // above.
        String downloadPath = FilePathUtils.getSdPath() + FilePathUtils.MUSIC_DOWNLOADS_DIR;
        tvExternalLocation.setText(getResources().getString(R.string.current_savelocation) + downloadPath);
        tvExternalRom.setText(getResources().getString(R.string.external_device_rom, formatSize(externalBlockSize * externalAvailBlockCount),
                formatSize(externalBlockSize * externalBlockCount)));
        
        tvExternal.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
        tvExternalRom.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
        tvExternalLocation.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
       
        pbExternal.setMax((int) externalBlockCount);
        pbExternal.setProgress((int) (externalBlockCount - externalAvailBlockCount));
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            pbExternal.setProgressDrawable(getResources().getDrawable(R.drawable.business_progress_horizontal));
        }
        if (MusicPreference.getDownloadPath(SaveLocationActivity.this) == 1) {
            rbExternal.setChecked(true);
            rbInternal.setChecked(false);
        }
        rlExternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When external is already chosen, tapping the row does nothing. Otherwise the
                // switch waits for confirmation in the dialog.
                if (MusicPreference.getDownloadPath(SaveLocationActivity.this) == 1) {
                    return;
                }
                showConfirmDialog();
            }
        });

    }
    
    /**
     * The negative button has no listener, so cancelling just closes the dialog and leaves the
     * preference and radio buttons unchanged.
     */
    protected void showConfirmDialog() {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.bell_diy_cancel_title))
                .setMessage(getResources().getString(R.string.dialog_change_device_message))
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                .setPositiveButton(getResources().getString(R.string.dialog_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Only the positive button stores 1 and refreshes the download manager.
                        rbInternal.setChecked(false);
                        rbExternal.setChecked(true);
                        MusicPreference.setDownloadPath(SaveLocationActivity.this, 1);
                        MusicDownloadManager.getInstance().refreshDownloadPath();
                    }
                });
        mAmigoAlertDialog = builder.create();
        mAmigoAlertDialog.show();
    }

    private String formatSize(long number) {
        return Formatter.formatFileSize(this, number);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * This is an unchecked cast: the type is taken from the assignment target. A view of the wrong
     * class fails with ClassCastException where the result is assigned.
     */
    private <T> T findView(int id) {
        T view = (T) super.findViewById(id);
        return view;
    }

    class MyOnUsbStateChangedListener implements DefaultStorageManager.onUsbStateChangedListener {
        @Override
        public void onUsbStateChanged(final int state) {
            // The callback's thread is not fixed here, so view work is posted with runOnUiThread
            // to run on the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Only state -1 triggers a refresh; any other state is ignored.
                    if (state == -1) {
                        initInternal();
                        if (mStorageManager.isStorageMounted(2)) {
                            LogUtil.i(TAG, "showExternal");
                            showExternal();
                        }
                        else {
                            LogUtil.i(TAG, "hideExternal");
                            hideExternal();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This re-syncs only the radio buttons on each resume. External is checked only when the
        // preference is 1 and an external volume exists; otherwise internal is shown checked, even
        // though the stored preference is not changed here.
        if(MusicPreference.getDownloadPath(SaveLocationActivity.this) == 1&&FilePathUtils.isExternalExist()){
            rbExternal.setChecked(true);
            rbInternal.setChecked(false);
        }else{
            rbExternal.setChecked(false);
            rbInternal.setChecked(true);
        }
    }

}
