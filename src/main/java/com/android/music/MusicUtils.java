package com.android.music;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import amigo.app.AmigoAlertDialog;

import com.android.music.audioEffect.ActivityAudioEffect;
import com.android.music.diy.SettingUtils;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.TrackSimpleItem;
import com.android.music.provider.MusicStore;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.PlatformUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The app's helpers around the playback service: binding, play lists, playlists in the app's
 * database, the now-playing bar, time strings and toasts.
 */
public class MusicUtils {
    private static final String TAG = "MusicUtils";

    public static final boolean GN_DTS_SUPPORT = false;
    public static final boolean GN_SRS_SUPPORT = false;
    public static final boolean GN_OFFLINE_VERSION = false;
    public static final boolean GN_OVERSEA_DISABLE_MENU_BUTTON_FOR_POPUP_MENU = false;
    public static final boolean QCOM_SUPPORT = PlatformUtils.isBasedOnQC();

    public static IMediaPlaybackService sService = null;
    public static boolean mDownloadArtlock = false;

    private static final Uri PLAYLISTS_URI = MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    private static final HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();
    private static final int[] SLEEP_MINUTES = { 0, 10, 20, 30, 60, 90 };
    /** The queue position to play once the service is bound (a list played before it was), or -1. */
    private static int sPendingPlay = -1;

    /** A playlist ("song list") as the list screens keep it: its database id and its name. */
    public static class Selection {
        public long playlistId;
        public String playlistName;
    }

