/*
 * Shows the pending downloads from DownloadUtil in a drag-reorderable list and hands its adapter
 * to MusicDownloadService. After inflation it wires the list view and adapter, takes
 * DownloadUtil's list, and then starts and binds the service. On detach it withdraws the adapter
 * and unbinds, and it binds again on the next attach. A row tap acts on that entry's miDownload
 * value: 0 cancels through the service, 1 becomes 2, and 2 asks the service to download again. A
 * drop swaps two entries in DownloadUtil, and a view stub supplies a notice layer shown when the
 * list is empty.
 */
package com.android.music.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.TouchInterceptor;
import com.android.music.utils.DownloadUtil;
import com.android.music.utils.MusicDownloadService;

import java.util.ArrayList;
import java.util.List;

public class DownloadingLayout extends LinearLayout {
    private TouchInterceptor mListView;
    /**
     * Starts as an empty list in initLayout and is then replaced by whatever
     * DownloadUtil.getList() returns; the adapter and the click handler both index it by row
     * position.
     */
    private List<DownloadUtil.DownloadingFileInfo> mInfoList;
    private DownloadingAdapter mAdapter;
    private Context mContext;
	
	
	private MusicDownloadService mService = null;
	/**
	 * Holds bindService's result; it stops onAttachedToWindow from binding twice and lets
	 * onDetachedFromWindow unbind only when a bind succeeded.
	 */
	private boolean mBound = false;

    public DownloadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
	protected void onFinishInflate() {
        // initLayout must run first: queryDownloadingFileInfo clears the list it creates and
        // refreshes its adapter, and onServiceConnected hands that adapter to the service.
        super.onFinishInflate();
        initLayout();
        queryDownloadingFileInfo();
        bindMusicService(mContext);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach usually finds the bind from onFinishInflate already made, so a new bind
        // happens only after a detach reset the flag or a failed bind.
        if (!mBound) {
            bindMusicService(mContext);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mBound) {
            if (mService != null) {
                // Withdraws the adapter given in onServiceConnected before unbinding, and only if
                // the connection has arrived.
                mService.setListAdapter(null);
            }
            mContext.unbindService(mConnection);
            mBound = false;
            mService = null;
        }
        super.onDetachedFromWindow();
    }
	
