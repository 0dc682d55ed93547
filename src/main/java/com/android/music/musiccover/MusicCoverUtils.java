/*
 * Keeps the cover entries fetched from a server in shared static lists, ranks them by repeat mode,
 * saves them as a comma-separated text file under the app's data directory and picks the entry
 * whose schedule fits the current time. New data arrives through updateMusicCoverList or direct
 * writes to sTrackItemList. handleNewMusicCoverList then buckets it by repeat mode, merges the
 * buckets into sSortedMusicCoverList, writes the file and starts a background picture download.
 * Readers call getProperItem or hasMusicCoverList, which reload sSortedMusicCoverList from the
 * file when it is empty. A stored version string decides whether fresh server data needs
 * processing.
 */
package com.android.music.musiccover;

import android.content.Context;
import android.util.DisplayMetrics;

import com.android.music.MusicUtils;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** @remark MusicCover 模块的工具类，主要做了以下的工作：
 *          1、歌曲封面信息的数据结构
 *          2、处理歌曲封面信息应用的优先级pattern
 *          3、判断服务端返回的数据是否需要刷新，若有新的数据，则刷新之
 *          4、歌曲封面列表缓存和文件间的相互操作
 * */
public class MusicCoverUtils {
    public final static String LOG_TAG="MusicCoverUtils";
    /**
     * Key passed to OnlineUtil.getVersionByAppName by the network receiver to ask the server for
     * this module's version.
     */
    public final static String MUSIC_COVER_VERSION_KEY = "MusicCover";
    //整个应用目录下MusicCover存放目录
    public final static String MUSIC_COVER_PARENT_DIR="/MusicCover";
    //歌曲封面item至少需要的属性个数
    private static final int MUSIC_COVER_ITEM_ATTRIBUTE_NUM=13;

    //从远程服务器返回的Item List,都保存在该List中
    public final static List<TrackInfoItem> sTrackItemList = new ArrayList<TrackInfoItem>();
    
    //第一优先级列表,存一个时间段的列表
    public final static List<TrackInfoItem> sFirstPriorityList = new ArrayList<TrackInfoItem>();
    //第二优先级列表
    public final static List<TrackInfoItem> sSecondPriorityList = new ArrayList<TrackInfoItem>();
    //第三优先级列表
    public final static List<TrackInfoItem> sThirdPriorityList = new ArrayList<TrackInfoItem>();
    //第四优先级列表
    public final static List<TrackInfoItem> sForthPriorityList= new ArrayList<TrackInfoItem>();
    //经过筛选的歌曲封面Item
    public final static List<TrackInfoItem> sSortedMusicCoverList= new ArrayList<TrackInfoItem>();

    //图片的下载优先级定义　
    public final static int FORTH_PRIORITY = 0;   //永久
    public final static int THIRD_PRIORITY = 1;   //每天的某个时间段
    public final static int SECOND_PRIORITY = 2;  //每周的某几天的某个时间段
    /**
     * These values are the repeat-mode codes read from each item. saveMusicCoverToCache puts
     * FIRST_PRIORITY items at the head of the sorted list and FORTH_PRIORITY items at the tail, so
     * a higher code is checked first.
     */
    public final static int FIRST_PRIORITY = 3;   //某个日期范围内的某个时间段
    
    public static int sPosition=0;//改变播放器界面的位置
    // all possible values of density
    public final static float MDPI_DENSITY = 1.0f;
    public final static float HDPI_DENSITY = 1.5f;
    public final static float XHDPI_DENSITY = 2.0f;
    public final static float XXHDPI_DENSITY=3.0f;
    //当前屏幕密度对应的封面图片尺寸
    private static String sScreenSize =null ;
    //用于标识是否需要从服务端获取歌曲的封面信息
    private static boolean sWhetherToStartMusicCover=true;
    /**
     * In-memory version string; getCurrentVersion prefers it over the value in preferences, and
     * the receiver writes it to preferences after processing a list.
     */
    private static String sMusicCoverVersion;

    public MusicCoverUtils() {
    }    

