/*
 * Binds search results of three kinds, artist, album and track, into rows with an icon and two
 * text lines. The kind comes from the cursor's "mime_type" column and decides both the icon
 * resource and which columns fill the main and sub text. The adapter is created with auto-requery
 * on, so the cursor is requeried when its content changes.
 */
package com.android.music.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.R;

public class MpListSearchResultAdapter extends CursorAdapter {
	private Context mContext = null;
    public MpListSearchResultAdapter(Context context, Cursor c) {
        super(context, c, true);
        mContext = context;
    }

    @Override
	public void bindView(View myView, Context context, Cursor cursor) {
    	ImageView IconImageView = (ImageView) myView.findViewById(R.id.ThumnailTwoLineImagView);
    	TextView MainTextView = (TextView) myView.findViewById(R.id.ThumnailTwoLineMainText);
    	TextView SubTextView = (TextView) myView.findViewById(R.id.ThumnailTwoLineSubText);
    	
		String mSearchResult = cursor.getString(cursor.getColumnIndex("mime_type"));
		// A null mime_type binds nothing, so a recycled row keeps its previous icon and text.
		if(mSearchResult != null) {
			if(mSearchResult.compareTo("artist") == 0) {
				IconImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.music_search_icon_artist));
				MainTextView.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
				// For artist rows, data1 holds the album count and data2 the track count
				int intAlbum = cursor.getInt(cursor.getColumnIndex("data1"));
				int intSong = cursor.getInt(cursor.getColumnIndex("data2"));
				// Example: 1 album and 1 song uses search_album_song; 1 album and 5 songs uses
				// search_album_songs with 5; 2 albums and 5 songs, or any other mix such as 1
				// album with 0 songs, uses search_albums_songs with both counts.
				if(intSong == 1 && intAlbum == 1){
					SubTextView.setText(mContext.getString(R.string.search_album_song));
				} else if(intSong > 1 && intAlbum == 1){
					SubTextView.setText(mContext.getString(R.string.search_album_songs,intSong));
					} else {
						SubTextView.setText(mContext.getString(R.string.search_albums_songs,intAlbum, intSong));
						}
			} else if(mSearchResult.compareTo("album") == 0) {
						IconImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.music_search_icon_album));
						MainTextView.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)));
						SubTextView.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
					} else {
			    		IconImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.music_search_icon_track));
			    		MainTextView.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
			    		SubTextView.setText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
						}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Only inflates the layout; CursorAdapter calls bindView right after, and that fills the
		// row.
		View myView = LayoutInflater.from(context).inflate(
				R.layout.list_item_search_result, null);
        return myView;
	}
}