	private void bindMusicService(Context context) {
    	Intent intent = new  Intent();
    	intent.setClass(context, MusicDownloadService.class);
    	
        // Because the service is also started, it is not destroyed when this view unbinds on
        // detach.
        context.startService(intent);
        // If binding fails the flag stays false, so the next attach tries again.
        mBound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
	
	public ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the reference is dropped; mBound stays true so the later detach still unbinds.
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((MusicDownloadService.DownloadBinder)service).getService();

			// mAdapter already exists here because initLayout runs before the bind is requested.
			mService.setListAdapter(mAdapter);
		}
		
    };

    private void initLayout() {
        mInfoList = new ArrayList<DownloadUtil.DownloadingFileInfo>();

        mListView = (TouchInterceptor) findViewById(R.id.list);

        mAdapter = new DownloadingAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setDropListener(dropListener);
        mListView.setOnItemClickListener(onItemClickListener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        
            public void onItemClick(AdapterView<?> parent, View view,
        				int position, long id) {
        	
               // The tapped position indexes mInfoList directly; miDownload values other than 0, 1
               // and 2 do nothing.
               DownloadUtil.DownloadingFileInfo info =mInfoList.get(position);
               switch(info.miDownload) {
               case 0:
            	   // Without a connected service the tap is ignored.
            	   if (mService != null) {
            		   mService.cancel(info.miSongId, info.msSourceType);
            	   }
                   break;
                   
               case 1:
                   // Changes state only locally; notifyDataSetChanged rebinds rows so the progress
                   // bar shows state 2.
                   info.miDownload = 2;
                   mAdapter.notifyDataSetChanged();
                   break;
        	
               case 2:
            	   // The intent has no target and only carries the song id, name and artist extras
            	   // for the service's download call.
            	   Intent intent = new Intent();
            	   intent.putExtra("songid", info.miSongId);
            	   intent.putExtra("name", info.msSongName);
            	   intent.putExtra("artist", info.msArtist);
            	   if (mService != null) {
            		   mService.download(intent);
            	   }
            	   break;

               }
               
               
         }
    };

    private TouchInterceptor.DropListener dropListener = new TouchInterceptor.DropListener() {
        
        public void drop(int from, int to) {
            // Reorders DownloadUtil's singleton list, then notifies and invalidates so every
            // visible row is rebound to its new entry.
            DownloadUtil.getInstance().swapPosition(from, to);

            mAdapter.notifyDataSetChanged();
            mListView.invalidateViews();
        }
    };
   
    

    private void queryDownloadingFileInfo() {
        mInfoList.clear();
        mInfoList = DownloadUtil.getInstance().getList();
        refreshList();
    }

    private void refreshList() {
        mAdapter.notifyDataSetChanged();
        // An empty list shows the notice layer; any entries hide it.
        if (mInfoList.size() == 0) {
            showNoSongInfo();
        } else {
            hideInfoView();
        }
    }

    public void showNoSongInfo() {
        // On the first call info_layer does not exist yet, so the stub is inflated and the lookup
        // repeated; later calls find it directly.
        View viewInfo = findViewById(R.id.info_layer);
        if (viewInfo == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.info_stub);
            viewStub.inflate();
            viewInfo = findViewById(R.id.info_layer);
        }
        if (viewInfo != null) {
            viewInfo.setVisibility(View.VISIBLE);
        }
    }

    public void hideInfoView() {
        // If the stub was never inflated there is nothing to hide.
        View viewInfo = findViewById(R.id.info_layer);
        if (viewInfo != null) {
            viewInfo.setVisibility(View.GONE);
        }
    }

    private class DownloadingAdapter extends BaseAdapter {
        int height;
        int width;
        Context context;
        public DownloadingAdapter(Context context) {
            this.context = context;
            // The download icon is decoded only to read its size and then recycled; every row's
            // indicator is sized to it.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_download_download);
            height = bitmap.getHeight();
            width = bitmap.getWidth();
            bitmap.recycle();
        }

        public int getCount() {
            int ret = 0;
            if (mInfoList != null) {
                ret = mInfoList.size();
            }
            // Showing the notice is a side effect of a zero count, including a null list; hiding
            // it is left to refreshList.
            if (ret == 0) {
                showNoSongInfo();
            }
            return ret;
        }

        public Object getItem(int position) {
            // An out-of-range position yields null instead of throwing.
            if (mInfoList != null && mInfoList.size() > position) {
                return mInfoList.get(position);
            }
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A new row is inflated, its indicator sized, a CircularProgressBar added to it,
                // and the views cached in a ViewHolder tag; recycled rows reuse that holder.
                convertView = LayoutInflater.from(context).inflate(R.layout.mydownload_list_item, null);
                holder = new ViewHolder();
                holder.rl_indicator = (RelativeLayout)convertView.findViewById(R.id.dl_indicator);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.rl_indicator.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                holder.rl_indicator.setLayoutParams(layoutParams);
                holder.tv_artist = (TextView)convertView.findViewById(R.id.dl_line2);
                holder.tv_song = (TextView)convertView.findViewById(R.id.dl_line1);
                holder.pBar = new CircularProgressBar(context);
                holder.rl_indicator.addView(holder.pBar);
                holder.rl_indicator.invalidate();
                holder.pBar.invalidate();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            if (mInfoList != null && mInfoList.size() > position) {
                DownloadUtil.DownloadingFileInfo fileInfo = mInfoList.get(position);
                holder.tv_artist.setText(fileInfo.msArtist);
                // The bar takes the entry's miDownload value as its state and miPercent as its
                // progress.
                holder.pBar.setState(fileInfo.miDownload);
                holder.pBar.setProgress(fileInfo.miPercent);
                holder.tv_song.setText(fileInfo.msSongName);
            }
            return convertView;
        }

        class ViewHolder {
            RelativeLayout rl_indicator;
            CircularProgressBar pBar;
            TextView tv_song;
            TextView tv_artist;
        }
    }
    
   
}
