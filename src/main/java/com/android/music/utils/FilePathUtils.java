/*
 * Builds file and folder paths for the music app's lyrics, pictures, downloads, PCM data and
 * caches, choosing among the device's mounted storage volumes. Relative locations are constants
 * that begin with a slash; for example, MUSIC_DOWNLOADS_DIR is "/Music/Download", made from
 * Android's standard Music and Download directory names. Methods prefix these constants either
 * with the primary external storage root or with a volume picked at call time. The volume list is
 * cached in a static array on first use by getVolumePaths and is refreshed only through
 * reloadVolumePaths. getCorrectPath first prefers a volume where the file already exists, then the
 * download-location preference, then getCorrectVolumePath, which moves off primary storage only
 * when it lacks space.
 */
package com.android.music.utils;

import android.content.Context;
import android.os.Environment;

import com.android.music.GnMusicApp;
import com.android.music.LibraryFaceItem;
import com.android.music.boardsort.BoardSortItem;

import java.util.Arrays;
import java.util.List;

public class FilePathUtils {
    /**
     * Cached mount paths of the storage volumes, shared by every method that walks volumes; it
     * stays null until the first getVolumePaths or reloadVolumePaths call.
     */
    private static String[] mVolPaths;
    /**
     * The primary external storage root is read once, at class load, and later mount changes do
     * not update it or any constant built from it.
     */
    public static final String SDROOTPATH = Environment
            .getExternalStorageDirectory().getPath();
    public static final String DOWNLOADPATH = SDROOTPATH + "/" + Environment.DIRECTORY_DOWNLOADS;
    /**
     * The relative segments below start with a slash, so they can be appended directly to a volume
     * root without adding a separator.
     */
    public static final String MUSIC_DIR = '/' + Environment.DIRECTORY_MUSIC;
    public static final String MUSIC_DOWNLOADS_DIR = MUSIC_DIR + '/' + Environment.DIRECTORY_DOWNLOADS;
    public static final String MUSIC_DIR_TYPE = MUSIC_DIR + '/';
    public static final String LRC_PATH = MUSIC_DIR + "/lrc";
    public static final String PIC_PATH = MUSIC_DIR + "/.picture";
    public static final String ALBUM_PATH = PIC_PATH + "/album";
    public static final String SHOW_PATH = PIC_PATH + "/show";
    public static final String RADIO_PATH = PIC_PATH + "/radio";
    public static final String LOCKSCREEN_JUMP_PATH = PIC_PATH + "/lockscreen";
    public static final String SEARCH_SONGER_PATH = MUSIC_DIR + "/search";

    public static final String SONG_BOARD_PIC_PATH = MUSIC_DOWNLOADS_DIR + "/songList/picture/";
    public static final String TEMP_SONG_BOARD_PIC_PATH = MUSIC_DOWNLOADS_DIR + "/songList/tempDir/";
    public static final String BILL_BOARD_PIC_PATH = MUSIC_DOWNLOADS_DIR + "/topList/picture/";
    public static final String TEMP_BILL_BOARD_PIC_PATH = MUSIC_DOWNLOADS_DIR + "/topList/tempDir/";

    public static final String BANNER_PATH = MUSIC_DOWNLOADS_DIR + "/.banner/";

    public static final String AUDIO_PCM_PATH = MUSIC_DOWNLOADS_DIR +"/pcm/";
    public static final String SORT_PATH = MUSIC_DOWNLOADS_DIR +"/sort/";
    public static final String LIBRARYFACE_PATH = MUSIC_DOWNLOADS_DIR +"/libraryface/";

    public static final String ARTISTFLAG_PATH = MUSIC_DOWNLOADS_DIR +"/artistflag/";


    public static final String SINGER_PHOTO_PIC_TEMP_PATH = MUSIC_DOWNLOADS_DIR + "/onlineartist/.photo";
    public static final String SINGER_PHOTO_PIC_SAVE_PATH = MUSIC_DOWNLOADS_DIR + "/onlineartist/photo";

