/*
 * Shows up to ten online tracks recommended after a song is identified, found from the song and
 * singer names passed in the launching Intent. onCreate sets up the layout and back button, hands
 * both names to a RecommendFragment, commits it into the list container, and binds to the playback
 * service for the activity's lifetime. The fragment starts its inherited async load when its view
 * is created. That load searches the online server once by song name and once by singer name, then
 * merges the results, song matches first, into at most ten entries shown under a recommendation
 * header.
 */
package com.android.music.identifysong;

import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.music.IMediaPlaybackService;
import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.tracklist.AsynTaskListFragment;
import com.android.music.view.MusicStyleChangeImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * For displaying the recommend song list
 */
public class IdentifyRecommendActivity extends MusicBaseActivity {
    private RecommendFragment mFragment;
    private String mSong;
    private String mSinger;

    private Context mContext;
    /**
     * Set and cleared by serviceConnection; null until the bind completes and again after a
     * disconnect.
     */
    private IMediaPlaybackService mService;
    private MusicUtils.ServiceToken mToken;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder obj) {
            mService = IMediaPlaybackService.Stub.asInterface(obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initChangeStatusbar(true, false);
        setContentView(R.layout.identify_recommend_acitivity);

        mContext = getApplicationContext();

        initTitle();
        initView();

        // The token kept here is what onDestroy passes to unbindFromService, keeping the bind and
        // unbind paired.
        mToken = MusicUtils.bindToService(this, serviceConnection);
    }

    /**
     * 
     * Initialize fragment
     * 
     */
    private void initView() {
        Intent intent = this.getIntent();
        // Either extra may be absent, in which case null is passed on to the matching search.
        mSong = intent.getStringExtra("song");
        mSinger = intent.getStringExtra("singer");
        mFragment = new RecommendFragment();
        // The names are set before the transaction is committed because the search started in
        // onCreateView reads them.
        mFragment.setSongAndSinger(mSong, mSinger);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the commit proceed even if the activity's state has already
        // been saved.
        ft.replace(R.id.layout_list, mFragment).commitAllowingStateLoss();
    }

    @Override
    public void setBackground() {
        mLayout.setMask(false);
        mLayout.setIsDrawGradientColor(false);
        // Only API level 19 uses the main identify background; every other level uses the star
        // background.
        if (Build.VERSION.SDK_INT == 19) {
            mLayout.setBackgroundResource(R.drawable.music_identify_mainbg);
        } else {
            mLayout.setBackgroundResource(R.drawable.identify_star_bg);
        }

    }

    /**
     * 
     * Initialize title
     * 
     */
    private void initTitle() {
        MusicStyleChangeImageButton btn = (MusicStyleChangeImageButton) findViewById(R.id.back);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        MusicUtils.unbindFromService(mToken);
        super.onDestroy();
    }

    public static class RecommendFragment extends AsynTaskListFragment {
        private String mSong;
        private String mSinger;

        public RecommendFragment() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container,
                    savedInstanceState);
            setIsSetColorMyself(true);
            startAsynTask();
            return view;
        }

        public void setSongAndSinger(String song, String singer) {
            this.mSong = song;
            this.mSinger = singer;
        }

        @Override
        protected List<TrackInfoItem> doSomethingWhenThreadRun() {
            OnlineMusicServer server = RealServerFactory
                    .getOnlineMusicServer();
            // Two independent searches, each asking for page 1 with 10 results: one by song name,
            // one by singer name.
            List<TrackInfoItem> songResult = server.getTrackListFromSearch(1,
                    10, this.mSong);
            List<TrackInfoItem> singerResult = server.getTrackListFromSearch(1,
                    10, this.mSinger);
            return ((addMostTenResult(songResult, singerResult)));
        }

        /**
         * Builds at most ten entries. Song results take priority, and singer results only fill the
         * remaining room; a null list is treated as empty. Example: 4 song results and 8 singer
         * results give the 4 song results then the first 6 singer results. With 12 song results,
         * the first 10 are returned and the singer list is never read.
         */
        private List<TrackInfoItem> addMostTenResult(
                List<TrackInfoItem> songList, List<TrackInfoItem> singerList) {
            List<TrackInfoItem> list = new ArrayList<TrackInfoItem>();
            int songListSize = 0;
            if (songList != null) {
                songListSize = songList.size();
                if (songListSize >= 10) {
                    for (int i = 0; i < 10; i++) {
                        list.add(songList.get(i));
                    }
                    return list;
                } else {
                    list.addAll(songList);
                }

            }
            if (singerList != null) {
                int singerListSize = singerList.size();
                // Room left is 10 minus the song count, between 1 and 10 here, since a song list
                // of ten or more has already returned above.
                if (singerListSize <= (10 - songListSize)) {
                    list.addAll(singerList);
                } else {
                    for (int i = 0; i < (10 - songListSize); i++) {
                        list.add(singerList.get(i));
                    }
                }
            }
            return list;
        }

        @Override
        protected View.OnClickListener getRandomClickListener() {
            return null;
        }

        @Override
        protected void doWhenScrolltoDown() {

        }

        @Override
        protected void setFootAndHeadViewState(List<TrackInfoItem> lsTrackInfo) {
            try {
                // getString needs the fragment attached to an activity, so the header is only
                // updated while it is added; any error is caught and printed.
                if (isAdded()) {
                    hideStateInfo();
                    setRandomTextAndColorAndSize(
                            getString(R.string.identify_songs_recommend_result),
                            Color.argb(204, 165, 124, 210), 14);

                    showHeadView();
                    dismissFootView();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void doOnNoSongInfo() {
            // When the load yields no tracks, the base handling runs and then the same search is
            // started again with the same names.
            super.doOnNoSongInfo();
            setIsSetColorMyself(true);
            startAsynTask();
        }

    }

}
