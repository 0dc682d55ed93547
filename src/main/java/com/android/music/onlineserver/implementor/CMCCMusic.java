/*
 * Looks up songs, lyrics, track details and artist pictures from a CMCC search service. Each
 * lookup posts a small UTF-8 XML body to an endpoint path appended to
 * RingToneUtils.getCmccServerUrl(), sending it through CmccRequestCore.execute with the
 * application context and a CMCC IMSI. The reply stream goes to one private pull-parser method,
 * and the stream is closed in a finally block. An artist picture needs two round trips: a keyword
 * search turns the artist name into a singer id, then a singer-list request turns that id into an
 * image URL, which callers may download to a file. Request and parse failures are logged and
 * returned as null, false or -1, so callers see no exceptions from the lookups; the banner, cover
 * and ordering methods return fixed values without any network call.
 */
package com.android.music.onlineserver.implementor;

import android.util.Xml;

import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.onlineserver.ProductItem;
import com.android.music.onlineserver.SubedProductItem;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.ringtone.CmccRequestCore;
import com.android.music.unicom.RingToneUtils;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.NetworkInfoListener;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.TelephonyUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Declares only static constants, so each call builds its own request, stream and parser and calls
 * do not affect one another.
 */
public class CMCCMusic implements OnlineMusicServer {
    private static final String TAG = "CMCCMusic";

    /**
     * Singer-list endpoint, posted with a singerId body to get the singer's picture URL.
     */
    private static final String LIST = "/1.0/search/singer/list";

    /**
     * Shared by the track search (keyType 0), the artist-id lookup (keyType 1) and the lyric
     * search (keyType 2); only the keyType value in the body tells those requests apart.
     */
    private static final String LIST_BY_KEY = "/1.0/search/music/listbykey";

    private static final String QUERY_BY_MUSIC = "/1.0/search/music/querybymusic";

    @Override
    public List<TrackInfoItem> getBannerSongList(String key) {
        // Callers must treat null here as "no banner songs" from this server.
        return null;
    }

    public String getBigCoverPicUrlFromSongId(long songId,NetworkInfoListener isNetworkInfo) {
        return null;
    }

    @Override
    public String getBigCoverPicUrlFromSongId(long songId) {
        return null;
    }

    /**
     * The overload without a listener downloads nothing, so picture downloads through this server
     * go through the overload that takes a NetworkInfoListener.
     */
    @Override
    public boolean downloadBigCoverPicUrlFromArtist(String artist) {
        return false;
    }

    public boolean downloadBigCoverPicUrlFromArtist(String artist,NetworkInfoListener isNetworkInfo) {

        // Resolves the URL with the two-request artist lookup; the listener argument is not read
        // anywhere in this method.
        String url = getDownloadPicParhByArtist(artist);
        boolean ret = false;
        // When no picture URL was found, no download is tried and false is returned.
        if (url != null) {
            // The target file is the cache path derived from the artist name, so a later download
            // for the same artist goes to the same path.
            String filePath = CacheDirUtils.getSingerPicPath(artist);
            ret = OnlineUtil.downloadSingleFile(url, filePath);
        }
        return ret;

    }

    @Override
    public boolean downloadArtistPicToFilePath(String artist, String path, NetworkInfoListener isNetworkInfo) {
        boolean ret = false;
        try {
            // Unlike the overload above, the URL is passed to downloadSingleFile without a null
            // check; any exception thrown along the way is logged and the method returns false.
            String url = getDownloadPicParhByArtist(artist);
            ret = OnlineUtil.downloadSingleFile(url, path);
        } catch (Exception e) {
            LogUtil.i(TAG, "downloadArtistPicToFilePath e=" + e.toString());
        }
        return ret;
    }