    /**
     * Unlike the relative constants above, this path is absolute: the primary storage root
     * followed by "/Music/Download".
     */
    public static final String MUSIC_PATH = Environment.getExternalStorageDirectory().getPath() + MUSIC_DOWNLOADS_DIR;
    public static final String POPWINDOW_FILE_PATH = MUSIC_PATH + "/popw/";
    public static final String POPWINDOW_DOWNLOAD_PATH = MUSIC_DIR + "/" + Environment.DIRECTORY_DOWNLOADS + "/popw/";
    public static final String WEBVIEW_DOWNLOAD_PATH = MUSIC_DIR + "/" + Environment.DIRECTORY_DOWNLOADS + "/webview/";

    public static final String COVER_PATH = Environment.getExternalStorageDirectory().getPath() + MUSIC_DIR + "/musicCover";
    public static final String AD_PATH = Environment.getExternalStorageDirectory().getPath() + MUSIC_DIR + "/splashAd";
    public static final String AD_PIC_PATH = Environment.getExternalStorageDirectory().getPath() + MUSIC_DIR + "/splashAd/picCache";
    public static final String JPG = ".jpg";
    public static final String MP3 = ".mp3";
    public static final String PNG = ".png";
    public static final String LRC = ".lrc";
    public static final String BMP = ".bmp";

    public static final String POPWINDOW_ACTION = "com.android.music.popwindow.action";

    public static final String DTS_PATH = Environment.getExternalStorageDirectory().getPath() + MUSIC_DIR + "/Dts/DTSname.txt";
    public static final String DTS_DATA = Environment.getExternalStorageDirectory().getPath() + MUSIC_DIR + "/Dts/DTSdata.txt";
    public static final String DTS_TYPE = Environment.getExternalStorageDirectory().getPath() + MUSIC_DIR + "/Dts/DTSType.txt";
    public static final String SONG_BOARD_PREFIX_NAME = "song_list_bg_small_";
    public static final String BILL_BOARD_ICON_PREFIX = "top_list_bg_new_";
    public static final String RECOMMEND_BOARD_PREFIX_NAME = "user_list_bg_";

    public static final String MV_BOARD_PIC_PATH = MUSIC_DOWNLOADS_DIR + "/mvlist/picture/";

    /**
     * This absolute location under Android/data on primary storage is used by getOldLrcFilePath,
     * which does not search other volumes.
     */
    public static final String OLD_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.android.music";
    public static final String LRC_OLD_PATH = OLD_PATH + "/lrc";
    public static final String SONG_CACHE_DIR = MUSIC_DIR + "/cache";


    /**
     * The result is the primary root, a slash, SORT_PATH, and then the item's id, appended with no
     * extension.
     */
    public static String getSortPicPath(BoardSortItem mBoardSortItem) {

        return SDROOTPATH + "/" + SORT_PATH + mBoardSortItem.getBoardSortItemId();
    }
    /**
     * The item's focus icon URL string is appended as-is as the file name under LIBRARYFACE_PATH
     * on primary storage.
     */
    public static String getLibraryFacePicPath(LibraryFaceItem libraryItem) {

       return  SDROOTPATH + "/"+ LIBRARYFACE_PATH +libraryItem.getmFocusIconUrl();
    }


    public static String getArtistFlagPicPath(String picName) {

        return  SDROOTPATH + "/"+ ARTISTFLAG_PATH +picName;
    }

    /**
     * Starts from primary external storage and keeps it when FileUtil reports enough space there.
     * Otherwise it returns the first other volume, in getVolumePaths order, that has enough space.
     * If none qualifies, the primary root is returned even though it is short of space.
     */
    public static String getCorrectVolumePath() {
        String volumePath =  Environment.getExternalStorageDirectory().getPath();
        if(!FileUtil.isSDCardSpaceEnough()) {
            String[] vols = getVolumePaths();
            if(vols != null && vols.length != 0) {
                for(int i = 0; i < vols.length; ++i) {
                    String vol = vols[i];
                    // Skipping the primary path avoids picking again the volume already found
                    // short of space; null entries are passed over.
                    if(vol != null && !vol.equals(volumePath) && FileUtil.isSpaceEnoughByPath(vol)) {
                        volumePath = vol;
                        break;
                    }
                }
            }
        }

        return volumePath;
    }

