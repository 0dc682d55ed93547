package com.android.music.onlineartist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.JumpItentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An online singer's page: the singer's name, the way to the profile (OnlineArtistWholeFileActivity)
 * and the pictures (ImageViewPagerActivity), and the singer's albums page by page; an album opens
 * OnlineArtistAlbumInfoActivity. Started with JumpItentUtil's singer extras.
 */
public class OnlineArtistMainActivity extends MusicBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlineartist_main_activity);
        final Intent intent = getIntent();
        final String artistName = intent.getStringExtra(JumpItentUtil.SINGER_NAME);
        ((TextView) findViewById(R.id.title)).setText(artistName);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.singer_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profile = new Intent(OnlineArtistMainActivity.this, OnlineArtistWholeFileActivity.class);
                profile.putExtra("singerPictureUrl", intent.getStringExtra(JumpItentUtil.SINGER_PICTURE_URL));
                profile.putExtra("singerDescription", intent.getStringExtra(JumpItentUtil.SINGER_DESCRIPTION));
                startActivity(profile);
            }
        });
        findViewById(R.id.singer_pictures).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pictures = new Intent(OnlineArtistMainActivity.this, ImageViewPagerActivity.class);
                pictures.putExtra("artistname", artistName);
                // The viewer starts on the singer's picture and pages on through the singer's picture list.
                ArrayList<String> online = new ArrayList<String>();
                online.add(intent.getStringExtra(JumpItentUtil.SINGER_PICTURE_URL));
                ArrayList<String> local = new ArrayList<String>();
                local.add(CacheDirUtils.getPhotoTempFilePath(artistName, 0));
                pictures.putStringArrayListExtra("onlinelist", online);
                pictures.putStringArrayListExtra("locallist", local);
                pictures.putExtra("artistid", Long.parseLong(intent.getStringExtra(JumpItentUtil.SINGER_ID)));
                startActivity(pictures);
            }
        });
        if (savedInstanceState == null) {
            ArtistAlbumsFragment albums = new ArtistAlbumsFragment();
            albums.setArguments(intent.getExtras());
            getFragmentManager().beginTransaction().add(R.id.fragment_container, albums).commit();
        }
    }

    /** The singer's albums, NUM_ONE_PAGE a page, from the online music server. */
    public static class ArtistAlbumsFragment extends GridImageFragment {
        private int mPage = 1;

        @Override
        public void doOnListViewInitEnd() {
            startDownloadListView();
        }

        @Override
        protected List<TrackInfoItem> getDownloadedListView() {
            int artistId = Integer.parseInt(getArguments().getString(JumpItentUtil.SINGER_ID));
            return RealServerFactory.getOnlineMusicServer().getAlbumsByArtistId(artistId, mPage, NUM_ONE_PAGE);
        }

        @Override
        protected String getPicOnlineUrl(int position) {
            return getList().get(position).getAlbumPicPath();
        }

        @Override
        protected String getPicLocalPath(int position) {
            return null;
        }

        @Override
        protected View.OnClickListener getGridOnclickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackInfoItem album = getList().get((Integer) v.getTag());
                    Intent intent = new Intent(getActivity(), OnlineArtistAlbumInfoActivity.class);
                    intent.putExtra("albumid", album.getAlbumId());
                    intent.putExtra("albumtitle", album.getAlbumTitle());
                    intent.putExtra("artistname", album.getArtist());
                    startActivity(intent);
                }
            };
        }

        @Override
        protected String getFirstLineText(int position) {
            return getList().get(position).getAlbumTitle();
        }

        @Override
        protected void doWhenNetEnable() {
            mPage = 1;
        }

        @Override
        protected void doWhenScrolltoDown() {
            mPage++;
        }
    }
}