    @Override
    public String getDownloadPicParhByArtist(String artist) {
        // A null artist returns before any request is sent.
        if (artist == null) {
            return null;
        }
        String path = null;
        InputStream is = null;
        try {
            // The artist is URL-encoded before being placed in the XML, so characters such as & or
            // < cannot break the body; for example "A&B" is sent as "A%26B". Only the first page
            // of 10 results is searched, so a match further down is not found.
            String xml = "<?xml version='1.0' encoding='UTF-8'?>" + "<request>"
                    + "<key>" + URLEncoder.encode(artist, "utf-8") + "</key>" + "<keyType>"
                    + 1 + "</keyType>" + "<pageNumber>" + 0
                    + "</pageNumber>" + "<numberPerPage>" + 10 + "</numberPerPage>"
                    + "</request>";

            // The first round trip is a keyword search by singer name (keyType 1), used only to
            // learn the singer id.
            String url = RingToneUtils.getCmccServerUrl() + LIST_BY_KEY;
            byte[] arrBytes = xml.getBytes("UTF-8");
            is = CmccRequestCore.execute(
                    GnMusicApp.getInstance().getApplicationContext(), url,
                    arrBytes, TelephonyUtils.getSingleCmccImsi(GnMusicApp
                            .getInstance().getApplicationContext()));
            // This is -1 when no MusicInfo element in the reply names the artist exactly. The
            // second request is still sent, with singerId "-1".
            int artistId = getSingerIdFromStream(is, artist);
            LogUtil.e(TAG, "getDownloadPicParhByArtist artistId=" + artistId);
            // The second round trip opens and closes its own stream inside
            // getSingerPicPathBySingerId; the finally block below closes only the stream from the
            // first request.
            path = getSingerPicPathBySingerId(String.valueOf(artistId), artist);
        } catch (Exception e) {
            LogUtil.i(TAG, "getDownloadPicParhByArtist e=" + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
        }
        return path;

    }

    /**
     * The page number is sent unchanged, the page size is fixed at 15 and the size parameter is
     * not read. The result is null if the request or stream fails, or an empty list if the reply
     * parses but holds no MusicInfo element.
     */
    @Override
    public List<TrackInfoItem> getTrackListFromSearch(int page, int size,
            String key) {
        List<TrackInfoItem> list = null;
        InputStream is = null;
        try {
            // The search key is URL-encoded like the artist name above; keyType 0 selects a song
            // search.
            String xml = "<?xml version='1.0' encoding='UTF-8'?>" + "<request>"
                    + "<key>" + URLEncoder.encode(key, "utf-8") + "</key>"
                    + "<keyType>0</keyType>" + "<pageNumber>" + page
                    + "</pageNumber>" + "<numberPerPage>15</numberPerPage>"
                    + "</request>";
            String url = RingToneUtils.getCmccServerUrl() + LIST_BY_KEY;

            byte[] arrBytes = xml.getBytes("UTF-8");

            is = CmccRequestCore.execute(
                    GnMusicApp.getInstance().getApplicationContext(), url,
                    arrBytes, TelephonyUtils.getSingleCmccImsi(GnMusicApp
                            .getInstance().getApplicationContext()));

            list = searchResult2List(is);
        } catch (Exception e) {
            // Clearing the list makes any request failure give the caller null, not a partial
            // list.
            list = null;
            LogUtil.e(TAG, "getTrackListFromSearch  e= " + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
        }
        return list;
    }

    @Override
    public List<String> getLrcFileList(String artistName, String musicName) {
        // Searches by song title alone (keyType 2, first page of 15). lrcResult2List then keeps
        // only the entries whose artist and title both match, so the result holds lyric links for
        // exact matches and may be empty.
        List<String> list = null;
        InputStream is = null;
        try {
            String xml = "<?xml version='1.0' encoding='UTF-8'?>" + "<request>"
                    + "<key>" + URLEncoder.encode(musicName, "utf-8") + "</key>"
                    + "<keyType>" + 2 + "</keyType>"
                    + "<pageNumber>" + 0 + "</pageNumber>"
                    + "<numberPerPage>15</numberPerPage>" + "</request>";
            String url = RingToneUtils.getCmccServerUrl() + LIST_BY_KEY;
            byte[] arrBytes = xml.getBytes("UTF-8");
            is = CmccRequestCore.execute(
                    GnMusicApp.getInstance().getApplicationContext(), url,
                    arrBytes, TelephonyUtils.getSingleCmccImsi(GnMusicApp
                            .getInstance().getApplicationContext()));
            // Artist and title are passed on so the filtering happens while the reply is parsed.
            list = lrcResult2List(is, artistName, musicName);
        } catch (Exception e) {
            list = null;
            LogUtil.e(TAG, "getLrcFileList  e= " + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
        }
        return list;
    }

    @Override
    public TrackInfoItem getTrackInfoFromId(long songId) {
        TrackInfoItem trackItem = null;
        InputStream is = null;
        try {
            // The numeric song id is turned back into the service's string id. If that yields
            // null, no request is sent and null is returned.
            String cmccMusicId = MusicUtils.getCMCCSongIdStringbyLong(songId);
            if (cmccMusicId != null) {
                String xml = "<?xml version='1.0' encoding='UTF-8'?>"
                        + "<request>" + "<musicId>" + cmccMusicId
                        + "</musicId>" + "</request>";
                String url = RingToneUtils.getCmccServerUrl()
                        + QUERY_BY_MUSIC;
                byte[] arrBytes = xml.getBytes("UTF-8");
                is = CmccRequestCore.execute(GnMusicApp.getInstance()
                        .getApplicationContext(), url, arrBytes,
                        TelephonyUtils.getSingleCmccImsi(GnMusicApp
                                .getInstance().getApplicationContext()));
                // The reply is expected to describe one track; the parser keeps only the last
                // MusicInfo element it reads.
                trackItem = trackInfoString2List(is);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getTrackInfoFromId  e= " + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {

                }
            }
        }

        return trackItem;
    }

    /**
     * The singer id is sent as text, so a failed lookup still sends "-1". The result is the last
     * imgUrl in the reply, or null if there is none or the request fails.
     */
    private String getSingerPicPathBySingerId(String singerId, String singerName) {
        String path = null;
        InputStream is = null;
        try {
            String xml = "<?xml version='1.0' encoding='UTF-8'?>" + "<request>"
                    + "<singerId>" + singerId + "</singerId>" + "</request>";
            String url = RingToneUtils.getCmccServerUrl() + LIST;
            byte[] arrBytes = xml.getBytes("UTF-8");
            is = CmccRequestCore.execute(
                    GnMusicApp.getInstance().getApplicationContext(), url,
                    arrBytes, TelephonyUtils.getSingleCmccImsi(GnMusicApp
                            .getInstance().getApplicationContext()));
            path = getSingerPicFromStream(is);
        } catch (Exception e) {
            LogUtil.i(TAG, "getSingerPicPathBySingerId e=" + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
        }
        return path;
    }

    /**
     * Converts a search reply into tracks. The list is created on START_DOCUMENT, so an empty
     * reply gives an empty list. A parse exception returns the tracks completed before it, because
     * the list already built is kept.
     */
    private List<TrackInfoItem> searchResult2List(InputStream is) {
        List<TrackInfoItem> list = null;
        if (is == null) {
            list = null;
        } else {
            try {
                XmlPullParser xmlPullParser = Xml.newPullParser();

                xmlPullParser.setInput(is, "UTF-8");
                int event_type = xmlPullParser.getEventType();
                TrackInfoItem trackInfoItem = null;
                while (event_type != XmlPullParser.END_DOCUMENT) {
                    switch (event_type) {
                        case XmlPullParser.START_DOCUMENT:
                            list = new ArrayList<TrackInfoItem>();
                            break;
                        case XmlPullParser.START_TAG:
                            // A new item starts at each MusicInfo open tag; the child tags below
                            // fill that item, and the matching close tag adds it to the list.
                            if ("MusicInfo".equals(xmlPullParser.getName())) {
                                trackInfoItem = new TrackInfoItem();
                            } else if ("musicId".equals(xmlPullParser
                                    .getName())) {
                                // nextText() reads the element's text and moves the parser to its
                                // end tag, so the following next() call continues after this
                                // element.
                                String SongId = xmlPullParser.nextText();
                                LogUtil.e(TAG, "songId=" + SongId);
                                // numeric song id is taken from the first 14 hex digits
                                long songId = Long.parseLong(SongId.substring(0,
                                        14), 16);
                                // For example, an id beginning "0123456789ABCD" gives
                                // 0x0123456789ABCD. Fourteen hex digits are 56 bits, so the value
                                // is always positive in a long. An id shorter than 14 characters
                                // throws here and ends the parse.
                                trackInfoItem.setSongId(songId);
                                // The full string id is kept next to the numeric one because the
                                // numeric form drops the characters after the fourteenth.
                                trackInfoItem.setCmccSongId(SongId);
                            } else if ("songName".equals(xmlPullParser.getName())) {
                                trackInfoItem.setTitle(xmlPullParser.nextText());
                            } else if ("singerName".equals(xmlPullParser
                                    .getName())) {
                                trackInfoItem
                                        .setArtist(xmlPullParser.nextText());
                            } else if ("songListenDir".equals(xmlPullParser
                                    .getName())) {

                                trackInfoItem.setFileLink(xmlPullParser
                                        .nextText());
                            } else if ("singerId".equals(xmlPullParser
                                    .getName())) {
                                // Integer.valueOf throws on a non-numeric singerId, which ends the
                                // parse with the tracks collected so far.
                                trackInfoItem.setArtistId(Integer
                                        .valueOf(xmlPullParser.nextText()));
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("MusicInfo".equals(xmlPullParser.getName())) {
                                // Every completed track is tagged with source type "2" just before
                                // it is added.
                                trackInfoItem
                                        .setSongSourceType(String.valueOf(2));
                                list.add(trackInfoItem);
                                // Clearing the item means a stray child tag outside any MusicInfo
                                // cannot change a track that was already added.
                                trackInfoItem = null;
                            }
                            break;
                    }
                    event_type = xmlPullParser.next();

                }
            } catch (Exception e) {
                LogUtil.i(TAG, "searchResult2List e=" + e.toString());
            }
        }

        return list;

    }

    /**
     * Builds lyric links from a keyword reply. Only MusicInfo entries whose singerName and
     * songName equal the requested artist and title are kept. As with the track search, an empty
     * reply gives an empty list and a parse error returns the links collected so far.
     */
    private List<String> lrcResult2List(InputStream is, String artist,
            String title) {
        List<String> list = null;
        if (is == null) {
            list = null;
        } else {
            try {
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(is, "UTF-8");
                int event_type = xmlPullParser.getEventType();
                TrackInfoItem trackInfoItem = null;
                while (event_type != XmlPullParser.END_DOCUMENT) {
                    switch (event_type) {
                        case XmlPullParser.START_DOCUMENT:
                            list = new ArrayList<String>();
                            break;
                        case XmlPullParser.START_TAG:
                            if ("MusicInfo".equals(xmlPullParser.getName())) {
                                // Only title, artist and lyric link are read for each entry; other
                                // child tags are ignored.
                                trackInfoItem = new TrackInfoItem();
                            } else if ("songName".equals(xmlPullParser
                                    .getName())) {
                                String songName = xmlPullParser.nextText();
                                trackInfoItem.setTitle(songName);
                            } else if ("singerName".equals(xmlPullParser
                                    .getName())) {
                                String singerName = xmlPullParser.nextText();
                                trackInfoItem.setArtist(singerName);
                            } else if ("lrcDir".equals(xmlPullParser.getName())) {
                                String lrcDir = xmlPullParser.nextText();
                                trackInfoItem.setLrcLink(lrcDir);
                            }

                            break;
                        case XmlPullParser.END_TAG:
                            if ("MusicInfo".equals(xmlPullParser.getName())) {

                                // The comparison uses String.equals, so it is exact and
                                // case-sensitive: with a requested title of "Song", entries titled
                                // "song" or "Song " are skipped.
                                if (trackInfoItem.getArtist() != null
                                        && trackInfoItem.getArtist().equals(artist)
                                        && trackInfoItem.getTitle() != null
                                        && trackInfoItem.getTitle().equals(
                                                title)) {
                                    LogUtil.i(TAG, "info.getLrcLink()="
                                            + trackInfoItem.getLrcLink());
                                    // The link is added as stored, so a matching entry without an
                                    // lrcDir tag adds whatever getLrcLink() returns for an item
                                    // whose link was never set.
                                    list.add(trackInfoItem.getLrcLink());
                                }
                                trackInfoItem = null;
                            }
                            break;
                    }
                    event_type = xmlPullParser.next();

                }

            } catch (Exception e) {
                LogUtil.i(TAG, "lrcResult2List e=" + e.toString());
            }

        }
        return list;
    }

    /**
     * Scans the whole reply for imgUrl elements. Each one overwrites path, so the last one in the
     * document wins. A parse error returns whatever URL had already been read.
     */
    private String getSingerPicFromStream(InputStream is) {
        String path = null;
        if (is == null) {
            return null;
        } else {
            try {
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(is, "UTF-8");
                int event_type = xmlPullParser.getEventType();
                while (event_type != XmlPullParser.END_DOCUMENT) {
                    switch (event_type) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if ("imgUrl".equals(xmlPullParser.getName())) {
                                path = xmlPullParser.nextText();
                            }
                            break;
                    }
                    event_type = xmlPullParser.next();
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "getSingerPicFromStream e=" + e.toString());
            }
        }
        return path;
    }

    /**
     * Reads a single track from a query reply. A later MusicInfo element replaces the item built
     * for an earlier one, and the song id is decoded from its first 14 hex digits as in
     * searchResult2List.
     */
    private TrackInfoItem trackInfoString2List(InputStream is) {
        if (is == null) {
            LogUtil.i(TAG, "trackInfoString2List is == null");
            return null;
        }
        TrackInfoItem item = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(is, "UTF-8");
            int event_type = xmlPullParser.getEventType();
            while (event_type != XmlPullParser.END_DOCUMENT) {
                switch (event_type) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        if ("MusicInfo".equals(xmlPullParser.getName())) {
                            item = new TrackInfoItem();
                        } else if ("musicId".equals(xmlPullParser.getName())) {
                            String SongId = xmlPullParser.nextText();
                            long songId = Long.parseLong(SongId.substring(0, 14),
                                    16);
                            item.setSongId(songId);
                            item.setCmccSongId(SongId);
                        } else if ("songName".equals(xmlPullParser.getName())) {
                            item.setTitle(xmlPullParser.nextText());
                        } else if ("singerName".equals(xmlPullParser.getName())) {
                            item.setArtist(xmlPullParser.nextText());
                        } else if ("songListenDir".equals(xmlPullParser
                                .getName())) {
                            String songLink = xmlPullParser.nextText();
                            item.setFileLink(songLink);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("MusicInfo".equals(xmlPullParser.getName())) {
                            // Tagging at the close tag covers a complete element; the tagging
                            // after the loop also covers an item left half-read by a parse
                            // exception.
                            item.setSongSourceType(String
                                    .valueOf(2));
                        }

                        break;
                }
                event_type = xmlPullParser.next();
            }

        } catch (Exception e) {
            LogUtil.i(TAG, "trackInfoString2List e=" + e.toString());
        }
        // A reply with no MusicInfo element leaves item null, and null is returned.
        if (item != null) {
            item.setSongSourceType(Integer.toString(2));
        }
        return item;
    }

    /**
     * Returns -1 when the stream or artist is null, or when no MusicInfo element whose singerName
     * equals the artist was read.
     */
    private int getSingerIdFromStream(InputStream is, String artist) {
        // Reads entries until one whose singerName equals the artist closes. At that point isFind
        // stops the loop, so later entries cannot replace the matched item.
        int ret = -1;
        if (is != null && artist != null) {
            TrackInfoItem trackInfoItem = null;
            boolean isFind = false;
            try {
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(is, "UTF-8");
                int event_type = xmlPullParser.getEventType();
                while (event_type != XmlPullParser.END_DOCUMENT && !isFind) {
                    switch (event_type) {
                        case XmlPullParser.START_TAG:
                            // Each MusicInfo starts a new item, so a singerId from an earlier
                            // non-matching entry is not carried into the next one.
                            if ("MusicInfo".equals(xmlPullParser.getName())) {
                                trackInfoItem = new TrackInfoItem();
                            } else if ("singerId".equals(xmlPullParser
                                    .getName())) {
                                trackInfoItem.setArtistId(Integer
                                        .valueOf(xmlPullParser.nextText()));
                            } else if ("singerName".equals(xmlPullParser
                                    .getName())) {
                                trackInfoItem
                                        .setArtist(xmlPullParser.nextText());
                            }
                            break;
                        case XmlPullParser.END_TAG:

                            // The match is checked at the close tag, after both singerId and
                            // singerName have been read, so their order inside MusicInfo does not
                            // matter. For example, entries (singerName "X", singerId 7) then ("Y",
                            // 42) searched for "Y" stop on the second entry.
                            if ("MusicInfo".equals(xmlPullParser.getName())
                                    && artist.equals(trackInfoItem.getArtist())) {
                                isFind = true;
                            }

                            break;
                    }
                    event_type = xmlPullParser.next();
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "getSingerIdFromStream e=" + e.toString());
            }
            // Both conditions are checked because a parse exception can leave an item that was
            // never matched; in that case -1 is returned.
            if (isFind && trackInfoItem != null) {
                // In the example above this returns 42. The value is narrowed with an int cast
                // before it is sent as the singerId text.
                ret = (int) trackInfoItem.getArtistId();
            }
        }
        return ret;
    }

    /**
     * Reads the whole stream into one string, joining lines with no separator, and logs it.
     * Reading consumes the stream, so a stream passed here cannot be parsed afterwards, and it is
     * not closed here.
     */
    private void LogInputStream(InputStream is) {
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(is,
                    "UTF-8"));
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            LogUtil.e(TAG, "LogInputStream  sb= " + sb.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "LogInputStream  e= " + e.toString());
        }
    }

    /**
     * The ordering and product methods send no request: the two that declare Exception return 0
     * and the two queries return null, so callers must handle those values as results from this
     * server.
     */
    public int sendVerifyCode(String telNum, String isdn, String productId)
            throws Exception {
        return 0;
    }

    public int orderFlow(String verifyCode, String xmlData, String cerId)
            throws Exception {
        return 0;
    }

    public List<ProductItem> getAvaProducts(String ext) {
        return null;
    }

    public List<SubedProductItem> qrySubedProducts(String xmlData) {
        return null;
    }

}