    /**
     * Loads the cache lazily, then returns a copy, so callers that modify the array cannot change
     * the shared cache.
     */
    public static String[] getVolumePaths() {
        if(mVolPaths == null) {
            FilePathUtils.reloadVolumePaths();
        }

        return Arrays.copyOf(mVolPaths, mVolPaths.length);
    }

    /**
     * Replaces the cache with a fresh query made through the application instance. Call it when
     * volumes are mounted or removed, because getVolumePaths never reloads by itself once the
     * cache is set.
     */
    public static void reloadVolumePaths() {
        mVolPaths = FileUtil.getStorageVolumePaths(GnMusicApp.getInstance());

    }

    //歌单的图片路径(默认内置sd卡目录中)
    public static String getSongBoardPicRealPath(String fileName) {
        // Always on primary storage, never on the volume chosen by getCorrectVolumePath.
        return SDROOTPATH + "/" + SONG_BOARD_PIC_PATH + fileName;
    }

    public static String getSongBoardPicPath() {
        return SDROOTPATH + "/" + SONG_BOARD_PIC_PATH;
    }

    public static String getTmpSongBoardPicPath() {
        return SDROOTPATH + "/" + TEMP_SONG_BOARD_PIC_PATH;
    }

    public static String getBillBoardPicPath() {
        return SDROOTPATH + "/" + BILL_BOARD_PIC_PATH;
    }

    public static String getTmpBillBoardPicPath() {
        return SDROOTPATH + "/" + TEMP_BILL_BOARD_PIC_PATH;
    }

    /**
     * Returns an empty string when songName is null or empty. Example: song "A/B" with artist "C"
     * becomes "/Music/Download/A,B - C.mp3". getCorrectPath then resolves this to an existing copy
     * on any volume, or to a chosen volume.
     */
    public static String getNativeSongFilePath(String songName, String artist) {
        String filePath = "";

        if(songName != null && songName.length() != 0) {

            // A slash inside a title would be read as a directory separator, so each one becomes a
            // comma.
            if(songName.contains("/")) {
                songName = songName.replaceAll("/", ",");
            }

            if(artist != null && artist.contains("/")) {
                artist = artist.replaceAll("/", ",");
            }

            String fileName = MUSIC_DOWNLOADS_DIR + "/" + songName;
            // Without an artist, the name is just the title plus .mp3, with no " - " separator.
            if(artist != null && artist.length() != 0) {
                fileName = fileName + " - " + artist;
            }

            fileName = fileName + ".mp3";
            filePath = getCorrectPath(fileName);
            
        }

        return filePath;
    }

    public static String getPopFilePath() {
        return FilePathUtils.getCorrectVolumePath() + FilePathUtils.POPWINDOW_DOWNLOAD_PATH;
    }

    // 获取lrc存放路径
    public static String getLrcPath() {
        // This puts the lyrics folder on the volume picked by free space, whereas getLrcFolderPath
        // prefers a volume where the folder already exists.
        return getCorrectVolumePath() + LRC_PATH;
    }

    public static String getPcmPath() {
        return getCorrectVolumePath() + AUDIO_PCM_PATH;
    }
    
    /**
     * Returns one PCM folder per cached volume, in the same order, or null when the volume list is
     * empty.
     */
    public static String[] getPcmPaths() {

        String[] paths = getVolumePaths();
        if(paths == null || paths.length == 0) {
            return null;
        } else {
            String[] pcmPaths = new String[paths.length];
            for(int i = 0; i < paths.length; ++i) {
                pcmPaths[i] = paths[i] + AUDIO_PCM_PATH;
            }

            return  pcmPaths;
        }
    }