    public static void setWhetherToStartMusicCover(boolean iswhether) {
        sWhetherToStartMusicCover = iswhether;
    }
  
    public static boolean whetherToStartMusicCover() {
        return sWhetherToStartMusicCover;
    }

    /**
     * Replaces the contents rather than the list object, because the field is final and shared
     * with readers; a null argument makes addAll throw.
     */
    public static void updateMusicCoverList(List<TrackInfoItem> trackItemList) {        
        sTrackItemList.clear();
        sTrackItemList.addAll(trackItemList);
    }    

    /**
     * The buckets are cleared before sorting so a previous run leaves nothing behind, and cleared
     * again after the merge so only sSortedMusicCoverList holds the result. An empty
     * sTrackItemList leaves both the cached list and the file untouched. The list file survives
     * the later picture cleanup because its name contains .txt.
     */
    public static void handleNewMusicCoverList(Context context) {        
        if( sTrackItemList.size()>0){
           clearEachPriorityList();
           sortMusicCoverList();
           saveMusicCoverToCache();          
           clearEachPriorityList();      
           saveSortedMusicCoverListToFile(context);
           downloadMusicCoverPic(context);
        }
    }

    /**
     * Concatenates the buckets from highest to lowest priority, the order getProperItem scans in;
     * within a bucket the server order is kept.
     */
    private static void saveMusicCoverToCache(){        
          sSortedMusicCoverList.clear();
          sSortedMusicCoverList.addAll(sFirstPriorityList);
          sSortedMusicCoverList.addAll(sSecondPriorityList);
          sSortedMusicCoverList.addAll(sThirdPriorityList);
          sSortedMusicCoverList.addAll(sForthPriorityList);
    }


    /**
     * The size is read once before the loop, so every item present at that moment is bucketed
     * exactly once.
     */
    private static void sortMusicCoverList() {        
        int length = sTrackItemList.size();
        for(int i=0; i<length;i++ ){
            TrackInfoItem item =  sTrackItemList.get(i);
            sortMusicCoverListByRepeadMode(item);
        }   
    }

    private static void clearEachPriorityList(){        
       sFirstPriorityList.clear();
       sSecondPriorityList.clear();
       sThirdPriorityList.clear();
       sForthPriorityList.clear();       
    }

    /**
     * Repeat modes other than 0 to 3 fall to the default branch and are left out of every bucket,
     * so such items are never saved or shown.
     */
    private static void sortMusicCoverListByRepeadMode(TrackInfoItem item) {        
        int priorityNum = item.getMusicCoverRepeatMode();
        switch (priorityNum) {
        case FIRST_PRIORITY:
            sFirstPriorityList.add(item);
            break;
            
        case SECOND_PRIORITY:
            sSecondPriorityList.add(item);
            break;
            
        case THIRD_PRIORITY:
            sThirdPriorityList.add(item);
            break;
            
        case FORTH_PRIORITY:
            sForthPriorityList.add(item);            
            break;
            
        default:
            break;
        }
    }

    /**
     * Returns the text after the last slash, so "a/b/c.png" gives "c.png"; with no slash
     * lastIndexOf returns -1, start becomes 0 and the whole string comes back.
     */
    public static String getPicName(String pictureUrl){        
        int start = pictureUrl.lastIndexOf("/")+1;   
        return pictureUrl.substring(start,pictureUrl.length());        
    }

    /**
     * Old pictures are removed on the caller's thread before the background download starts; an
     * empty list skips both steps, so existing pictures stay.
     */
    public static void downloadMusicCoverPic(Context context) {        
        if( sSortedMusicCoverList != null && sSortedMusicCoverList.size()>0){
            String savePicDirPath = context.getApplicationInfo().dataDir+MUSIC_COVER_PARENT_DIR;            
            deleteOldPictures(savePicDirPath);  
            
            downloadMusicCoverPic(context, savePicDirPath);
        }
    }

