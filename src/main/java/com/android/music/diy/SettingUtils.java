/*
 * Static helpers that turn a ring tone choice into profile writes through AudioProfileUtils.
 * getRingType maps a selected label to ring type 0, 1, 4 or -1. startSetRingTone and
 * startSetRingToneSilence convert a ring type to a profile type and either write it directly or,
 * on two-slot devices, let the user pick a slot: a list dialog for a uri, SelectSlotActivity for
 * silence. getRingtoneUri resolves a file path to a MediaStore audio content uri.
 */
package com.android.music.diy;

import amigo.app.AmigoAlertDialog;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.android.music.R;

public class SettingUtils {

    private static final String TAG = "SettingUtils";

    /**
     * Compares case-insensitively against the phone call, mms and download labels in that order,
     * returning 0, 1, 4 or -1 for no match; selectedStr must not be null, because equalsIgnoreCase
     * is called on it.
     */
    public static int getRingType(Context context, String selectedStr) {
        return (selectedStr
                .equalsIgnoreCase(context.getString(R.string.dialog_radiobtn_phone_call))) ? 0
                : (selectedStr
                        .equalsIgnoreCase(context.getString(R.string.dialog_radiobtn_mms))) ? 1
                        : (selectedStr
                                .equalsIgnoreCase(context
                                        .getString(R.string.bell_setting_download))) ? 4
                                : -1;
    }
    
    public static void startSetRingToneSilence(Context context, int ringType) {
        int profileType = AudioProfileUtils.getProfileRingType(ringType);
        // The slot choice here needs both checks to be true, while startSetRingTone offers it when
        // either is true.
        if (AudioProfileUtils.isDoubleSlot(context) && AudioProfileUtils.ringToneGeminiSupport(context)) {
            switch (ringType) {
            case 0:
            case 1:
                Intent intent = new Intent(context, SelectSlotActivity.class);
                // The "silence" extra lets SelectSlotActivity write with no uri.
                intent.putExtra("silence", "silence");
                intent.putExtra("type", ringType);
                context.startActivity(intent);
                break;
            case 2:
            case 3:
                // Types 2 and 3 are written as null directly and get no toast; other types write
                // nothing.
                AudioProfileUtils.setRingTone(context, profileType, null);
                break;
            default:
                break;
            }
        } else {
            AudioProfileUtils.setRingTone(context, profileType, null);
            Toast.makeText(context, R.string.setting_success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers the simsel_items list; slot values 1/16 for ring type 0 and 32/64 for ring type 1
     * match SelectSlotActivity, and any other ring type writes nothing but still shows the success
     * toast.
     */
    private static void showSettingDialog(final Context context, final Uri uri, final int ringType) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(context);
        String[] mRingSettingList = context.getResources().getStringArray(R.array.simsel_items);

        builder.setTitle(R.string.simsel_option);
        builder.setItems(mRingSettingList, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which == 0 selects slot 1, otherwise slot 2
                if (ringType == 0) {
                    if (which == 0) {
                        AudioProfileUtils.setRingTone(context,
                                1, uri);

                    } else {
                        AudioProfileUtils.setRingTone(context,
                                16, uri);
                    }

                } else if (ringType == 1) {

                    if (which == 0) {
                        AudioProfileUtils.setRingTone(context,
                                32, uri);
                    } else {
                        AudioProfileUtils.setRingTone(context,
                                64, uri);
                    }
                }
                Toast.makeText(context, R.string.setting_success,
                        Toast.LENGTH_SHORT).show();
            }
        });

        builder.create().show();
    }

    /**
     * Writes directly with a toast only when the device is neither double slot nor gemini-capable;
     * otherwise types 0 and 1 open the slot dialog, types 2 and 3 are written without a toast, and
     * other types do nothing.
     */
    public static void startSetRingTone(Context context, int ringType, Uri uri) {
        Log.d(TAG, "startSetRingTone, uri = " + uri);
        int profileType = AudioProfileUtils.getProfileRingType(ringType);

        Log.i("GnMusicTag", "AudzioProfileUtils.isDoubleSlot()=" + AudioProfileUtils.isDoubleSlot(context));
        Log.i("GnMusicTag", "AudioProfileUtils.ringToneGeminiSupport()=" + AudioProfileUtils.ringToneGeminiSupport(context));
        if (!AudioProfileUtils.isDoubleSlot(context) && !AudioProfileUtils.ringToneGeminiSupport(context)) {
            AudioProfileUtils.setRingTone(context, profileType, uri);
            Toast.makeText(context, R.string.setting_success, Toast.LENGTH_SHORT).show();

        } else {

            switch (ringType) {
                case 0:
                case 1:
                    showSettingDialog(context, uri, ringType);
                    break;

                case 2:
                case 3:
                    AudioProfileUtils.setRingTone(context, profileType, uri);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Queries the external audio table for a row whose DATA column equals filePath and appends
     * that row's _ID to the table uri, for example id 42 gives the external audio uri ending in
     * /42; returns null when there is no match, the cursor is null or the query throws.
     */
    public static Uri getRingtoneUri(Context context, String filePath) {
        Uri filesUri= MediaStore.Audio.Media.getContentUri("external");
        Log.d(TAG,"external db table uri = " + filesUri.toString());
        Log.d(TAG,"filePath = " + filePath);
        final String[] projects=new String[]{
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media._ID,
        };
        Cursor c = null;
        Uri uri = null;
        try {
            c = context.getContentResolver().query(
                    filesUri,
                    projects,
                    MediaStore.Audio.Media.DATA + " = ?",
                    new String[] {
                        filePath,
                    },
                    null);

            // moveToFirst is false for an empty result; if several rows share the path, only the
            // first is used.
            if (c != null && c.moveToFirst()) {
                final int fileNameIndex = c.getColumnIndex(projects[0]);
                String tmpFileName = c.getString(fileNameIndex);
                Log.d(TAG,"item.fileName is " + tmpFileName);
                final int fileIdIndex = c.getColumnIndex(projects[1]);
                Long fileId = c.getLong(fileIdIndex);
                uri = ContentUris.withAppendedId(filesUri, fileId);
                Log.d(TAG,"item.fileUri is " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (c != null) {
                c.close();
            }
        }
        return uri;

    }

}