    public static String getPicPath() {
        // Singer pictures and getSingerPath share this folder on primary storage; it is not
        // resolved across volumes.
        return SDROOTPATH + "/" + PIC_PATH;
    }

    public static String getSortPath() {
        return FilePathUtils.getCorrectVolumePath() + FilePathUtils.SORT_PATH;
    }

    public static String getLibraryFacePath() {
        return FilePathUtils.getCorrectVolumePath() + FilePathUtils.LIBRARYFACE_PATH;
    }

    // 获取歌词完整路径
    public static String getLrcFilePath(String artist, String song) {
        // This naming puts the song first: song "S" with artist "A" gives "/Music/lrc/S-A.lrc",
        // which is then searched across volumes.
        String name = song + "-" + artist + LRC;
        String lrcPath = LRC_PATH + "/" + name;
        return getCorrectPath(lrcPath);
    }

    /**
     * Uses artist-first naming ("A_S.lrc") in the same lyrics folder and resolves it the same way
     * as getLrcFilePath.
     */
    public static String getOldVersionLrcFilePath(String artist, String song) {
        String name = artist + "_" + song + LRC;
        String lrcPath = LRC_PATH + "/" + name;
        return getCorrectPath(lrcPath);
    }

    // 获取歌词文件夹路径
    public static String getLrcFolderPath() {
        String lrcPath = LRC_PATH;
        return getCorrectPath(lrcPath);
    }

    // 获取旧版歌词完整路径
    public static String getOldLrcFilePath(String artist, String song) {
        // Returns the legacy absolute path directly, with no existence check and no volume search.
        String name = artist + "_" + song + LRC;
        String lrcPath = LRC_OLD_PATH + "/" + name;
        return lrcPath;
    }

    public static String getBannerPicPath(String fileName) {
        return SDROOTPATH + "/" + BANNER_PATH + fileName;
    }

    // 获取歌手图片存放路径
    public static String getSingerPath() {
        return getPicPath();
    }

    // 获取专辑图片存放路径
    public static String getAlbumPath() {
        return SDROOTPATH + "/" + ALBUM_PATH;
    }

    public static String getAlbumFilePath(String artist, String album) {
        String result = null;
        // If either value is null or the literal "unknown", the result is null, so callers must
        // handle a missing path. Example: artist "X" with album "Y" gives the primary root, "/",
        // and then "/Music/.picture/album/X_Y.jpg".
        if(artist != null && album != null && !"unknown".equals(artist) && !"unknown".equals(album)) {
            String file = ALBUM_PATH + "/" + artist + "_" + album + JPG;
            result = SDROOTPATH + "/" + file;
        }

        return result;
    }

    public static String getSmallAlbumFilePath(String artist, String album) {
        String result = null;
        // Follows the same rules as getAlbumFilePath, with "_small" inserted after the artist,
        // giving "X_small_Y.jpg".
        if(artist != null && album != null && !"unknown".equals(artist) && !"unknown".equals(album)) {
            String file = ALBUM_PATH + "/" + artist + "_small" + "_" + album + JPG;
            result = SDROOTPATH + "/" + file;
        }

        return result;
    }

    public static String getPhotoTempFilePath(String singer, int page) {
        String result = null;
        // A null or "unknown" singer yields null. The page number is part of the name, so singer
        // "X" with page 2 gives "X_2.jpg" under the temp photo folder.
        if(singer != null && !"unknown".equals(singer)) {
            String file = SINGER_PHOTO_PIC_TEMP_PATH + "/" + singer + "_" + page + JPG;
            result = SDROOTPATH + "/" + file;
        }

        return result;
    }

    // 获取歌手图片完整路径
    public static String getSingerPicPath(String singer) {
        // Unlike the album helpers, this does not filter null or "unknown"; the singer name is
        // used as-is as the file name.
        return SDROOTPATH + "/" + PIC_PATH + "/" + singer + JPG;
    }

    // 获取歌手图片完整路径
    public static String getSingerSmallPicPath(String singer) {
        return SDROOTPATH + "/" + PIC_PATH + "/" + singer + "_small" + JPG;
    }

