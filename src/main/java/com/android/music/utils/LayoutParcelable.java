/*
 * Carries one integer, a page position, alongside the parent saved state so a Preference can
 * restore it. The CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.android.music.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public class LayoutParcelable extends Preference.BaseSavedState {

    private int mPage;

    public LayoutParcelable(Parcelable superState,int pos) {
        super(superState);
        mPage = pos;
    }

    /**
     * Constructor called from {@link #CREATOR}
     */
    private LayoutParcelable(Parcel in) {
        super(in);
        mPage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Must come after super.writeToParcel to match the read order in the Parcel constructor.
        out.writeInt(mPage);
    }

    public int getPos(){
        return mPage;
    }
    
    public static final Parcelable.Creator<LayoutParcelable> CREATOR
            = new Parcelable.Creator<LayoutParcelable>() {
        public LayoutParcelable createFromParcel(Parcel in) {
            return new LayoutParcelable(in);
        }

        public LayoutParcelable[] newArray(int size) {
            return new LayoutParcelable[size];
        }
    };
}
