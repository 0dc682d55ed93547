/*
 * Keeps a shared in-memory list of music cover entries, backed by a comma-separated UTF-8 text
 * file in the cover directory, and picks the entry that fits the current date, weekday and hour.
 * getCoverInfoListAndProperPic fetches entries for a density-based picture size, rewrites the
 * file, and downloads each picture not yet on disk under its MD5Util name. Readers such as
 * getProperItem and hasMusicCoverList reload the list from the file only while it is empty, then
 * take the first entry whose repeat-mode rule matches the clock. Every load clears and refills the
 * same list object in place.
 */
package com.android.music.musiccover;

import android.content.Context;
import android.util.DisplayMetrics;

import com.android.music.MusicUtils;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MD5Util;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MusicCoverInfoSingleton {

    public static final String LOG_TAG = "MusicCoverInfoSingleton";
    /**
     * Created when the class loads; the private constructor leaves getSingleInstance returning
     * only this object.
     */
    private static MusicCoverInfoSingleton instance = new MusicCoverInfoSingleton();

    private static final String MUSIC_TAB_COVER_LIST = "/MusicTabCoverList.txt";
    /**
     * Minimum column count a row needs. fillTrackItem drops shorter rows and ignores any columns
     * past this count.
     */
    private static final int MUSIC_COVER_ITEM_ATTRIBUTE_NUM = 23;
    /**
     * Handed directly to callers, so a list a caller holds changes whenever a later load clears
     * and refills it.
     */
    private final List<MusicCoverItem> sSortedMusicCoverList = new ArrayList<MusicCoverItem>();
    public static final String MUSIC_COVER_VERSION_KEY = "MusicCover";

    /**
     * Values of mRepeatMode, checked by judgeWhetherProper. 3 needs a date range plus an hour
     * window, 2 a weekday range plus hours, 1 hours only, and 0 always matches. Any other value
     * never matches.
     */
    public static final int FORTH_PRIORITY = 0;
    public static final int THIRD_PRIORITY = 1;
    public static final int SECOND_PRIORITY = 2;
    public static final int FIRST_PRIORITY = 3;

    public static int sPosition = 0;
    /**
     * Holds the size string from the last getMusicCoverPictureSize call and is overwritten on each
     * call.
     */
    private String sScreenSize = null;

    /**
     * Compared against DisplayMetrics.density to choose the picture size requested from the
     * server.
     */
    private static final float MDPI_DENSITY = 1.0f;
    private static final float HDPI_DENSITY = 1.5f;
    private static final float XHDPI_DENSITY = 2.0f;
    private static final float XXHDPI_DENSITY = 3.0f;

    private MusicCoverInfoSingleton() {
    }

    public static MusicCoverInfoSingleton getSingleInstance() {
        return instance;
    }

    /**
     * Get the picture name from the url
     * 
     * @param picUrl
     * @return picName
     */
    public static String getPicName(String picUrl) {
        // The same URL always yields the same name. Both hasProperMusicCoverPic and
        // getCoverInfoListAndProperPic build the local picture path as COVER_PATH + "/" + this
        // name, so they must keep agreeing.
        String fileName = MD5Util.getMD5(picUrl);
        return fileName;
    }

    /**
     * read music cover list from file
     * 
     * @param mContext
     * @return sortedMusicCoverList
     */
    public List<MusicCoverItem> getSortedMusicCoverListFromFile(Context mContext) {
        String filePath = FilePathUtils.COVER_PATH + MUSIC_TAB_COVER_LIST;
        LogUtil.d(LOG_TAG, "filePath ==" + filePath);
        File fl = new File(filePath);
        // A missing file returns the list untouched, not cleared, so entries from an earlier load
        // remain visible.
        if (!fl.exists()) {
            return sSortedMusicCoverList;
        }

        return fillListWithFileData(fl);
    }

    /**
     * Fill music cover item with the data from file
     * 
     * @param fl {@link File}
     * @return sSortedMusicCoverList
     */
    private List<MusicCoverItem> fillListWithFileData(File fl) {
        BufferedReader reader = null;

        try {
            // Reads UTF-8 to match the encoding writeCoverDataToFile uses.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(fl), "UTF-8"));
            String tempString;
            if (sSortedMusicCoverList != null) {
                // Clearing happens only after the file has opened. If opening throws, the earlier
                // contents survive, because the finally block sees a null reader and reports no
                // close error.
                sSortedMusicCoverList.clear();
            }

            while ((tempString = reader.readLine()) != null) {
                // The limit of -1 keeps trailing empty strings. For example, "a,b," splits into
                // three parts instead of two, so a row whose last fields are empty still reaches
                // the 23-column count.
                String[] strArray = tempString.split(",", -1);
                if (strArray != null && strArray.length > 0) {
                    // The catch is per row, so a bad number in one row drops only that row and
                    // reading continues.
                    try {
                        MusicCoverItem item = fillTrackItem(strArray);
                        if (item != null) {
                            sSortedMusicCoverList.add(item);
                        }
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // A read error part-way keeps the rows already added.
            LogUtil.d("MusicScanResultActivity", "fillListWithFileData Exception == " + e.toString());
            e.printStackTrace();
        } finally {
            boolean hasException = hasExceptionWhenCloseStream(reader);
            // A failed close discards every row read, even though parsing succeeded.
            if (hasException) {
                sSortedMusicCoverList.clear();
            }
        }
        return sSortedMusicCoverList;
    }

    /**
     * Returns true only when close throws. A null reader counts as no error.
     */
    private boolean hasExceptionWhenCloseStream(BufferedReader reader) {
        boolean hasException = false;
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                hasException = true;
                e.printStackTrace();
            }
        }
        return hasException;
    }

    /**
     * Save Sorted Music Cover List to file
     * 
     * @param dir
     * @param musicCoverItems
     */
    public void saveSortedMusicCoverListToFile(String dir, List<MusicCoverItem> musicCoverItems) {
        // mkdir creates just the last path level. A failure is only logged, and creating the file
        // may then fail as well.
        createNewDirIfNotExsit(dir);
        File cacheFile = new File(dir + MUSIC_TAB_COVER_LIST);

        // The old file is removed before anything is written, so a null or empty list leaves an
        // empty file and later loads find no entries.
        deleteOldAndCreateNewFile(cacheFile);

        if (musicCoverItems != null && musicCoverItems.size() > 0) {
            writeCoverDataToFile(cacheFile, musicCoverItems);
        }

    }

    private void writeCoverDataToFile(File cacheFile, List<MusicCoverItem> musicCoverItems) {
        OutputStreamWriter writer = null;
        StringBuilder content = new StringBuilder();
        try {
            writer = new OutputStreamWriter(new FileOutputStream(cacheFile), "UTF-8");
            MusicCoverItem musicCoverItem;
            for (int i = 0, size = musicCoverItems.size(); i < size; i++) {
                // The builder is reused, so it is emptied before each item and every write carries
                // exactly one row.
                content.delete(0, content.length());
                musicCoverItem = musicCoverItems.get(i);
                fillBuilderWithTrackItem(content, musicCoverItem);
                writer.write(content.toString());
            }
        } catch (FileNotFoundException e) {
            LogUtil.d(LOG_TAG, "write third app list error e=" + e.toString());
        } catch (Exception e) {
            LogUtil.d(LOG_TAG, "write third app list error e=" + e.toString());
        } finally {
            closeFileWriter(writer);
        }
    }

    /**
     * Close errors are logged and swallowed, so the caller never learns of them.
     */
    private void closeFileWriter(OutputStreamWriter writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
                LogUtil.d(LOG_TAG, "close filewriter error");
            }
        }
    }

    private void deleteOldAndCreateNewFile(File cacheFile) {
        // A failed delete is only logged. createNewFile then returns false for the existing file,
        // and the later FileOutputStream truncates it anyway.
        if (cacheFile.exists() && !cacheFile.delete()) {
            LogUtil.i(LOG_TAG, "deleteOldAndCreateNewFile");
        }

        try {
            cacheFile.createNewFile();
        } catch (IOException e) {
            LogUtil.e(LOG_TAG, "create file error");
            e.printStackTrace();
        }
    }

    private void createNewDirIfNotExsit(String dir) {
        File fileDir = new File(dir);
        if (!fileDir.exists()) {
            if (!fileDir.mkdir()) {
                LogUtil.i(LOG_TAG, "createNewDirIfNotExsit");
            }
        }
    }

    /**
     * Fill music cover item attributes
     * 
     * @param strArray
     * @return musicCoverItem
     */
    private MusicCoverItem fillTrackItem(String[] strArray) {

        // Short rows return null without throwing, and the read loop skips them.
        if (strArray.length < MUSIC_COVER_ITEM_ATTRIBUTE_NUM) {
            return null;
        }
        MusicCoverItem item = new MusicCoverItem();
        // Int columns are parsed with parseInt, so a value outside the int range throws and the
        // whole row is skipped by the read loop. The song id is a long.
        item.mSongId = Long.parseLong(strArray[0]);
        item.mMusicCoverTitle = strArray[1];
        item.mTitle = strArray[2];
        item.mArtist = strArray[3];
        item.mRepeatMode = Integer.parseInt(strArray[4]);
        item.mMusicCoverPicPath = strArray[5];
        item.mMusicCoverContent = strArray[6];
        item.mStartDay = strArray[7];
        item.mEndDay = strArray[8];
        item.mStartWeekday = Integer.parseInt(strArray[9]);
        item.mEndWeekday = Integer.parseInt(strArray[10]);
        item.mStartTime = Integer.parseInt(strArray[11]);
        item.mEndTime = Integer.parseInt(strArray[12]);
        item.mUrl = strArray[13];
        item.mJumpShowTime = Integer.parseInt(strArray[14]);
        item.mCoverDisplayTime = Integer.parseInt(strArray[15]);
        item.mSourceType = Integer.parseInt(strArray[16]);
        item.mLinkType = Integer.parseInt(strArray[17]);
        item.mReportShowUrl = strArray[18];
        item.mSubTitle = strArray[19];
        item.mTargetID = Integer.parseInt(strArray[20]);
        item.mTargetName = strArray[21];
        item.mReportClickUrl = strArray[22];

        return item;

    }

    /**
     * Fill Builder with Track Item
     */
    private void fillBuilderWithTrackItem(StringBuilder content, MusicCoverItem item) {
        // Columns are joined with bare commas in the order fillTrackItem reads them. Commas in the
        // text fields are written as full-width commas; a comma in another string field, or a
        // newline, shifts or splits the row. A null string is
        // written as the text "null" and reads back as that text.
        content.append(item.mSongId).append(",").append(noComma(item.mMusicCoverTitle)).append(",")
                .append(noComma(item.mTitle))
                .append(",").append(noComma(item.mArtist)).append(",").append(item.mRepeatMode).append(",")
                .append(item.mMusicCoverPicPath).append(",").append(noComma(item.mMusicCoverContent)).append(",")
                .append(item.mStartDay).append(",").append(item.mEndDay).append(",").append(item.mStartWeekday)
                .append(",").append(item.mEndWeekday).append(",").append(item.mStartTime).append(",")
                .append(item.mEndTime).append(",").append(item.mUrl).append(",").append(item.mJumpShowTime)
                .append(",").append(item.mCoverDisplayTime).append(",").append(item.mSourceType).append(",")
                .append(item.mLinkType).append(",").append(item.mReportShowUrl).append(",")
                .append(noComma(item.mSubTitle))
                .append(",").append(item.mTargetID).append(",").append(noComma(item.mTargetName)).append(",")
                .append(item.mReportClickUrl).append('\n');
    }

    /**
     * Maps ASCII commas to the full-width comma U+FF0C. Reading never maps them back, so a title
     * "a,b" returns as "a，b".
     */
    private static String noComma(String text) {
        return text == null ? null : text.replace(',', '\uFF0C');
    }

    /**
     * format the date, convert the date into a specific format
     * 
     * @param date
     * @return formatDate
     */
    public Date formatDate(Date date) {
        // Formatting to yyyy-MM-dd and parsing back drops the time of day. For example, a Date at
        // 14:30 becomes 00:00 of the same day in the default time zone. A null date makes format
        // throw, which is caught, and null is returned.
        Date formatDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String dateString = formatter.format(date);
            formatDate = formatter.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatDate;
    }

    /**
     * String type to date type
     * 
     * @param str
     * @return date
     */
    public Date stringToDate(String str) {
        // The formatter is lenient by default, so out-of-range fields roll over rather than fail.
        // Text that doesn't start with a yyyy-MM-dd value makes parse throw; that is logged and
        // null is returned, which rejects first-priority entries.
        if (str == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(str);
        } catch (Exception e) {
            LogUtil.d(LOG_TAG, "stringToDate parse exception");
            e.printStackTrace();
        }
        return date;
    }

    /**
     * check whether need to update or not, if version code do not equal to the version
     * on the server, will return true
     * 
     * @param context
     * @param newVersion
     * @return isNeedToUpdate
     */
    public boolean isNeedToUpdate(Context context, String newVersion) {
        boolean isNeedToUpdate = false;
        final String oldVersion = getCurrentVersion(context);
        LogUtil.i(LOG_TAG, "oldVersion == " + oldVersion);
        // An unknown version on either side always asks for an update. Otherwise the comparison
        // ignores case, so "V2" against "v2" needs no update.
        if (oldVersion == null || newVersion == null) {
            isNeedToUpdate = true;
        } else {
            if (!oldVersion.equalsIgnoreCase(newVersion)) {
                isNeedToUpdate = true;
            }
        }
        LogUtil.i(LOG_TAG, "isNeedToUpdate ==" + isNeedToUpdate);
        return isNeedToUpdate;
    }

    /**
     * get the current version
     * 
     * @param context
     * @return currentVersion
     */
    private String getCurrentVersion(Context context) {
        File coverPathDir = new File(FilePathUtils.COVER_PATH);
        // When the cover directory is gone, a null version is written before the stored version is
        // read back.
        if (!coverPathDir.exists()) {
            MusicPreference.saveMusicCoverVersion(context, null);
        }
        final String currentVersion = MusicPreference.getMusicCoverVersion(context);
        return currentVersion;
    }

    /**
     * check whether there are music cover or not
     * 
     * @param context
     * @return true if there is music cover, otherwise, false
     */
    public boolean hasMusicCoverList(Context context) {
        boolean hasMusicCover = false;
        // A non-empty list is never refreshed here, so a rewritten file is seen only after the
        // list has been emptied.
        if (sSortedMusicCoverList.size() == 0) {
            getSortedMusicCoverListFromFile(context);
        }
        if (sSortedMusicCoverList.size() > 0) {
            hasMusicCover = true;
        }
        return hasMusicCover;
    }

    /**
     * check whether there are proper music cover or not
     * 
     * @param context
     * @return true if there is proper music cover, otherwise, false
     */
    public boolean hasProperMusicCoverList(Context context) {
        boolean hasProperCover = false;
        MusicCoverItem musicCoverItem = getProperItem(context);
        if (musicCoverItem != null) {
            hasProperCover = true;
        }
        return hasProperCover;
    }

    /**
     * judge whether there is music cover item proper or not
     * 
     * @param context
     * @return true if there is music cover item proper, otherwise, false
     */
    public boolean hasProperMusicCoverPic(Context context) {
        boolean judge = false;
        MusicCoverItem item = getProperItem(context);
        if (item != null) {
            String picUrl = item.mMusicCoverPicPath;
            // Only the chosen entry's picture counts. A picture on disk for any other entry does
            // not make this true.
            String coverPicPath = FilePathUtils.COVER_PATH + "/" + MusicCoverInfoSingleton.getPicName(picUrl);
            File picFile = new File(coverPicPath);
            if (picFile.exists()) {
                judge = true;
            }
        }
        return judge;
    }

    /**
     * File order decides the result. With entries [mode 0, mode 3], the mode 0 entry always wins,
     * because mode 0 matches unconditionally and the scan stops at the first match.
     */
    public MusicCoverItem getProperItem(Context context) {
        MusicCoverItem musicCoverItem = null;
        if (sSortedMusicCoverList == null || sSortedMusicCoverList.size() == 0) {
            getSortedMusicCoverListFromFile(context);
        }
        if (sSortedMusicCoverList != null && sSortedMusicCoverList.size() > 0) {
            LogUtil.d(LOG_TAG, "sSortedMusicCoverList ==" + sSortedMusicCoverList.size());
            for (MusicCoverItem item : sSortedMusicCoverList) {
                boolean isProper = isProperMusicCoverItem(item);
                if (isProper) {
                    musicCoverItem = item;
                    LogUtil.d(LOG_TAG, "songId ==" + musicCoverItem.mSongId);
                    break;
                }
            }
        }
        return musicCoverItem;
    }

    public boolean isCurrenDayProper(Date startDate, Date endDate) {
        // Both bounds are inclusive and compared at midnight, because stringToDate dates have no
        // time part and the current date is truncated the same way. Both arguments must be
        // non-null; callers check this first.
        Date currentDate = formatDate(getCurrentDate());
        if (currentDate == null) {
            return false;
        } else {
            // A reversed range never matches.
            if (endDate.before(startDate)) {
                return false;
            }
            if ((currentDate.compareTo(endDate) <= 0) && (currentDate.compareTo(startDate) >= 0)) {
                return true;
            }
            return false;
        }

    }

    public boolean isProperMusicCoverItem(MusicCoverItem item) {
        if (item == null) {
            return false;
        }
        return judgeWhetherProper(item);
    }

    private boolean judgeWhetherProper(MusicCoverItem item) {
        boolean isProper = false;
        int repeatMode = item.mRepeatMode;
        int startTime = item.mStartTime;
        int endTime = item.mEndTime;
        // The mode is matched against the priority constants, and an unknown value falls to
        // default, leaving false.
        switch (repeatMode) {
            case FIRST_PRIORITY:
                isProper = isFirstPriorityItemProper(item, startTime, endTime);
                break;
            case SECOND_PRIORITY:
                isProper = isSecondPriorityItemProper(item, startTime, endTime);
                break;
            case THIRD_PRIORITY:
                isProper = isThirdPriorityItemProper(startTime, endTime);
                break;
            case FORTH_PRIORITY:
                isProper = true;
                break;
            default:
                break;
        }
        return isProper;
    }

    private boolean isFirstPriorityItemProper(MusicCoverItem item, int startTime, int endTime) {
        int currentHour = getCurrentHour();
        Date startDate = stringToDate(item.mStartDay);
        Date endDate = stringToDate(item.mEndDay);
        if (startDate == null || endDate == null) {
            return false;
        }
        boolean isDateProper = isCurrenDayProper(startDate, endDate);
        if (!isDateProper) {
            return false;
        }
        // An end hour at or before the start hour is rejected, so a window cannot wrap past
        // midnight. The end hour is inclusive: start 9, end 17 matches from 9:00 through 17:59.
        if (endTime <= startTime) {
            return false;
        }
        return (currentHour >= startTime && currentHour <= endTime);
    }

    private boolean isSecondPriorityItemProper(MusicCoverItem item, int startTime, int endTime) {
        int startWeekday = item.mStartWeekday;
        int endWeekday = item.mEndWeekday;
        int dayOfWeek = getDayOfWeek();
        int currentHour = getCurrentHour();
        LogUtil.d(LOG_TAG, "dayOfWeek ==" + dayOfWeek + " startWeekday ==" + startWeekday + " endWeekday ==" + endWeekday);
        LogUtil.d(LOG_TAG, "currentHour ==" + currentHour + " startTime ==" + startTime + " endTime ==" + endTime);
        // Weekdays run 1 (Monday) to 7 (Sunday), so a reversed range such as Saturday to Monday is
        // rejected rather than wrapping.
        if (endWeekday < startWeekday) {
            return false;
        }
        if (!(dayOfWeek >= startWeekday && dayOfWeek <= endWeekday)) {
            return false;
        }

        // Unlike the other modes, equal hours are allowed here. Start 10, end 10 matches only the
        // 10 o'clock hour, and an end before the start never matches.
        return (currentHour >= startTime && currentHour <= endTime);
    }

    private boolean isThirdPriorityItemProper(int startTime, int endTime) {
        int currentHour = getCurrentHour();
        // Equal hours are rejected here, so start 10, end 10 never matches.
        if (endTime <= startTime) {
            return false;
        }
        return (currentHour >= startTime && currentHour <= endTime);
    }

    public static float getScreenDesity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    /**
     * get the size of music cover
     * 
     * @param context
     * @return the size of music cover picture
     */
    public String getMusicCoverPictureSize(Context context) {
        float density = getScreenDesity(context);
        LogUtil.d(LOG_TAG, "density ==" + density);
        // Densities that match none of the branches keep this default. For example, 1.33 or 0.75
        // request 96*96, while 3.5 requests 192*192 through the greater-than test.
        sScreenSize = "96*96";
        // MDPI uses exact equality while the other branches go through MusicUtils.isfloatEqual.
        if (MDPI_DENSITY == density) {
            sScreenSize = "64*64";
        } else if (MusicUtils.isfloatEqual(HDPI_DENSITY, density)) {
            sScreenSize = "96*96";
        } else if (MusicUtils.isfloatEqual(XHDPI_DENSITY, density)) {
            sScreenSize = "128*128";
        } else if (XXHDPI_DENSITY < density || MusicUtils.isfloatEqual(XXHDPI_DENSITY, density)) {
            sScreenSize = "192*192";
        }
        return sScreenSize;
    }

    /**
     * get current hour, which is between 0 and 23
     * 
     * @return current hour
     */
    public int getCurrentHour() {
        Calendar cal = Calendar.getInstance();
        // HOUR_OF_DAY gives 0-23 in the default time zone, matching the hour bounds stored in
        // entries.
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * get day of week, which varies from 1 to 7, Monday is 1 and Sunday is 7
     * 
     * @return day of week
     */
    private int getDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 to Saturday 7. The remap gives Monday 2 to 1, Saturday 7 to 6
        // and Sunday to 7.
        if (dayOfWeek == Calendar.SUNDAY) {
            dayOfWeek = 7;
        } else {
            dayOfWeek = dayOfWeek - 1;
        }
        return dayOfWeek;
    }

    /**
     * get current date
     * 
     * @return current date
     */
    public Date getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        return cal.getTime();
    }

    /**
     * get music cover song info and pictures
     * 
     * @param context
     */
    public void getCoverInfoListAndProperPic(Context context) {
        String picSize = getMusicCoverPictureSize(context);
        // A null result leaves both the file and the in-memory list as they were.
        MusicCoverList coverInfoList = OnlineUtil.getMusicCoverSongInfo(picSize);
        if (coverInfoList != null) {
            // Only the file is rewritten here. The shared list keeps its old entries until it is
            // empty and reloaded.
            saveSortedMusicCoverListToFile(FilePathUtils.COVER_PATH, coverInfoList.items);
            ArrayList<MusicCoverItem> items = coverInfoList.items;
            for (MusicCoverItem item : items) {
                String picUrl = item.mMusicCoverPicPath;
                String coverPicPath = FilePathUtils.COVER_PATH + "/" + MusicCoverInfoSingleton.getPicName(picUrl);
                File picFile = new File(coverPicPath);
                // Pictures already on disk under their MD5 name are not downloaded again.
                if (!picFile.exists()) {
                    OnlineUtil.loadMusicCoverPictureFromNetwork(FilePathUtils.COVER_PATH, picUrl, 20000);
                }
            }
        }
    }
}