    public static String getLockScreenJumpPicPath(String name) {
        return SDROOTPATH + "/" + LOCKSCREEN_JUMP_PATH + "/" + name + JPG;
    }

    public static String getExistSingerPicPath(String singer) {
        String singerPic = getSingerPicPath(singer);
        // Returns the singer picture path only if the file exists on primary storage, and null
        // otherwise.
        if(!FileUtil.isExist(singerPic)) {
            singerPic = null;
        }

        return singerPic;
    }

    public static String getExistSingerSmallPicPath(String singer) {
        String singerPic = getSingerSmallPicPath(singer);
        // The "_small" variant gets the same existence check and is null when absent.
        if(!FileUtil.isExist(singerPic)) {
            singerPic = null;
        }

        return singerPic;
    }

    public static String getSingerPhotoTempPath() {
        return SDROOTPATH + "/" + SINGER_PHOTO_PIC_TEMP_PATH;
    }

    public static String getSingerPhotoSavePath() {
        return SDROOTPATH + "/" + SINGER_PHOTO_PIC_SAVE_PATH;
    }

    /** The download folder on the storage the download setting picks (as getCorrectPath does for a new file). */
    public static String getDownloadPath(Context context) {
        // Preference value 1 selects the storage returned by getSdPath, but only while
        // isExternalExist finds it mounted. Any other value, or an absent card, falls back to
        // getCorrectVolumePath.
        String volume = MusicPreference.getDownloadPath(context) == 1 && isExternalExist() ? getSdPath()
                : getCorrectVolumePath();
        return volume + MUSIC_DOWNLOADS_DIR;
    }

    /**
     * The first pass returns the first volume, in cached order, where the relative file already
     * exists, so an existing file is found wherever it lives. Only when no volume has it does the
     * choice fall to the download preference and free space. The result may therefore point to a
     * file that does not yet exist.
     */
    public static String getCorrectPath(String fileName) {
        String[] paths = getVolumePaths();
        String filePath = null;

        int i;
        for(i = 0; i < paths.length; i++) {
            String file = paths[i] + fileName;
            if(FileUtil.isExist(file)) {
                filePath = file;
                break;
            }
        }
        if(filePath == null) {
            // 文件不存在时，按下载路径设置选择sd卡或可用的存储卷
            if(MusicPreference.getDownloadPath(GnMusicApp.getInstance()) ==1 && isExternalExist()){

                filePath = getSdPath() + fileName;

            }else {
                filePath = getCorrectVolumePath() + fileName;
            }

        }
        return filePath;
    }


    /**
     * 检测是否有空间保存文件
     */
    public static boolean isEnoughSpace() {
        String[] paths = getVolumePaths();
        boolean isEnough = false;

        // Returns true as soon as any cached volume reports enough space; an empty volume list
        // gives false.
        for (int i = 0; i < paths.length; i++) {
            if (FileUtil.isSpaceEnoughByPath(paths[i])) {
                isEnough = true;
                break;
            }
        }

        return isEnough;
    }

    /**
     * 判断SD卡是否存在
     */
    public static boolean isExternalExist(){
        // Scans the mounted storage items for id 2, the same id getSdPath uses to read a mount
        // path, so the two must stay in step.
        List<StorageItem> list =DefaultStorageManager.getInstance().getMountedStorageList();

        for (StorageItem item : list) {
            if (item.getId() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取sd路径
     */
    public static String getSdPath() {
        // Returns whatever the storage manager reports for id 2. Check isExternalExist first, as
        // getCorrectPath and getDownloadPath do.
        String sdPath = DefaultStorageManager.getInstance().getStorageMountPath(
                2);
        return sdPath;
    }

    public static void makeLrcDirIfNeed() {
        // Resolves the lyrics folder on the volume getCorrectVolumePath picks and creates it only
        // when it is missing. The chosen volume can differ between calls as free space changes.
        String path = getLrcPath();
        if(!FileUtil.isExist(path)){
            FileUtil.createNewDirectory(path);
        }
    }
}
