/*
 * Carries what a DRM popup needs, plus an optional list filter that setFilter builds with one
 * filter slot.
 */
package com.android.music.common.util;

import com.android.music.common.data.MpListFilter;
import com.android.music.list.view.AbstractMpListView;

public class DrmPopupData {
	public int[] popupStrings;
	public int popupType = -1;
	public String popupFilePath;
	public int remainCount = -1;
	public AbstractMpListView mListView;
	public int popupFrom = 0;
	public int id;
	public MpListFilter mFilter;

	public void setFilter(String[] filter, int type) {
		mFilter = new MpListFilter(type, 1);
		if (filter == null) {
			mFilter.filter[0] = mFilter.new MpListFilterSetting(true, 0, null);
		} else {
			// filter[0] selects the form: {"0","5"} gives the setting (true, 5, null), and other
			// values such as {"1","rock"} give (false, 0, "rock"). A null array gives (true, 0,
			// null), and a non-numeric filter[0] throws NumberFormatException.
			if (Integer.parseInt(filter[0]) == 0) {
				mFilter.filter[0] = mFilter.new MpListFilterSetting(true,
						Integer.parseInt(filter[1]), null);
			} else {
				mFilter.filter[0] = mFilter.new MpListFilterSetting(false, 0,
						filter[1]);
			}

		}
	}
}