    /**
     * A single thread fetches the pictures one after another in priority order; the list size is
     * read once when the thread starts running.
     */
    private static void downloadMusicCoverPic(final Context context, final String savePicDirPath) {        
        Thread downloadPic = new Thread(new Runnable() {            
            public void run() {
                int length = sSortedMusicCoverList.size();
                for(int i=0; i<length; i++){                    
                    downloadEveryPic(context,savePicDirPath,i);                                   
                }
            }
        });
        downloadPic.start();
    }

    /**
     * Wi-Fi is checked before each picture, so losing Wi-Fi mid-run skips the remaining pictures
     * without ending the loop.
     */
    private static void downloadEveryPic(Context context,String savePicDirPath, int i) {        
        boolean wifi = OnlineUtil.checkWifiInfo(context);
        if( wifi){
               String  pictureUrl = sSortedMusicCoverList.get(i).getMusicCoverPicPath();               
               OnlineUtil.loadMusicCoverPictureFromNetwork(savePicDirPath,pictureUrl);
        }
    }

    /**
     * Only an existing directory is cleaned; a missing path or a plain file at that path leaves
     * nothing to do.
     */
    private static void deleteOldPictures(String savePicDirPath) { 
        File file = new File( savePicDirPath+"/");
        if( file.isDirectory()){
            File files[] = getAllFilesInTheDir(file);
            deleleAllPictures(files);
        }
    }

    /**
     * listFiles returns null for a directory it cannot read, which the null check turns into a
     * no-op; subdirectories are left in place.
     */
    private static void deleleAllPictures(File files[]) {        
        if( files != null && files.length>0){
            int length = files.length;
            for(int i=0; i< length; i++){
                File file = files[i];
                if( !file.isDirectory()){
                    deleleFileWithoutTxtExtension(file);
                }
            }
        }
    }

    /**
     * Keeps any file whose name contains .txt anywhere, such as MusicCoverList.txt; a failed
     * delete is only logged.
     */
    private static void deleleFileWithoutTxtExtension(File file) {    
        if( file.getName().lastIndexOf(".txt")<0){
            if( !file.delete()){
                LogUtil.i(LOG_TAG,"deleleFileWithoutTxtExtension");
            }
        }
    }

    private static File[] getAllFilesInTheDir(File parentDir) {   
        File files[] = parentDir.listFiles();
        return files;        
    }

    /**
     * Returns the shared static list itself: when no file exists it is whatever is already in
     * memory, otherwise it is cleared and refilled from the file.
     */
    public static List<TrackInfoItem> getSortedMusicCoverListFromFile(Context context) {        
        String parenDirPath = context.getApplicationInfo().dataDir;
        String filePath = parenDirPath + MUSIC_COVER_PARENT_DIR
                + "/MusicCoverList.txt" ;
        LogUtil.d(LOG_TAG, "filePath ==" + filePath);
        File file = new File(filePath);
        if (!file.exists()) {
            return sSortedMusicCoverList;
        } else {
            return fillListWithFileData(file);
        }
    }

