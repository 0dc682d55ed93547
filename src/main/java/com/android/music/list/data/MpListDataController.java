/*
 * Maps numeric list ids to the display settings of each music list screen: title, tab picture,
 * option-menu entries, item layout and menu layout. Titles for most ids come from string resources
 * through the static context, so InitContext must run before getListMenuData is called for those
 * ids. The other ids use fixed English titles or none.
 */
package com.android.music.list.data;

import android.content.Context;

import com.android.music.R;

public class MpListDataController {
    /**
     * Static and set once; it is used for every resource lookup in getListMenuData.
     */
    public static Context mContext = null; 
	
    /**
     * Keeps the first non-null context it receives and ignores later calls. A null argument leaves
     * the field null, so a later call can still set it.
     */
    public static void InitContext(Context context){    	
       if (mContext == null){
          mContext = context;
       }
    }
	
    // Builds the display settings for the given list id; null for unknown ids.
    public static MpListDisplayData getListMenuData(int id){
      // The numbers passed to addOptionMenu, setItemLayout and setMenuLayout are passed through
      // unchanged, and options are added in the order listed.
      MpListDisplayData mpListDisplayData = null;
      switch (id) {
        // Id 0 uses a literal title, so it works before InitContext; id 25 builds the same
        // settings.
        case 0:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName("Create Play lists");
          mpListDisplayData.setItemLayout(5);
          mpListDisplayData.setMenuLayout(4);
          break;
        // Ids 1 to 8 are the tab lists: each sets a tab picture and takes its title from
        // resources, so mContext must be set. Every case that adds options includes 17 and ends
        // with 5.
        case 1:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName(mContext.getString(R.string.all));
          mpListDisplayData.setPicture(R.drawable.music_tab_all_tracks);
          mpListDisplayData.addOptionMenu(6);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(9);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);
          mpListDisplayData.setItemLayout(2);
          break;
        // The playlists tab adds seven options, as id 14 does, with 12 placed just before the
        // closing 5.
        case 2:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName(mContext.getString(R.string.playlists));
          mpListDisplayData.setPicture(R.drawable.music_tab_playlists);
          mpListDisplayData.addOptionMenu(10);
          mpListDisplayData.addOptionMenu(9);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(11);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(12);
          mpListDisplayData.addOptionMenu(5);
          mpListDisplayData.setItemLayout(1);
          break;
        // Ids 3 to 8 share the option set 12, 2, 17, 5 and differ only in title, picture and
        // layouts. Menu layout is 0 for albums, artists and composers and 1 for genres, folders
        // and years, and only albums uses item layout 2.
        case 3:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName(mContext.getString(R.string.albums));
          mpListDisplayData.setPicture(R.drawable.music_tab_albums);
          mpListDisplayData.addOptionMenu(12);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);

