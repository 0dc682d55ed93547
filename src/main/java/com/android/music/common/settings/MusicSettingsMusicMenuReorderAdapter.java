/*
 * Backs the reorder list with ViewItem entries built from the stored menu order string, each
 * pairing an index with its label from R.array.listType. The list view can fetch a copy with
 * getArrayList and push a rearranged list back through changeArray, which refreshes the rows. The
 * MpSetViewInterface methods do nothing here or return null.
 */
package com.android.music.common.settings;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.common.util.MusicValueSaveController;
import com.android.music.list.interfaces.MpSetViewInterface;
import com.android.music.list.view.AbstractMpListView;
import com.sec.android.touchwiz.widget.TwIndexScrollView;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class MusicSettingsMusicMenuReorderAdapter extends BaseAdapter implements MpSetViewInterface {

	protected Context mContext = null;
	protected MusicSettingsMusicMenuReorderListView mListView;

	protected ArrayList<ViewItem> mArray;

	public class ViewItem {
		public String mMainText;
		public int mId;
	}

	public MusicSettingsMusicMenuReorderAdapter(Context context, MusicSettingsMusicMenuReorderListView listView){
		mContext = context;
		mListView = listView;
		makeArray();
	}

	protected void makeArray(){
		mArray = new ArrayList<MusicSettingsMusicMenuReorderAdapter.ViewItem>();
		String tmpString = MusicValueSaveController.getMusicMenuOrder(mContext);
		// The stored order is split on '|' and each token is parsed as an index into listType, so
		// "2|0|1" gives rows labelled from entries 2, 0 and 1, in that order. A non-numeric token
		// throws NumberFormatException, and an index past the end of the array throws
		// ArrayIndexOutOfBoundsException.
		StringTokenizer st = new StringTokenizer(tmpString,"|");
		while(st.hasMoreElements()){
			String token = st.nextElement().toString();
			ViewItem viewItem = new ViewItem();
			viewItem.mId = Integer.parseInt(token);
			viewItem.mMainText = mContext.getResources().getStringArray(R.array.listType)[viewItem.mId];
			mArray.add(viewItem);
		}
	}
	
	/**
	 * The caller's list becomes the adapter's own list, and notifyDataSetChanged makes the list
	 * view redraw its rows in the new order.
	 */
	public void changeArray(ArrayList<ViewItem> array){
		mArray = array;
		notifyDataSetChanged();
	}

	@Override
	public void reset(Cursor newCursor) {

	}

	@Override
	public int getCount() {
		return mArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the listType index, so it stays with its label when rows move.
		return mArray.get(position).mId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.music_setting_menu_reorder_item, null);
        }
		
		TextView text = (TextView) convertView.findViewById(R.id.MenuItemTextView);
		text.setText(mArray.get(position).mMainText);
		return convertView;
	}

	@Override
	public boolean[] getChecked() {
		return null;
	}

	@Override
	public void setIndexView(TwIndexScrollView indexView) {

	}

	@Override
	public void setListView(AbstractMpListView listView) {
		
	}

	@SuppressWarnings("unchecked")
	public ArrayList<ViewItem> getArrayList() {
		return (ArrayList<ViewItem>)mArray.clone();
	}

	@Override
	public TwIndexScrollView getIndexView() {
		return null;
	}

	@Override
	public void setEnable(boolean doEnable, boolean doNotifyChanged) {
		
	}
}
