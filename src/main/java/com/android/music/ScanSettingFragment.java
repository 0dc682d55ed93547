/*
 * Preference screen for scan settings, built from an XML resource. The filter entry opens a popup
 * through AudioFilter, whose summary is set during creation, and the folder-filter entry starts
 * MusicFolderFilterActivity. onDestroy dismisses that popup so it does not outlive the fragment.
 */
package com.android.music;

import amigo.preference.AmigoPreference;
import amigo.preference.AmigoPreferenceFragment;

import android.content.Intent;
import android.os.Bundle;

import com.android.music.identifysong.ClickUtils;
import com.android.music.seekbar.AudioFilter;

public class ScanSettingFragment extends AmigoPreferenceFragment
implements AmigoPreference.OnPreferenceChangeListener {
    
    private AudioFilter mAudioFilter;
    private AmigoPreference mFilterPre;
    private AmigoPreference mFilterFolderPre;
    private static final int FAST_DOUBLE_CLICK_TIME = 1000;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.scan_setting_fragment);
        mFilterPre = findPreference("filter");
        mAudioFilter = new AudioFilter(getActivity(), mFilterPre);
        mAudioFilter.setSummary();
        mFilterPre.setOnPreferenceClickListener(new AmigoPreference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(AmigoPreference arg0) {
                // A click that ClickUtils reports as too soon after the previous one, using the
                // 1000 window, is ignored and returns false.
                if (ClickUtils.isFastDoubleClick(FAST_DOUBLE_CLICK_TIME)) {
                    return false;
                }
                mAudioFilter.popFilter();
                return true;
            }
        });

        mFilterFolderPre = findPreference("filter_folder");
        mFilterFolderPre.setOnPreferenceClickListener(new AmigoPreference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(AmigoPreference preference) {
                Intent i = new Intent(getActivity(), MusicFolderFilterActivity.class);
                startActivity(i);
                return true;
            }
        });

    }
    public void onDestroy(){
        super.onDestroy();
        mAudioFilter.dismissPopFilter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public boolean onPreferenceChange(AmigoPreference arg0, Object arg1) {
        // Every change is refused by returning false; this fragment is never set as a change
        // listener on either preference here.
        return false;
    }
}