    public static class ServiceToken {
        ContextWrapper mWrappedContext;

        ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    private static class ServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            sService = IMediaPlaybackService.Stub.asInterface(service);
            if (sPendingPlay >= 0) {
                playCurrent(sPendingPlay);
                sPendingPlay = -1;
            }
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            sService = null;
        }
    }

    public static ServiceToken bindToService(Context context) {
        return bindToService(context, null);
    }

    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        Context realActivity = context;
        if (context instanceof Activity && ((Activity) context).getParent() != null) {
            realActivity = ((Activity) context).getParent();
        }
        ContextWrapper cw = new ContextWrapper(realActivity);
        cw.startService(new Intent(cw, MediaPlaybackService.class));
        ServiceBinder sb = new ServiceBinder(callback);
        if (cw.bindService(new Intent().setClass(cw, MediaPlaybackService.class), sb, 0)) {
            sConnectionMap.put(cw, sb);
            return new ServiceToken(cw);
        }
        LogUtil.e(TAG, "Failed to bind to service");
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token == null) {
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        ServiceBinder sb = sConnectionMap.remove(cw);
        if (sb == null) {
            return;
        }
        cw.unbindService(sb);
        if (sConnectionMap.isEmpty()) {
            sService = null;
        }
    }

    public static IMediaPlaybackService getIMediaPlaybackService() {
        return sService;
    }

    public static boolean getMusicBackRuning() {
        return sService != null;
    }

    // ---- playing lists ----

    /** Loads the list into the play queue and starts the song at position. */
    public static void playAll(List<TrackInfoItem> list, int position, boolean isOnline) {
        if (isListEmpty(list)) {
            return;
        }
        PlayQueue.getInstance().loadTrackList(list, position, isOnline);
        playCurrent(PlayQueue.getInstance().getCurPos());
    }

    public static void playAll(Context context, long[] list, int position) {
        if (list == null || list.length == 0) {
            showToast(context, R.string.emptyplaylist);
            return;
        }
        PlayQueue.getInstance().loadIds(list, position, false, PlayQueue.GNDB_LIST);
        playCurrent(PlayQueue.getInstance().getCurPos());
    }

    public static void playAllNfc(Context context, long[] list, int position, int mode) {
        if (sService == null) {
            bindToService(context);
        }
        if (list == null || list.length == 0) {
            return;
        }
        PlayQueue.getInstance().loadIds(list, position, false, PlayQueue.GNDB_LIST);
        try {
            if (sService != null) {
                sService.setShuffleMode(mode);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "playAllNfc " + e);
        }
        playCurrent(PlayQueue.getInstance().getCurPos());
    }

    public static void stopPlayNfc(Context context) {
        try {
            if (sService != null) {
                sService.stop();
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "stopPlayNfc " + e);
        }
    }

    /** The list may also hold the older lists' TrackSimpleItems; each plays as its song. */
    public static void playOnlineListAll(Context context, List<?> list, int position,
            String dataSource) {
        playOnlineListAll(context, TrackSimpleItem.toTrackInfoItems(list), position, dataSource, null);
    }

    /**
     * Plays an online list; dataSource and listType tell where the list came from and are kept
     * for the player screens.
     */
    public static void playOnlineListAll(Context context, List<TrackInfoItem> list, int position,
            String dataSource, String listType) {
        if (isListEmpty(list)) {
            showToast(context, R.string.emptyplaylist);
            return;
        }
        MusicPreference.setCurrentOnlineSource(context, dataSource);
        MusicPreference.setCurrentOnlineListType(context, listType);
        playAll(list, position, true);
    }

    /** Plays an online list from a random song in shuffle mode; num is the list's size. */
    public static void playOnlineListAllRandom(Context context, List<TrackInfoItem> list, int num,
            String dataSource, String listType) {
        if (isListEmpty(list)) {
            showToast(context, R.string.emptyplaylist);
            return;
        }
        try {
            if (sService != null) {
                sService.setShuffleMode(MediaPlaybackService.SHUFFLE_NORMAL);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "playOnlineListAllRandom " + e);
        }
        int count = Math.min(num, list.size());
        playOnlineListAll(context, list, new Random().nextInt(count > 0 ? count : list.size()),
                dataSource, listType);
    }

    private static void playCurrent(int position) {
        try {
            if (sService != null) {
                sService.setQueuePosition(position);
            } else {
                sPendingPlay = position;
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "playCurrent " + e);
        }
    }

    public static void next(Context context, IMediaPlaybackService service) {
        if (service == null) {
            return;
        }
        try {
            service.next();
        } catch (RemoteException e) {
            LogUtil.e(TAG, "next " + e);
        }
    }

    public static void prev(Context context, IMediaPlaybackService service) {
        if (service == null) {
            return;
        }
        try {
            service.prev();
        } catch (RemoteException e) {
            LogUtil.e(TAG, "prev " + e);
        }
    }

    /**
     * Shows the now-playing bar of the activity (the view with id nowplaying) while a song is
     * loaded, and opens the now-playing screen when it is clicked.
     */
    public static void updateNowPlaying(final Activity a) {
        updateNowPlaying(a, false);
    }

    public static void updateNowPlaying(final Activity a, boolean hide) {
        View nowPlayingView = a.findViewById(R.id.nowplaying);
        if (nowPlayingView == null) {
            return;
        }
        boolean loaded = false;
        try {
            loaded = sService != null && sService.getAudioId() != -1;
        } catch (RemoteException e) {
            LogUtil.e(TAG, "updateNowPlaying " + e);
        }
        if (loaded && !hide) {
            nowPlayingView.setVisibility(View.VISIBLE);
            nowPlayingView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    a.startActivity(new Intent(a, MediaPlaybackActivity.class));
                }
            });
        } else {
            nowPlayingView.setVisibility(View.GONE);
        }
    }

    // ---- playlists in the database ----

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException ex) {
            return null;
        }
    }

    public static long idForplaylist(Context context, String name) {
        return MusicDBUtils.idForplaylist(context, name);
    }

    public static long createPlaylistInDatabase(Context context, String name) {
        long id = idForplaylist(context, name);
        if (id >= 0) {
            return id;
        }
        ContentValues values = new ContentValues(1);
        values.put("name", name);
        Uri uri = context.getContentResolver().insert(PLAYLISTS_URI, values);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    private static Uri membersUri(long playlistId) {
        return Uri.parse(PLAYLISTS_URI + "/" + playlistId + "/members");
    }

    /** Adds the songs to the end of the playlist and returns how many were added. */
    private static int addToPlaylistInDatabase(Context context, long[] ids, long playlistId) {
        if (ids == null || playlistId < 0) {
            return 0;
        }
        Uri uri = membersUri(playlistId);
        int base = 0;
        Cursor c = query(context, uri, new String[] { "count(*)" }, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                base = c.getInt(0);
            }
            c.close();
        }
        ContentValues[] values = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = new ContentValues();
            values[i].put("play_order", base + i);
            values[i].put("audio_id", ids[i]);
        }
        return context.getContentResolver().bulkInsert(uri, values);
    }

    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        int n = addToPlaylistInDatabase(context, ids, playlistId);
        showToast(context, context.getString(R.string.IDS_MUSIC_POP_PD_SONGS_ADDED_TO_PLAYLIST,
                String.valueOf(n)));
    }

    public static void addToPlaylistWithoutToast(Context context, long[] ids, long playlistId) {
        addToPlaylistInDatabase(context, ids, playlistId);
    }

    /** The songs of ids that the playlist does not hold yet. */
    public static long[] getDiffSongList(Context context, long[] ids, long playlistId) {
        if (ids == null) {
            return new long[0];
        }
        HashSet<Long> inList = new HashSet<Long>();
        Cursor c = query(context, membersUri(playlistId), new String[] { "audio_id" }, null, null,
                null);
        if (c != null) {
            while (c.moveToNext()) {
                inList.add(c.getLong(0));
            }
            c.close();
        }
        ArrayList<Long> diff = new ArrayList<Long>();
        for (long id : ids) {
            if (!inList.contains(id) && !diff.contains(id)) {
                diff.add(id);
            }
        }
        long[] res = new long[diff.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = diff.get(i);
        }
        return res;
    }

    public static void removeTracksFromFeaturedWithOutToast(Context context, String playlistId,
            long[] list) {
        if (list == null || TextUtils.isEmpty(playlistId)) {
            return;
        }
        Uri uri = membersUri(Long.parseLong(playlistId));
        for (long id : list) {
            context.getContentResolver().delete(uri, "audio_id=?",
                    new String[] { String.valueOf(id) });
        }
    }

    public static long[] getSongListForArtist(Context context, long id) {
        Cursor c = query(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id" }, "artist_id=? AND is_music=1",
                new String[] { String.valueOf(id) }, "album_key, track");
        if (c == null) {
            return new long[0];
        }
        long[] list = MusicDBUtils.getSongListForCursor(c);
        c.close();
        return list;
    }

    /** Deletes the songs from the database, the play queue and the storage. */
    public static void deleteTracks(Context context, long[] list) {
        if (list == null) {
            return;
        }
        for (long id : list) {
            String path = MusicDBUtils.getPathById(context, id);
            try {
                // The service moves on when the deleted song is the one playing.
                if (sService != null) {
                    sService.removeTrack(id);
                } else {
                    PlayQueue.getInstance().remove(id);
                }
            } catch (RemoteException e) {
                PlayQueue.getInstance().remove(id);
            }
            context.getContentResolver().delete(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    "_id=?", new String[] { String.valueOf(id) });
            if (path != null && !new File(path).delete()) {
                LogUtil.e(TAG, "Failed to delete file " + path);
            }
        }
        context.getContentResolver().notifyChange(Uri.parse("content://gnmusic"), null);
    }

    /**
     * Removes the database row of a downloaded song (found by its path) when its file of that
     * bitrate is deleted.
     */
    public static void deleteTracksBySongid(Context context, long songId, String bitrate,
            String savePath, String fileBitrate) {
        if (savePath == null) {
            return;
        }
        context.getContentResolver().delete(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "_data=?", new String[] { savePath });
    }

    /** The local song lists, stored as "id:name" entries joined by ";" (NewSelectionActivity, HuanJiOperator). */
    public static ArrayList<Selection> getSelectionList() {
        ArrayList<Selection> list = new ArrayList<Selection>();
        String stored = MusicPreference.getSelectionList(GnMusicApp.getInstance());
        for (String entry : TextUtils.isEmpty(stored) ? new String[0] : stored.split(";", -1)) {
            int colon = entry.indexOf(':');
            if (colon > 0 && entry.substring(0, colon).matches("-?\\d+")) {
                Selection selection = new Selection();
                selection.playlistId = Long.parseLong(entry.substring(0, colon));
                selection.playlistName = entry.substring(colon + 1);
                list.add(selection);
            } else if (!list.isEmpty()) {
                // A piece without a leading id belongs to the previous name, which held a ";".
                Selection last = list.get(list.size() - 1);
                last.playlistName = last.playlistName + ";" + entry;
            }
        }
        return list;
    }

    public static void saveSelectionList(ArrayList<Selection> list) {
        StringBuilder stored = new StringBuilder();
        for (Selection selection : list) {
            stored.append(stored.length() == 0 ? "" : ";").append(selection.playlistId).append(':')
                    .append(selection.playlistName);
        }
        MusicPreference.setSelectionList(GnMusicApp.getInstance(), stored.toString());
    }

    public static ArrayList<Selection> getOnlineSelectionList() {
        return fromJson(MusicPreference.getOnlineSelectionList(GnMusicApp.getInstance()));
    }

    public static void saveOnlineSelectionList(ArrayList<Selection> list) {
        MusicPreference.setOnlineSelectionList(GnMusicApp.getInstance(), new Gson().toJson(list));
    }

    private static ArrayList<Selection> fromJson(String json) {
        ArrayList<Selection> list = null;
        if (!TextUtils.isEmpty(json)) {
            list = new Gson().fromJson(json, new TypeToken<ArrayList<Selection>>() {
            }.getType());
        }
        return list == null ? new ArrayList<Selection>() : list;
    }

    public static void addToOnlineList(Context context, List<?> songs) {
        List<TrackInfoItem> list = TrackSimpleItem.toTrackInfoItems(songs);
        if (isListEmpty(list)) {
            return;
        }
        PlayQueue queue = PlayQueue.getInstance();
        if (!queue.isOnline() || queue.getQueueSize() == 0) {
            playAll(list, 0, true);
            return;
        }
        List<TrackInfoItem> all = new ArrayList<TrackInfoItem>(queue.getPlayList());
        for (TrackInfoItem item : list) {
            boolean found = false;
            for (TrackInfoItem old : all) {
                if (old.getSongId() == item.getSongId()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                all.add(item);
            }
        }
        queue.loadTrackList(all, queue.getCurPos(), true);
    }

    // ---- ringtones ----

    /** type is the app's ring type (SettingUtils.getRingType: 0 call, 1 message). */
    public static void setRingtone(Context context, String path, int type) {
        if (path == null) {
            return;
        }
        Uri uri = Uri.fromFile(new File(path));
        try {
            SettingUtils.startSetRingTone(context, type, uri);
        } catch (Exception ex) {
            LogUtil.e(TAG, "couldn't set ringtone " + ex);
        }
    }

    public static Cursor getRingtoneFromSystemSq(Context context, String path) {
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE },
                MediaStore.Audio.Media.DATA + "=?", new String[] { path }, null);
    }

    // ---- share ----

    public static void handleNativeSocialShare(Context context, String title, String artist,
            String album, String path, long songId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + " - " + artist
                + (TextUtils.isEmpty(album) ? "" : " (" + album + ")"));
        if (path != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        }
        startChooser(context, intent);
    }

    public static void handleOnlineSocialShare(Context context) {
        PlayQueue queue = PlayQueue.getInstance();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, queue.getCurSong());
        intent.putExtra(Intent.EXTRA_TEXT, queue.getCurSong() + " - " + queue.getCurArtist());
        startChooser(context, intent);
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    // ---- app and activities ----

    public static void exitMusicApplication(Context context) {
        try {
            if (sService != null) {
                sService.stop();
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "exitMusicApplication " + e);
        }
        context.stopService(new Intent(context, MediaPlaybackService.class));
        context.sendBroadcast(new Intent("com.android.music.kill.garbageActivity"));
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isFragmentAlive(android.app.Fragment fragment) {
        return fragment != null && fragment.isAdded() && isActivityAlive(fragment.getActivity());
    }

    public static boolean isMainActivityStarted() {
        return sService != null;
    }

    private static boolean isAppOnTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isForeground(Context context) {
        return isAppOnTop(context);
    }

    public static boolean isBackground(Context context) {
        return !isAppOnTop(context);
    }

    public static boolean isGuestModeEnabled(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return um != null && !um.isSystemUser();
    }

    public static boolean isPackageExist(String packageName) {
        return DeviceUtil.isInstallApk(packageName);
    }

    /** True when the package's launcher activity for the intent lives in an encrypted space. */
    public static boolean isEncryptSpaceApp(String packageName, Intent intent) {
        PackageManager pm = GnMusicApp.getInstance().getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        if (infos != null) {
            for (ResolveInfo info : infos) {
                if (packageName.equals(info.activityInfo.packageName)) {
                    return false;
                }
            }
        }
        return isPackageExist(packageName);
    }

    public static String getApplacationNameByPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppSelfPermissionAlertDialog() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isCurrentSDKVersionHigher(int version) {
        return DeviceUtil.isCurrentSDKVersionHigher(version);
    }

    public static boolean isScreenLayoutRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void intentAudioEffect() {
        Context context = GnMusicApp.getInstance();
        Intent intent = new Intent(context, ActivityAudioEffect.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void capturePicByCamera(Activity activity, String path, int requestCode) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void saveCurrentArtist(Context context, String artist) {
        MusicPreference.getMusicPrefs(context).edit().putString("current_artist", artist).apply();
    }

    public static void setTimePoint(Context context, String key) {
        MusicPreference.getMusicPrefs(context).edit().putLong(key, System.currentTimeMillis())
                .apply();
    }

    /** Minutes since setTimePoint stored key, or Long.MAX_VALUE when it never was. */
    public static long getTimeDifferenceByMinute(Context context, String key) {
        long point = MusicPreference.getMusicPrefs(context).getLong(key, -1);
        if (point < 0) {
            return Long.MAX_VALUE;
        }
        return (System.currentTimeMillis() - point) / 60000;
    }

    // ---- views ----

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showNoSongInfo(Activity activity) {
        showToast(activity, R.string.emptyplaylist);
    }

    public static void hideInfoView(Activity activity) {
        View v = activity.findViewById(R.id.sd_message);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    public static void displayCenterLayoutDatabaseError(Activity activity) {
        View v = activity.findViewById(R.id.sd_message);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    public static void hideDatabaseError(Activity activity) {
        hideInfoView(activity);
    }

    /** Makes the list as tall as all its rows, for a list inside a scroll view. */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static void setGridViewHeight(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int columns = Math.max(1, gridView.getNumColumns());
        View item = adapter.getView(0, null, gridView);
        item.measure(0, 0);
        int rows = (adapter.getCount() + columns - 1) / columns;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = rows * item.getMeasuredHeight() + (rows - 1) * gridView.getVerticalSpacing();
        gridView.setLayoutParams(params);
    }

    /** Caps a dialog's list at half the screen height. */
    public static void setDialogListviewHeight(Context context, ListView listView, int count) {
        if (count <= 0 || listView.getAdapter() == null) {
            return;
        }
        View item = listView.getAdapter().getView(0, null, listView);
        item.measure(0, 0);
        int height = count * (item.getMeasuredHeight() + listView.getDividerHeight());
        int max = context.getResources().getDisplayMetrics().heightPixels / 2;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = Math.min(height, max);
        listView.setLayoutParams(params);
    }

    /** The sleep timer dialog: picking a time pauses the player when it runs out. */
    public static AmigoAlertDialog timeSleepSetActivity(final Context context,
            final IMediaPlaybackService service) {
        final ShowSleepTime sleepTime = ShowSleepTime.getInstance();
        String[] items = new String[SLEEP_MINUTES.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = SLEEP_MINUTES[i] == 0 ? context.getString(R.string.closed)
                    : secToTime(SLEEP_MINUTES[i] * 60);
        }
        int checked = sleepTime.getSleepTimeType() < 0 ? 0 : sleepTime.getSleepTimeType();
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(context);
        builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (SLEEP_MINUTES[which] == 0) {
                    sleepTime.cancelTimerAndTask();
                } else {
                    sleepTime.cancelTimerAndTask();
                    sleepTime.setSleepTimeType(which);
                    sleepTime.startMyCountDownTimer(SLEEP_MINUTES[which] * 60000L);
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    // ---- values ----

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isfloatEqual(float a, float b) {
        return Math.abs(a - b) < 0.000001f;
    }

    /** Removes and returns a random element of the list, or null for an empty list. */
    public static Object removeObjectRandom(List<?> list) {
        if (isListEmpty(list)) {
            return null;
        }
        return list.remove(new Random().nextInt(list.size()));
    }

    /** "mm:ss", or "h:mm:ss" from one hour on. */
    public static String makeTimeString(Context context, long secs) {
        if (secs < 0) {
            secs = 0;
        }
        if (secs >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
        }
        return String.format(Locale.US, "%02d:%02d", secs / 60, secs % 60);
    }

    /** Seconds as "hh:mm:ss". */
    public static String secToTime(int time) {
        if (time <= 0) {
            return "00:00:00";
        }
        return String.format(Locale.US, "%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
    }

    /** A count with a unit: below 10000 as it is, then in thousands ("12.3K"). */
    public static String getStringByCountWithUnit(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.US, "%.1fK", count / 1000f);
    }

    /** The catalogue's song id as text, padded to its 18 digits. */
    public static String getCMCCSongIdStringbyLong(long songId) {
        return String.format(Locale.US, "%018d", songId);
    }

    public static Bitmap getScaledPic(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
