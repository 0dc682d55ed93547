/*
 * A fragment that lists local music tracks whose title, artist or album contain a search string.
 * search builds a SQL where clause, stores it with a title ordering in the fragment arguments and
 * reloads the cursor through the base class. onCreate runs it with the string from
 * setSearchString, which is empty by default. Each row shows the title over the artist, and a
 * mismatch message serves as the stub text.
 */
package com.android.music.view;

import android.database.Cursor;
import android.os.Bundle;

import com.android.music.R;
import com.android.music.tracklist.NativeListFragment;
import com.android.music.tracklist.TrackListGroupRes;

public class SearchResultLocalFragment extends NativeListFragment {
	private static final String TAG = "SearchResultLocalFragment";
	private String mSearchString = "";
	
	private int mTitleIdx;
	private int mArtistIdx;
	
	public void setSearchString(String str) {
		mSearchString = str;
	}
  
  public static StringBuilder getWhereStr(String search) {
    StringBuilder where = new StringBuilder();
    if (search != null) {
      // Single quotes are doubled so that the term stays inside the quoted LIKE literals.
      search = search.replaceAll("\'", "\'\'");
    }
    // Null or blank input gives the clause _id=-1 instead of the filter. "ab" gives title != ''
    // AND is_music=1 AND (title LIKE '%ab%' OR artist LIKE '%ab%' OR album LIKE '%ab%').
    if (search == null || search.trim().equals("")) {
      where.append("_id" + "=-1");
    } else {
      where.append("title" + " != ''");
      where.append(" AND " + "is_music" + "=1");
      where.append(" AND (");
      where.append("title" + " LIKE " + "'%").append(search).append("%'");
      where.append(" OR ");
      where.append("artist" + " LIKE " + "'%").append(search).append("%'");
      where.append(" OR ");
      where.append("album" + " LIKE " + "'%").append(search).append("%')");
    }
    return where;
  }
	
	public void search(String str) {
		StringBuilder wStr = getWhereStr(str);
		Bundle bundle = new Bundle();
		bundle.putString("where", wStr.toString());
		bundle.putString("orderby", "title");
		this.setArguments(bundle);
		this.initTrackCursor();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		search(mSearchString);
	}

	@Override
	public void doOnQueryComplete() {
	}

	private void getColumnIndices(Cursor cursor) {
		if (cursor != null) {
			mTitleIdx = cursor.getColumnIndexOrThrow("title");
			mArtistIdx = cursor.getColumnIndexOrThrow("artist");
		}
	}

	private TrackListGroupRes newListGroupRes(Cursor cursor) {
		if(cursor == null)
			return null;
		TrackListGroupRes v = new TrackListGroupRes();
		v.mLine1 = cursor.getString(mTitleIdx);
		v.mLine2 = cursor.getString(mArtistIdx);
		return v;
	}

	protected TrackListGroupRes getGroupRes(Cursor cursor, int position) {
		if(cursor == null)
			return null;
		// Positions past the end return null, and column indices are read again from this cursor
		// on each call before it is moved.
		if (cursor.getCount() > position) {
			getColumnIndices(cursor);
			cursor.moveToPosition(position);
			return newListGroupRes(cursor);
		} else {
			return null;
		}
	}

	protected boolean isGroupWith2Line() {
		return true;
	}

	@Override
	public String getStubString() {
		String phrase = "";
		if (mContext != null) {
			phrase = mContext.getResources().getString(R.string.mismatch_result);
		}
		return phrase;
	}
}