          mpListDisplayData.setMenuLayout(0);
          mpListDisplayData.setItemLayout(2);
          break;
        case 4:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName(mContext.getString(R.string.artists));
          mpListDisplayData.setPicture(R.drawable.music_tab_artists);
          mpListDisplayData.addOptionMenu(12);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);

          mpListDisplayData.setMenuLayout(0);
          mpListDisplayData.setItemLayout(1);
          break;
        case 5:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName(mContext.getString(R.string.genres));
          mpListDisplayData.setPicture(R.drawable.music_tab_genres);
          mpListDisplayData.addOptionMenu(12);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);

          mpListDisplayData.setMenuLayout(1);
          mpListDisplayData.setItemLayout(1);
          break;
        case 6:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName(mContext.getString(R.string.folders));
          mpListDisplayData.setPicture(R.drawable.music_tab_folders);
          mpListDisplayData.addOptionMenu(12);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);

          mpListDisplayData.setMenuLayout(1);
          mpListDisplayData.setItemLayout(1);
          break;
        case 7:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName(mContext.getString(R.string.composers));
          mpListDisplayData.setPicture(R.drawable.music_tab_composers);
          mpListDisplayData.addOptionMenu(12);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);

          mpListDisplayData.setMenuLayout(0);
          mpListDisplayData.setItemLayout(1);
          break;
        case 8:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName(mContext.getString(R.string.years));
          mpListDisplayData.setPicture(R.drawable.music_tab_year);
          mpListDisplayData.addOptionMenu(12);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);

          mpListDisplayData.setMenuLayout(1);
          mpListDisplayData.setItemLayout(1);
          break;
        // Ids 10 to 13 set no picture. Id 10 starts its options with 0, while 11 to 13 start with
        // 6 and share every setting except the title.
        case 10:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName(mContext.getString(R.string.quicklist));
          mpListDisplayData.addOptionMenu(0);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(1);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);
          mpListDisplayData.setMenuLayout(0);
          mpListDisplayData.setItemLayout(2);
          break;
        case 11:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName(mContext.getString(R.string.mostplayed));
          mpListDisplayData.addOptionMenu(6);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(1);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);
          mpListDisplayData.setMenuLayout(0);
          mpListDisplayData.setItemLayout(2);
          break;
        case 12:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName(mContext.getString(R.string.recentlyplayed));
          mpListDisplayData.addOptionMenu(6);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(1);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);
          mpListDisplayData.setMenuLayout(0);
          mpListDisplayData.setItemLayout(2);
          break;
        case 13:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName(mContext.getString(R.string.recently_added));
          mpListDisplayData.addOptionMenu(6);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(1);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);
          mpListDisplayData.setMenuLayout(0);
          mpListDisplayData.setItemLayout(2);
          break;
        // Id 14 reuses the playlists title from id 2 but with different options and with menu
        // layout 1 and item layout 2.
        case 14:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName(mContext.getString(R.string.playlists));
          mpListDisplayData.addOptionMenu(7);
          mpListDisplayData.addOptionMenu(16);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(1);
          mpListDisplayData.addOptionMenu(8);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);
          mpListDisplayData.setMenuLayout(1);
          mpListDisplayData.setItemLayout(2);
          break;
        // Ids 15, 17 and 20 to 23 use fixed English titles, so they do not need mContext. All of
        // them add 6, 2, 9, 17, 5 and differ only in layouts: for example 15 uses item layout 0
        // and 17 uses item layout 3.
        case 15:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName("Albums Tracklist");
          mpListDisplayData.addOptionMenu(6);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(9);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);
          mpListDisplayData.setMenuLayout(2);
          mpListDisplayData.setItemLayout(0);
          break;
        case 17:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName("Artist Tracklist");
          mpListDisplayData.addOptionMenu(6);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(9);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);
          mpListDisplayData.setMenuLayout(0);
          mpListDisplayData.setItemLayout(3);
          break;
        case 20:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName("Genres Tracklist");
          mpListDisplayData.addOptionMenu(6);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(9);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);
          mpListDisplayData.setMenuLayout(1);
          mpListDisplayData.setItemLayout(2);
          break;
        case 21:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName("Folders Tracklist");
          mpListDisplayData.addOptionMenu(6);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(9);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);
          mpListDisplayData.setMenuLayout(2);
          mpListDisplayData.setItemLayout(2);
          break;
        case 22:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName("Composers Tracklist");
          mpListDisplayData.addOptionMenu(6);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(9);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);
          mpListDisplayData.setMenuLayout(1);
          mpListDisplayData.setItemLayout(2);
          break;
        case 23:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName("Years Tracklist");
          mpListDisplayData.addOptionMenu(6);
          mpListDisplayData.addOptionMenu(2);
          mpListDisplayData.addOptionMenu(9);
          mpListDisplayData.addOptionMenu(17);
          mpListDisplayData.addOptionMenu(5);
          mpListDisplayData.setMenuLayout(1);
          mpListDisplayData.setItemLayout(2);
          break;
        // Same settings as id 0.
        case 25:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName("Create Play lists");
          mpListDisplayData.setItemLayout(5);
          mpListDisplayData.setMenuLayout(4);
          break;
        // Like id 25 but with item layout 2 instead of 5.
        case 26:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setMenuName("Create Play lists");
          mpListDisplayData.setItemLayout(2);
          mpListDisplayData.setMenuLayout(4);
          break;
        // Ids 27 to 29 set no title and no options, only layouts: 27 is item 1 with menu 0, 28 is
        // item 2 with menu 5, and 29 is item 2 with menu 0.
        case 27:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setItemLayout(1);
          mpListDisplayData.setMenuLayout(0);
          break;
        case 28:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setItemLayout(2);
          mpListDisplayData.setMenuLayout(5);
          break;
        case 29:
          mpListDisplayData = new MpListDisplayData();
          mpListDisplayData.setItemLayout(2);
          mpListDisplayData.setMenuLayout(0);
          break;
        // Reached by ids 9, 16, 18, 19, 24 and any id outside 0 to 29.
        default:
          break;
      }
      return mpListDisplayData;
    }
}
