/*
 * Carries a list type and an array of filter entries between components as a Parcelable.
 * writeToParcel writes listType, filterCount, then three values per entry, and CREATOR reads them
 * back in exactly that order. Any field change must update both sides together.
 */
package com.android.music.common.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MpListFilter implements Parcelable
{
	// Row type using list.
	public int listType;

	// Filter count & data.
	public int filterCount;
	public MpListFilterSetting[] filter;

	public MpListFilter()
	{

	}

	/**
	 * The array starts with filterCount null slots. Each must be filled before writeToParcel,
	 * which reads every slot without a null check.
	 */
	public MpListFilter(int listType, int filterCount)
	{
		this.listType = listType;
		this.filterCount = filterCount;
		filter = new MpListFilterSetting[this.filterCount];
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(listType);
		dest.writeInt(filterCount);
		for (int index = 0; index < filterCount; index++)
		{
			// The flag travels as 1 or 0 because only ints are written, and the reader treats any
			// positive value as true.
			dest.writeInt(filter[index].bIsID ? 1 : 0);
			dest.writeInt(filter[index].iFilter_ID);
			dest.writeString(filter[index].strFilterData);
		}
	}

	public static final Parcelable.Creator<MpListFilter> CREATOR = new Parcelable.Creator<MpListFilter>()
	{
		public MpListFilter createFromParcel(Parcel in)
		{
			MpListFilter mFilter = null;

			mFilter = new MpListFilter();
			mFilter.listType = in.readInt();
			mFilter.filterCount = in.readInt();
			// A count of zero or less leaves filter null rather than an empty array.
			if (mFilter.filterCount > 0)
			{
				mFilter.filter = new MpListFilterSetting[mFilter.filterCount];
				for (int index = 0; index < mFilter.filterCount; index++)
				{
					boolean isId = in.readInt() > 0;
					int filterId = in.readInt();
					String filterData = in.readString();
					// MpListFilterSetting is an inner class, so each entry must be created through
					// an outer instance.
					mFilter.filter[index] = mFilter.new MpListFilterSetting(isId, filterId, filterData);
				}
			}

			return mFilter;
		}

		public MpListFilter[] newArray(int size)
		{
			return new MpListFilter[size];
		}

	};

	public class MpListFilterSetting
	{
		// Where to check. ID, DATA.
		public boolean bIsID;

		// Filter ID.
		public int iFilter_ID;

		// Filter DATA.
		public String strFilterData;

		public MpListFilterSetting(boolean bIsID, int iFilter_ID, String strFilterData)
		{
			this.bIsID = bIsID;
			this.iFilter_ID = iFilter_ID;
			this.strFilterData = strFilterData;
		}
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("ListType : " + listType);
		// A null array and null slots are skipped. An entry prints as, for example, 0 Id Type :
		// true, Id : 5, Data : null, with tabs between the fields.
		for (int i = 0; filter != null && i < filter.length; i++)
		{
			if (filter[i] == null)
				continue;

			sb.append(String.format("\n%d Id Type : %s\tId : %d\tData : %s",
					i, String.valueOf(filter[i].bIsID), filter[i].iFilter_ID, filter[i].strFilterData));
		}

		return sb.toString();
	}
}
