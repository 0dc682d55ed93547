package com.android.music;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks to delete the songs in the "items" extra, showing the "description" extra; on confirm it
 * deletes them and finishes with RESULT_OK, so the list that started it reloads.
 */
public class DeleteItems extends Activity {
    private long[] mItemList;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Bundle b = getIntent().getExtras();
        mItemList = b == null ? null : b.getLongArray("items");
        MusicDialog dialog = new MusicDialog(this, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MusicUtils.deleteTracks(DeleteItems.this, mItemList);
                setResult(RESULT_OK);
            }
        }, null);
        dialog.setTitle(R.string.delete_item);
        dialog.setMessage(b == null ? null : b.getString("description"));
        dialog.setPositiveButton(getString(R.string.delete_confirm_button_text));
        dialog.setNeutralButton(getString(R.string.cancel));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
