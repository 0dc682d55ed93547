/*
 * Shows a screen where the user picks which of two slots receives a ring tone, then writes it and
 * closes. onCreate reads the ring type, the tone uri and an optional silence marker from the
 * launching intent. It maps ring type 0 or 1 to two profile type values and a title, and shows
 * each slot's current tone summary. A tap on a slot passes that slot's profile type and the uri to
 * AudioProfileUtils.setRingTone, shows a toast and finishes. SettingUtils.startSetRingToneSilence
 * opens this screen with the silence marker and no uri.
 */
package com.android.music.diy;

import amigo.app.AmigoActionBar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.MusicBaseActivity;
import com.android.music.R;

public class SelectSlotActivity extends MusicBaseActivity implements View.OnClickListener{

    private static final String TAG = "SlotSelect";

    private static final int RESULT_CODE_DOWNLOAD = 200;

    private LinearLayout mLayoutSlot1;
    private LinearLayout mLayoutSlot2;
    private TextView mRingName1;
    private TextView mRingName2;

    private AmigoActionBar mActionBar;
    /**
     * Stays empty when the ring type is neither 0 nor 1, so the title is blank.
     */
    private String titleText = "";

    /**
     * Profile type values handed to AudioProfileUtils for slot 1 and slot 2; both stay 0 when the
     * ring type is neither 0 nor 1.
     */
    private int mProfileType1;
    private int mProfileType2;
    private int mType;
    private Uri mUri;
    /**
     * Holds "silence" when the screen was opened to clear the tone, which lets a slot tap proceed
     * while mUri is null.
     */
    private String mSilence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extra gives -1, which falls to the default branch below.
        mType = intent.getIntExtra("type", -1);
        mUri = intent.getParcelableExtra("uri");
        mSilence = intent.getStringExtra("silence");
        // Profile types for slot 1 and slot 2 of the chosen ring type
        switch (mType) {
        // The pairs 1/16 for type 0 and 32/64 for type 1 match the values
        // SettingUtils.showSettingDialog writes for the same ring types.
        case 0:
            mProfileType1 = 1;
            mProfileType2 = 16;
            titleText = getString(R.string.dialog_radiobtn_phone_call);

            break;
        case 1:
            mProfileType1 = 32;
            mProfileType2 = 64;
            titleText = getString(R.string.dialog_radiobtn_mms);

            break;
        default:
            break;
        }
        setContentView(R.layout.selectslot_activity);

        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves without changing any ring tone.
                finish();
            }
        });

        TextView title = (TextView)findViewById(R.id.title);
        title.setText(titleText);

        mLayoutSlot1 = (LinearLayout) findViewById(R.id.layout_slot1);
        mLayoutSlot2 = (LinearLayout) findViewById(R.id.layout_slot2);
        mLayoutSlot1.setOnClickListener(this);
        mLayoutSlot2.setOnClickListener(this);
        mRingName1 = (TextView)findViewById(R.id.slot1_ring);
        mRingName2 = (TextView)findViewById(R.id.slot2_ring);
        // A null summary is shown as the silence label below rather than as empty text.
        String ringSummary1 = AudioProfileUtils.getRingtoneSunmmary(this, mProfileType1);
        String ringSummary2 = AudioProfileUtils.getRingtoneSunmmary(this, mProfileType2);
        Log.d(TAG, "ringSummary1 = " + ringSummary1 + ", ringSummary2 = " + ringSummary2);
        mRingName1.setText((ringSummary1 == null)? getString(R.string.bell_silence) : ringSummary1);
        mRingName2.setText((ringSummary2 == null)? getString(R.string.bell_silence) : ringSummary2);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.layout_slot1:
                // Nothing happens, and the screen stays open, unless there is a uri or a silence
                // request; in the silence case mUri is null, so null is written for the slot.
                if (mUri != null || "silence".equals(mSilence)) {
                    AudioProfileUtils.setRingTone(SelectSlotActivity.this, mProfileType1, mUri);
                    Toast.makeText(this, R.string.setting_success, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case R.id.layout_slot2:
                if (mUri != null || "silence".equals(mSilence)) {
                    AudioProfileUtils.setRingTone(SelectSlotActivity.this, mProfileType2, mUri);
                    Toast.makeText(this, R.string.setting_success, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