    /**
     * Each line is split on ASCII commas, which is why the writer turns commas inside text fields
     * into full-width ones. A parse error on any line ends the loop through the catch and keeps
     * the items read so far; a failure while closing discards them all.
     */
    private static List<TrackInfoItem> fillListWithFileData(File file) {
        BufferedReader bufferedReader = null;
        boolean isCloseStreamFailed = false;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            String tempString = null;
            if( sSortedMusicCoverList != null ){
                sSortedMusicCoverList.clear();
            }
            while ((tempString = bufferedReader.readLine()) != null) {
                String musicCoverInfo[] = tempString.split(",");
                LogUtil.i("MusicScanResultActivity", "music cover item == " +tempString );
                if( musicCoverInfo != null && musicCoverInfo.length >0){
                    TrackInfoItem item = fillTrackItem(musicCoverInfo);
                    // Lines with fewer than 13 fields come back null and are skipped without
                    // stopping the read.
                    if( item != null ){
                        sSortedMusicCoverList.add(item);
                    }
                }               
            }
        } catch (Exception e) {            
            LogUtil.d("MusicScanResultActivity", "fillListWithFileData Exception == " + e.toString());                        
            e.printStackTrace();                
        } finally {
            isCloseStreamFailed = hasExceptionWhenCloseStream(bufferedReader);
            if (isCloseStreamFailed) {
                sSortedMusicCoverList.clear();
            }
        }
        return sSortedMusicCoverList;
    }

    /**
     * Returns true only when close throws; a null reader, as when the FileReader constructor
     * failed, counts as closed without error.
     */
    private static boolean hasExceptionWhenCloseStream(BufferedReader bufferedReader) {
        boolean isExceptionHappened = false;        
        if (null != bufferedReader) {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                isExceptionHappened = true;
                e.printStackTrace();
            }           
        }
        return isExceptionHappened;
    }

    /**
     * Column positions mirror fillBuilderWithTrackItem. A line with more than 13 fields still
     * loads using the first 13, while a non-numeric value in column 0, 4 or 9 to 12 throws
     * NumberFormatException to the caller.
     */
    private static TrackInfoItem fillTrackItem(String musicCoverInfo[]){
        int length = musicCoverInfo.length;
        TrackInfoItem item;
        if( length < MUSIC_COVER_ITEM_ATTRIBUTE_NUM){
            item = null;
        }else {
            item = new TrackInfoItem();
           item.setSongId(Integer.parseInt(musicCoverInfo[0]));
           item.setMusicCoverTitle(musicCoverInfo[1]);
           item.setTitle(musicCoverInfo[2]);
           item.setArtist(musicCoverInfo[3]);
           item.setMusicCoverRepeatMode(Integer.parseInt(musicCoverInfo[4]));
           item.setMusicCoverPicPath(musicCoverInfo[5]);
           item.setMusicCoverContent(musicCoverInfo[6]);
           item.setMusicCoverStartDay(musicCoverInfo[7]);
           item.setMusicCoverEndDay(musicCoverInfo[8]);
           item.setMusicCoverStartWeekday(Integer.parseInt(musicCoverInfo[9]));
           item.setMusicCoverEndWeekday(Integer.parseInt(musicCoverInfo[10]));
           item.setMusicCoverStartTime(Integer.parseInt(musicCoverInfo[11]));
           item.setMusicCoverEndTime(Integer.parseInt(musicCoverInfo[12]));
        }     
        return item; 
    }

    /**
     * Does nothing for an empty list, so an earlier file stays in place. mkdir creates only the
     * final MusicCover directory and relies on the data directory already existing.
     */
    public static void saveSortedMusicCoverListToFile(Context context) {        
        if( sSortedMusicCoverList != null && sSortedMusicCoverList.size()>0){
            String savePicDirPath = context.getApplicationInfo().dataDir+MUSIC_COVER_PARENT_DIR;
            createNewDirIfNotExsit(savePicDirPath);
            
            File file = new File( savePicDirPath+"/MusicCoverList.txt");
            deleteOldAndCreateNewFile(file);
            writeCoverDataToFile(file);           
        }
    }

    /**
     * Each item is written as soon as its line is built. An exception stops writing at that item,
     * leaving the earlier lines in the file, and the finally block still closes the writer.
     */
    private static void writeCoverDataToFile(File file) {      
        FileWriter fileWriter = null;
        StringBuilder builder = new StringBuilder();
        try {
            try {
                fileWriter = new FileWriter(file);
                int size = sSortedMusicCoverList.size();                
                for(int i = 0; i<size ; i++){
                    // Emptying the builder keeps each write to exactly one item's line.
                    builder.delete(0, builder.length());
                    TrackInfoItem item = sSortedMusicCoverList.get(i);
                    fillBuilderWithTrackItem(builder, item);                    
                    LogUtil.d(LOG_TAG,"save builder ==" + builder.toString() );
                    fileWriter.write(builder.toString());                    
                }
            } catch (Exception e) {
                LogUtil.d(LOG_TAG,"write third app list error");
            }
        }finally{
            closeFileWriter(fileWriter);
        }
        
        
    }

    private static void closeFileWriter(FileWriter fileWriter) {        
        if( fileWriter!= null ){
            try {
                fileWriter.close();
            } catch (Exception e2) {
                LogUtil.d(LOG_TAG,"close filewriter error");
            }
        }
    }

    /**
     * A failed delete or create is only logged; the FileWriter opened afterwards creates or
     * truncates the file by itself.
     */
    private static void deleteOldAndCreateNewFile(File file){        
        if( file.exists()){
            if( !file.delete()){
                LogUtil.i(LOG_TAG,"deleteOldAndCreateNewFile");
            }
        }
        
        try {
            file.createNewFile();
        } catch (IOException e1) {
            LogUtil.e(LOG_TAG,"create file error");
            e1.printStackTrace();
        } 
    }

    private static void createNewDirIfNotExsit(String savePicDirPath) {        
        File file = new File(savePicDirPath);
        if( !file.exists()){
            if( !file.mkdir()){
                LogUtil.i(LOG_TAG,"createNewDirIfNotExsit");
            }
        }
    }

    /**
     * One line per item with 13 comma-separated fields; the order here is the column order read
     * back by fillTrackItem. Commas in the text fields are written as full-width commas.
     */
    private static void fillBuilderWithTrackItem(StringBuilder builder,TrackInfoItem item) {
        // A null text field is appended as the four letters null, which fillTrackItem later reads
        // back as that string, not as null.
        builder.append(item.getSongId())
               .append(",").append(noComma(item.getMusicCoverTitle()))
               .append(",").append(noComma(item.getTitle()))
               .append(",").append(noComma(item.getArtist()))
               .append(",").append(item.getMusicCoverRepeatMode())
               .append(",").append(item.getMusicCoverPicPath())
               .append(",").append(noComma(item.getMusicCoverContent()))
               .append(",").append(item.getMusicCoverStartDay())
               .append(",").append(item.getMusicCoverEndDay())
               .append(",").append(item.getMusicCoverStartWeekday())
               .append(",").append(item.getMusicCoverEndWeekday())
               .append(",").append(item.getMusicCoverStartTime())
               .append(",").append(item.getMusicCoverEndTime())
               .append("\n");        
    }

    /**
     * Replaces every ASCII comma with U+FF0C, so "a,b" becomes "a，b" and the line keeps exactly 13
     * fields; nothing turns it back when reading.
     */
    private static String noComma(String text) {
        return text == null ? null : text.replace(',', '\uFF0C');
    }


    /**
     * Round-trips through yyyy-MM-dd to drop the time of day, giving midnight of the same day in
     * the default time zone; returns null if formatting or parsing fails.
     */
    public static Date formatDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = "";
        Date formatDate = null;
        try {
            dateStr = formatter.format(date);
            formatDate = formatter.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatDate;
    }

    /**
     * Parses a yyyy-MM-dd string to midnight of that day; null input or a parse failure yields
     * null. SimpleDateFormat is lenient by default, so a month such as 13 rolls into the next year
     * instead of failing.
     */
    public static Date stringToDate(String dateValue) { 
        Date date = null;
        
        if( dateValue ==null){
            return date;
        }
        
        LogUtil.d(LOG_TAG, "dateValue ==" +dateValue );
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = formatter.parse(dateValue);
        } catch (Exception e) {
            LogUtil.d(LOG_TAG, "stringToDate parse exception");
            e.printStackTrace();
        }   
        return date;
    }
    
    /**
     * A missing stored or new version counts as a change, so a first run with nothing stored
     * always updates; otherwise versions are compared ignoring case, so v2 and V2 count as equal.
     */
    public static boolean isNeedToUpdate(Context context,String newVersion) {        
        boolean isNeedUpdate = false;
        String oldVersion = getCurrentVersion(context);
        LogUtil.i("MusicScanResultActivity","oldVersion == " +oldVersion);
        if( oldVersion == null || newVersion == null){
            isNeedUpdate = true;
        }else {
            if( !oldVersion.equalsIgnoreCase(newVersion)){
                isNeedUpdate = true;
            }
        }
        
        LogUtil.i("MusicScanResultActivity","isNeedToUpdate ==" + isNeedUpdate);
        return isNeedUpdate;        
    }

    /**
     * The in-memory version wins over preferences, so a value set through setMusicCoverVersion
     * applies even before it is saved.
     */
    public static String getCurrentVersion(Context context) {
        String oldVersion = null;
        if( null != sMusicCoverVersion ){
            oldVersion = sMusicCoverVersion;
        }else {
            oldVersion = MusicPreference.getMusicCoverVersion(context);
        }        
        return oldVersion;
    }
    
    public static String getMusicCoverVersion(){
        return sMusicCoverVersion;
    }
    
    public static void setMusicCoverVersion(String newVersion){
        sMusicCoverVersion= newVersion;
    }
    
    /**
     * Loads from the file only when memory holds nothing, then reports whether either source
     * produced any entry.
     */
    public static boolean hasMusicCoverList(Context context){                
        if ( sSortedMusicCoverList.size() ==0 ){
            getSortedMusicCoverListFromFile(context);
        }
        
        return ( sSortedMusicCoverList.size() >0);        
    }

    /**
     * Loads the file only when the in-memory list is empty, then returns the first item whose
     * schedule fits now. Because the list is ordered by priority, a date-range item beats a weekly
     * one, a weekly one a daily one, and any of them a permanent one. Returns null when nothing
     * matches.
     */
    public static TrackInfoItem getProperItem(Context context) {       
        TrackInfoItem properItem = null;        
        if( ( sSortedMusicCoverList == null || sSortedMusicCoverList.size() == 0)){           
            getSortedMusicCoverListFromFile(context);
        }        
        
        if (sSortedMusicCoverList != null && sSortedMusicCoverList.size() > 0) {
            LogUtil.d(LOG_TAG, "sSortedMusicCoverList ==" + sSortedMusicCoverList.size());

            for (TrackInfoItem item : sSortedMusicCoverList) {
                if (isProperMusicCoverItem(item)) {
                    properItem = item;
                    LogUtil.d(LOG_TAG, "songId ==" + properItem.getSongId());
                    break;
                }
            }
        }
        
        return properItem;
    }

    /**
     * Compares today's midnight against both bounds inclusively, so the start day and end day both
     * count. A reversed range returns false; both dates must be non-null.
     */
    public static boolean isCurrenDayProper(Date startDate, Date endDate) {        
        Date date  = formatDate(getCurrentDate());
        if( date == null || endDate.before(startDate)){
            return false;
        }
        
        boolean isProper = (( date.compareTo(endDate)<=0) && ( date.compareTo(startDate)>=0));
        return isProper;
    }

    public static boolean isProperMusicCoverItem(TrackInfoItem item) {        
        if (item == null) {
            return false;
        }

        return judgeWhetherProper(item);
    }

    /**
     * Unknown repeat modes give false, and mode 0 items match at any time, so a permanent item at
     * the tail of the sorted list acts as the fallback.
     */
    private static boolean judgeWhetherProper(TrackInfoItem item) {        
        int priority = item.getMusicCoverRepeatMode();
        int startTime = item.getMusicCoverStartTime();
        int endTime = item.getMusicCoverEndTime();
        LogUtil.d(LOG_TAG, "repeadMode ==" + priority + " \n startTime ==" + startTime+"\n endTime ==" + endTime);
        boolean whetherProper = false;
        switch (priority) {
        case FIRST_PRIORITY:
            whetherProper = isFirstPriorityItemProper(item, startTime,endTime);
            break;
            
        case SECOND_PRIORITY:
            whetherProper = isSecondPriorityItemProper(item, startTime,endTime);            
            break;
            
        case THIRD_PRIORITY:
            whetherProper = isThirdPriorityItemProper(startTime, endTime);            
            break;
            
        case FORTH_PRIORITY:
            whetherProper = true;            
            break;
        
        default:
            break;
            
        }
        
        return whetherProper;
    }

    /**
     * Needs today inside the date range and the current hour inside startTime..endTime inclusive.
     * endTime must exceed startTime, so a window across midnight such as 22 to 2 never matches,
     * and unparseable days make the item never match.
     */
    private static boolean isFirstPriorityItemProper(TrackInfoItem item, int startTime,int endTime) {       
        int currentHour = getCurrentHour();
        boolean isCurrentDayProper= false;
        Date startDate = stringToDate(item.getMusicCoverStartDay());
        Date endDate = stringToDate(item.getMusicCoverEndDay());
        
        if( startDate != null && endDate != null ){
            isCurrentDayProper = isCurrenDayProper(startDate, endDate);
        }
        return (isCurrentDayProper && ( endTime > startTime)
                && ( currentHour >= startTime) && (currentHour<= endTime));
        
    }

    /**
     * Weekdays use getDayOfWeek's numbering of Monday as 1 through Sunday as 7, so 1 to 5 covers
     * Monday to Friday and a range like 6 to 1 never matches. Equal start and end hours are
     * allowed here: 9 to 9 matches only during hour 9.
     */
    private static boolean isSecondPriorityItemProper(TrackInfoItem item,
            int startTime, int endTime) {        
        int startWeekday = item.getMusicCoverStartWeekday();
        int endWeekday = item.getMusicCoverEndWeekday();
        int dayOfWeek = getDayOfWeek();       
        int currentHour = getCurrentHour();
        LogUtil.d(LOG_TAG,"dayOfWeek ==" + dayOfWeek + " startWeekday ==" + startWeekday + " endWeekday ==" + endWeekday );
        LogUtil.d(LOG_TAG,"currentHour ==" + currentHour + " startTime ==" + startTime + " endTime ==" + endTime );
        return ((endWeekday >= startWeekday)&&(dayOfWeek>=startWeekday)
                && (dayOfWeek<=endWeekday)) && ( currentHour >= startTime )
                && (currentHour <= endTime);
    }

    /**
     * Example: startTime 8 and endTime 18 match from 08:00 through 18:59, because the hours
     * compare inclusively; equal or reversed hours never match.
     */
    private static boolean isThirdPriorityItemProper(int startTime,
            int endTime) {
        int currentHour = getCurrentHour();
        return ( endTime > startTime)
                && ( currentHour >= startTime) && (currentHour<= endTime);
    }

    public static float getScreenDesity(Context context) {
        DisplayMetrics dm =context.getResources().getDisplayMetrics();
        float density = dm.density;       
        return density;
    }

    /**
     * Maps screen density to the square picture size requested from the server: 1.0 gives 64*64,
     * 1.5 gives 96*96, 2.0 gives 128*128, and 3.0 or higher gives 192*192. A density matching no
     * branch keeps the 96*96 default. The result is also stored in sScreenSize.
     */
    public static String getMusicCoverPictureSize(Context context) {
        float density = getScreenDesity(context);        
        LogUtil.d(LOG_TAG, "density ==" + density);
        sScreenSize = "96*96";
        if (MDPI_DENSITY == density) {
            sScreenSize = "64*64";
        } else if (MusicUtils.isfloatEqual(HDPI_DENSITY, density)) {
            sScreenSize = "96*96";
        } else if (MusicUtils.isfloatEqual(XHDPI_DENSITY, density)) {
            sScreenSize = "128*128";
        } else if (XXHDPI_DENSITY < density
                || MusicUtils.isfloatEqual(XXHDPI_DENSITY, density)) {
            sScreenSize = "192*192";
        }  
        return sScreenSize;
    }

    //获取当前的时间(按小时计)
    public static int getCurrentHour() {        
        // HOUR_OF_DAY runs from 0 to 23 in the default time zone, the same scale as the items'
        // startTime and endTime.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        return hour;
    }

      //获取当前的星期,
      public static  int getDayOfWeek() {
          //1,2,3,4,5,6,7 分别代表周日，周一，周二，周三，周四，周五，周六
          Calendar calendar = Calendar.getInstance();
          int day = calendar.get(Calendar.DAY_OF_WEEK);
          // Calendar gives 1 for Sunday, which becomes 7, and Monday's 2 becomes 1, matching the
          // weekday numbers stored in items.
          if( day == 1){
              day = 7;
          }else {
             day = day -1;
          }
          return day;
      }

    /**
     * 获取当前时间
     */
    public static Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    
}
