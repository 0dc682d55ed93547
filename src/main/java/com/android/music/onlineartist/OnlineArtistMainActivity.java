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
import com.android.music.utils.LogUtil;
import com.android.music.utils.OnlineUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An online singer's page: the singer's name, the way to the profile (OnlineArtistWholeFileActivity)
 * and the pictures (ImageViewPagerActivity), and the singer's albums page by page; an album opens
 * OnlineArtistAlbumInfoActivity. Started with JumpItentUtil's singer extras.
 */
public class OnlineArtistMainActivity extends MusicBaseActivity {
    private static final int PICTURES_ONE_PAGE = 12;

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
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The profile shows the singer's picture and introduction from the server;
                        // the intent's own are used when the server answers none or knows no
                        // singer of the page's name.
                        String id = getArtistId(intent.getStringExtra(JumpItentUtil.SINGER_ID), artistName);
                        TrackInfoItem info = id == null ? null
                                : RealServerFactory.getOnlineMusicServer().getArtistInfo(Integer.parseInt(id));
                        final Intent profile = new Intent(OnlineArtistMainActivity.this, OnlineArtistWholeFileActivity.class);
                        profile.putExtra("singerPictureUrl", info != null ? info.getArtistLargeImageUrl()
                                : intent.getStringExtra(JumpItentUtil.SINGER_PICTURE_URL));
                        profile.putExtra("singerDescription", info != null ? info.getArtistIntroduction()
                                : intent.getStringExtra(JumpItentUtil.SINGER_DESCRIPTION));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(profile);
                            }
                        });
                    }
                }).start();
            }
        });
        findViewById(R.id.singer_pictures).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The viewer opens on the first page of the singer's pictures (the singer's
                        // picture when the server lists none) and pages on through the list itself.
                        String artistId = getArtistId(intent.getStringExtra(JumpItentUtil.SINGER_ID), artistName);
                        if (artistId == null) {
                            return;
                        }
                        ArrayList<String> online = getFirstPicturePage(artistId, artistName);
                        if (online.isEmpty()) {
                            online.add(intent.getStringExtra(JumpItentUtil.SINGER_PICTURE_URL));
                        }
                        ArrayList<String> local = new ArrayList<String>();
                        for (int i = 0; i < online.size(); i++) {
                            local.add(CacheDirUtils.getPhotoTempFilePath(artistName, i));
                        }
                        final Intent pictures = new Intent(OnlineArtistMainActivity.this, ImageViewPagerActivity.class);
                        pictures.putExtra("artistname", artistName);
                        pictures.putStringArrayListExtra("onlinelist", online);
                        pictures.putStringArrayListExtra("locallist", local);
                        pictures.putExtra("artistid", Long.parseLong(artistId));
                        pictures.putExtra("page", 1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(pictures);
                            }
                        });
                    }
                }).start();
            }
        });
        if (savedInstanceState == null) {
            ArtistAlbumsFragment albums = new ArtistAlbumsFragment();
            albums.setArguments(intent.getExtras());
            getFragmentManager().beginTransaction().add(R.id.fragment_container, albums).commit();
        }
    }

    /**
     * The page's singer id: the intent's, or for a page opened by the singer's name only (a local
     * singer's) the id of the server's singer of that name; null when the server knows none.
     */
    static String getArtistId(String id, String artistName) {
        TrackInfoItem artist = id != null ? null
                : RealServerFactory.getOnlineMusicServer().searchArtistInfoByArtistName(artistName);
        return artist != null ? artist.getArtistIdStr() : id;
    }

    /** Page 1 of the singer's picture URLs, as ImageViewPagerActivity asks for the next pages. */
    private static ArrayList<String> getFirstPicturePage(String artistId, String artistName) {
        ArrayList<String> urls = new ArrayList<String>();
        try {
            String response = OnlineUtil.getResponseStringByHttpsURLConnection(OnlineUtil.getTestOrProductAps()
                    + "/music/api/artistPicListGet.do?xai=" + artistId + "&an=" + URLEncoder.encode(artistName, "UTF-8")
                    + "&pn=1&ps=" + PICTURES_ONE_PAGE, "GET");
            JSONArray list = new JSONObject(response).getJSONArray("pul");
            for (int i = 0; i < list.length(); i++) {
                urls.add(list.getString(i));
            }
        } catch (Exception e) {
            LogUtil.i("OnlineArtistMainActivity", "getFirstPicturePage " + e);
        }
        return urls;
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
            String artistId = getArtistId(getArguments().getString(JumpItentUtil.SINGER_ID),
                    getArguments().getString(JumpItentUtil.SINGER_NAME));
            // The next pages reuse the id found by name instead of searching again.
            getArguments().putString(JumpItentUtil.SINGER_ID, artistId);
            return artistId == null ? null : RealServerFactory.getOnlineMusicServer()
                    .getAlbumsByArtistId(Integer.parseInt(artistId), mPage, NUM_ONE_PAGE);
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
