/*
 * Fetches album cover images from a remote photo-search API and links them to albums in the music
 * content provider. getToken and getAccessToken obtain an OAuth access token, caching it with its
 * refresh token and expiry in shared preferences. getJSONList then searches for a query and stores
 * the parsed results in the static mJsonList, which downLoad reads to save the first result's
 * image as a JPEG under PATH via getFileFromUrl. The updateDB overloads take saved file paths and
 * insert album-art rows, or replace an existing art file, for albums found by name. getJSONList
 * must run before downLoad for the same query, since the two share data only through the static
 * mJsonList and sTOKEN.
 */
package com.android.music;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.util.Log;

import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.BAIDU_RESPONSE_CODE;
import com.android.music.utils.OnlineUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so mJsonList and sTOKEN are shared by every caller in the process.
 */
public class UpdateAlbumPicture {
    /**
     * Cache directory for downloaded covers on external storage; each image is named after its
     * query string plus .jpg.
     */
    private static String PATH = Environment.getExternalStorageDirectory().getPath()
             + "/Android/data/com.android.music/albumthumbs";
    
    private static final String REQUEST_ALBUM_URL = "https://openapi.baidu.com/rest/2.0/music/search/photo?query=";
    private static final String ALBUM_REQUEST_ALBUM_PIC = "&type=1";
    
    private static final String REQUEST_TOKEN_URL = "https://openapi.baidu.com/oauth/2.0/token?";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
  	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final String GRANT_TYPE = "client_credentials";
       
    /**
     * Preferences file holding access_token, refresh_token, access_token_time in seconds, and
     * expires_in.
     */
    private static final String TOKEN_INFO = "com.android.music_preferences";
    /**
     * Results of the latest parsed search; written by getJSONList and read by downLoad, which uses
     * only the first entry.
     */
    static List<UpdateAlbumPicUtils> mJsonList = null;
    final private static String TAG = "updateAlbumPic: ";

    /**
     * getToken does not assign this field, because its local variable of the same name shadows it;
     * getJSONList stores getToken's result here.
     */
    public static String sTOKEN = "";

    /** @return access_token */
    public static String getToken(Context context) {
        Log.i(TAG, "getToken");
        SharedPreferences sp = context.getSharedPreferences(TOKEN_INFO, Context.MODE_PRIVATE);
       
        String sTOKEN = sp.getString("access_token", "");
       
        String sREFRESH_TOKEN = sp.getString("refresh_token", "");
      
        // Kept in seconds to match the stored access_token_time and the server's expires_in.
        Long currentTime = System.currentTimeMillis() / 1000;
        
        // With no stored time, the default of now makes the token's age zero.
        Long accessTokenTime = sp.getLong("access_token_time", currentTime);

        Long expiresIn = sp.getLong("expires_in", 0);
 
        // Whole days since the token was stored; integer division drops partial days, so 100000
        // seconds counts as 1 day.
        int usefulTime = (int) ((currentTime - accessTokenTime) / 3600/ 24);
        
        int tempTime = (int) (expiresIn / 3600 / 24);
    
        if ("".equals(sTOKEN) || (tempTime < 0)) {
            // No stored token, so a new one is requested with client credentials.
            String requestUri = REQUEST_TOKEN_URL + "grant_type=" + GRANT_TYPE + "&"
                    + "client_id=" + CLIENT_ID + "&" + "client_secret=" + CLIENT_SECRET;
               
            sTOKEN = getAccessToken(context, requestUri);

        } else if (tempTime > usefulTime + 1) {
            // The cached token is reused only while its lifetime in days exceeds its age plus one:
            // expires_in 2592000 gives 30 days, so a token stored 10 days ago (30 > 11) is
            // returned, but at 29 days (30 > 30 fails) it is refreshed.
            return sTOKEN;
        } else if ((!(tempTime > usefulTime + 1)) && (!"".equals(sREFRESH_TOKEN))) {
            // Token is near expiry and a refresh token exists, so a refresh is tried first.
            String REFRESHTOKEN_URL = "https://openapi.baidu.com/oauth/2.0/token?" 
                + "grant_type=" + "refresh_token" 
                + "&refresh_token="+ sREFRESH_TOKEN
                + "&client_id=" + CLIENT_ID
                + "&client_secret="+ CLIENT_SECRET;
       
            String tokenString = getAccessToken(context, REFRESHTOKEN_URL);
      
            if (tokenString != null && !"".equals(tokenString)) {
                Log.d(TAG, "tokenString != null");
                sTOKEN = tokenString;
            } else {
                // Refresh returned nothing, so this falls back to a fresh client-credentials
                // request.
                String requestUri = REQUEST_TOKEN_URL + "grant_type=" + GRANT_TYPE + "&"
                +"client_id=" + CLIENT_ID + "&" + "client_secret="+ CLIENT_SECRET;
                sTOKEN = getAccessToken(context, requestUri);
            } 
        } else {
            // No refresh token is stored; only a new client-credentials request remains.
            String requestUri = REQUEST_TOKEN_URL + "grant_type=" + GRANT_TYPE + "&"
                    + "client_id=" + CLIENT_ID + "&" + "client_secret=" + CLIENT_SECRET;
            sTOKEN = getAccessToken(context, requestUri);
        }
        // May be null when the request failed; getJSONList treats null or empty as having no
        // token.
        return sTOKEN;   
    }
    
    /**
     * Sends requestUri as a POST and, on a non-empty reply, parses access_token, refresh_token and
     * expires_in and saves them with the current time in seconds. Returns the access token, or
     * null when the reply is empty or any step throws, such as a missing key.
     */
    public static String getAccessToken(Context context, String requestUri) {
        String accessToken = null;
        SharedPreferences sp = context.getSharedPreferences(TOKEN_INFO, Context.MODE_PRIVATE);

        // The request URI carries the client secret, so it is not logged
        Log.i(TAG, "requestUri");
       
        String tokenString = null;
      
        try {
            tokenString = OnlineUtil.getJSONStringByHttpsURLConnection(context, requestUri, "POST", null, null);
        
            if (tokenString != null && !"".equals(tokenString)) {
                JSONObject jsTOKEN = new JSONObject(tokenString);
    
                tokenString = jsTOKEN.getString("access_token");
  
                String refreshTokenString = jsTOKEN.getString("refresh_token");
               
                // All three fields are read before anything is written, so a reply lacking any of
                // them throws here and leaves the stored values unchanged.
                Long expiresIn = jsTOKEN.getLong("expires_in");
               
                // Each value is committed synchronously in its own edit.
                sp.edit().putString("access_token", tokenString).commit();
               
                Long currentTime = System.currentTimeMillis() / 1000;
             
                sp.edit().putLong("access_token_time", currentTime).commit();
                
                sp.edit().putString("refresh_token", refreshTokenString).commit();
               
                sp.edit().putLong("expires_in", expiresIn).commit();

                accessToken = tokenString;
            } else {
                Log.d(TAG, "tokenString == null");
            }
        
        } catch (Exception e) {
            Log.e(TAG, "Exception");
            Throwable cause = e.getCause();
            e.printStackTrace();
        }
        // Stays null unless every field was parsed and stored.
        return accessToken;
    } 
    
    /**
     * Copies the whole stream into memory in 1024-byte chunks until read returns -1, then closes
     * it; a 2500-byte stream takes reads of 1024, 1024 and 452. If a read throws, the stream is
     * not closed here.
     */
    public static byte[] read(InputStream instream) throws Exception {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024]; // buff  using 1024 as a buffer
        int rc = 0;
        while ((rc = instream.read(buff)) != -1) {
            swapStream.write(buff, 0, rc);
        }
        instream.close();
        return swapStream.toByteArray();
    }

    /**
     * Searches the photo API for questString and stores the parsed results in mJsonList for
     * downLoad. Nothing is fetched when a non-empty cached image exists or no token can be
     * obtained, and an empty reply leaves mJsonList as it was.
     */
    public static void getJSONList(Context context, String questString) {
       
        File mFile = new File(PATH + "/" + questString + ".jpg");
   
        if (mFile.exists() && mFile.length() > 0) {
            Log.i(TAG, "mFile.exists");
            return;
        } else {
            // The token is fetched only when the static field is empty, then reused by later
            // calls.
            if ("".equals(sTOKEN) || sTOKEN == null) {
                sTOKEN = getToken(context);
                if ("".equals(sTOKEN) || sTOKEN == null) {
                    Log.i(TAG, "sTOKEN == NULL");
                    return;
                }
            }

        final String duoai = context.getString(R.string.duoai);
        Log.i(TAG, "questString = " + questString);
        
        // Any query containing the duoai resource text is replaced by that text followed by the
        // wangrong resource text.
        if (questString.contains(duoai)) {
            Log.i(TAG, "questString = " + questString);
            questString = duoai + context.getString(R.string.wangrong);
            Log.i(TAG, "questString2 = " + questString);

        }
  
        String requestJSONUrl = REQUEST_ALBUM_URL + questString + ALBUM_REQUEST_ALBUM_PIC
            + "&access_token=" + sTOKEN; 
     
        String strResult = OnlineUtil.getJSONStringByHttpsURLConnection(context, requestJSONUrl, "GET", null, null);
        if (strResult != null && !"".equals(strResult)) {
            BAIDU_RESPONSE_CODE errCode = OnlineUtil.checkResponse(strResult);
           
            // On an invalid-token reply, a new token is taken from the online music server and the
            // search is retried once; the retried reply is parsed whatever it contains.
            if (errCode == BAIDU_RESPONSE_CODE.ERR_TOKEN_INVALID) {
                OnlineMusicServer server = RealServerFactory.getOnlineMusicServer();
           
                sTOKEN =  server.getTokenFromServer(context, null);
              
                requestJSONUrl = REQUEST_ALBUM_URL + questString + ALBUM_REQUEST_ALBUM_PIC + "&access_token=" + sTOKEN; 
               
                strResult = OnlineUtil.getJSONStringByHttpsURLConnection(context, requestJSONUrl, "GET", null, null);
            }
            // A parse failure sets mJsonList to null, which downLoad then reports as having no
            // list.
            mJsonList = parseJSON(context, strResult);
            return;
        }

        }
    }

    /**
     * Expects a JSON object whose photolist array holds objects with author, pic, sizew and sizeh,
     * and returns one entry per element in array order. Null or empty input gives null; malformed
     * JSON or any element missing a field also gives null, so one bad element discards the whole
     * list, while an empty array gives an empty list.
     */
    public static List<UpdateAlbumPicUtils> parseJSON(Context mContext, String mString) {
        if (mString == null ||"".equals(mString) ) {
            return null;
        }
        List<UpdateAlbumPicUtils> mList = null ;
        try {
            Log.i(TAG, "parseJSON JSONString = " + mString);
            JSONObject jsArtist = new JSONObject(mString);

            JSONArray jArray = new JSONArray();
            jArray = jsArtist.getJSONArray("photolist");
            int mlength = jArray.length();
            mList = new ArrayList<UpdateAlbumPicUtils>();
      
            for (int i = 0; i < mlength; i++) {

                JSONObject jp = jArray.getJSONObject(i);
                String author = jp.getString("author");
                String pic = jp.getString("pic");
                int sizew = jp.getInt("sizew");
                int sizeh = jp.getInt("sizeh");
       
                mList.add(new UpdateAlbumPicUtils(author, pic, sizew, sizeh));
            }
        } catch (JSONException e) {
            Throwable cause = e.getCause();
            e.printStackTrace();
            mList = null;
           
        } catch (Exception e) {
            Throwable cause = e.getCause();
      
            e.printStackTrace();
            mList = null;
            
        }
        return mList;
    }

    /**
     * Returns the local path of the cover for questString, downloading it from the first mJsonList
     * entry when no non-empty file is cached. Returns null when there is no list, the first URL is
     * empty, or the download fails.
     */
    public static String  downLoad(String questString) {
        String filename = "";
        String questString2 = questString;
        
        // Slashes become underscores so the name cannot reach into a subdirectory: "a/b" is stored
        // as a_b.jpg.
        if (questString.contains("/")) {
           String substitutePattern = "_";
           questString2 = questString.replace("/", substitutePattern);
       }
      
       File mFile = new File(PATH + "/" + questString2 + ".jpg");
       
       if (mFile.exists() && mFile.length() > 0) {
           return mFile.getAbsolutePath();
       } else {
             if (mJsonList != null && !mJsonList.equals("")) {
                try { 
                    // Only the first search result is tried; later entries are never used.
                    if (mJsonList.get(0).getPic() != null &&!mJsonList.get(0).getPic().equals("")) {
                        String url = mJsonList.get(0).getPic();
                          
                        filename = getFileFromUrl(url, mFile);
                        if (filename != null && !filename.equals("")) {
                            Log.i(TAG, "picFilePath = " + filename);
                        } else {
                            Log.i(TAG, "picFilePath == null");
                            filename = null;
                        }
                        return filename;
                    } else {
                        Log.i(TAG, "have no this url");
                        filename = null;
                    }
                } catch (IOException e) {
                    Throwable cause = e.getCause();
                    e.printStackTrace();
                    filename = null;
                }
            } else {
                Log.i(TAG, "mJsonList == null");
                filename = null;
            }
        }
        return filename;
    } 

    /**
     * Downloads url into file and returns its absolute path, or null on a non-success status, an
     * empty body or an exception. A non-empty existing file is returned as is without any request.
     */
    public static String getFileFromUrl(String url, File file) throws IOException {
    	   Log.i(TAG, "getFileFromUrl");
    	   Log.i(TAG, "url= " + url);
    	   String fileName = file.getName();
    	   Log.i(TAG, "fileName= " + fileName);
        
            File mFile = new File(PATH);
           
            Log.i(TAG, "PATH= " + PATH);
            // The cache directory is created first, since the empty placeholder file below needs
            // it.
            if (!mFile.exists()) {
                mFile.mkdirs();
            }
     
            Log.i(TAG, "file= " + file.getAbsolutePath());
            try {
                if (file.exists() && file.length() > 0) {
             
                    return file.getAbsolutePath();
                } else {
                    // A zero-length leftover is replaced by a fresh empty file before downloading.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                }
            } catch (IOException e) {
                Log.i(TAG, "ERROR");
                Throwable cause = e.getCause();
                e.printStackTrace();
            }

                HttpGet httpRequest = new HttpGet(url);
                
                DataOutputStream outs = null;
                    try {
                        HttpClient httpClient=new DefaultHttpClient();
                        HttpResponse httpResponse = httpClient.execute(httpRequest);
                        // Both 200 and 302 count as success and their body is written to the file.
                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                            || httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
                            Log.i(TAG, "getFileFromUrl____ok");
                           
                            // The whole body is held in memory before being written.
                            byte[] bytes = EntityUtils.toByteArray(httpResponse.getEntity());
                            outs = new DataOutputStream(new FileOutputStream(file));
                            outs.write(bytes);

                            // An empty body leaves a zero-length file, which is deleted so later
                            // calls do not treat it as cached; only files with length above zero
                            // count as cached.
                            if (file.exists() && file.length() > 0) {
                            
                              return file.getAbsolutePath();
                            } else {
                              if (file.exists() && file.length() == 0) {
                                file.delete();
                              }
                              return null;
                            }
                        } else {
                          if (file.exists() && file.length() == 0) {
                            file.delete();
                          }
                          return null;
                        }

                    } catch (MalformedURLException ex) {
                        Log.i(TAG, "MalformedURLException");
                        ex.printStackTrace();
                        // Any failure removes the file, including a partly written one.
                        if (file.exists()) {
                            file.delete();
                        }
                        return null;
                    } catch (Exception ex) {
                    
                        Throwable cause = ex.getCause();
                        ex.printStackTrace();
                     
                        if (file.exists()) {
                            file.delete();
                        }
                      
                        return null;
                    } finally {
                        // Runs before each return above where the stream was opened; an
                        // IOException from close propagates to the caller.
                        if (outs != null) {
                            outs.close();
                        }
                    } 
       }
       
    /**
     * Links downloaded covers to albums in bulk: filePath[i] belongs to the album named in
     * mList.get(i), so filePath must be at least as long as mList. With two or more entries, rows
     * are queued only for albums with no art, and true is returned once bulkInsert runs.
     */
    public static boolean updateDB(Context context, String[] filePath, List<String> mList) {
        Log.i(TAG, "updateDB++++");
        ContentResolver cResolver = null;
        int album_id;
        String albumString;
        String album_art = null; 
        int length = mList.size();
        // A one-element list goes to the hasModDB variant, which may replace an existing art file.
        if (length == 1) {
            updateDB(context, filePath[0], mList.get(0), true);
            return false;
        } else {
            ContentValues[] values = new ContentValues[length];
            Uri uri = Uri.parse("content://gnmusic/external/audio/albums");
            Uri mUri = Uri.parse("content://gnmusic/external/audio/albumart");

            for (int i = 0; i < length; i++) {
                // Entries without a downloaded file are skipped and their slot in values stays
                // null.
                if ("".equals(filePath[i]) || filePath[i] == null) {
                    continue;
                } else {
                    String aa = mList.get(i);
                    // The album name is the text before the first "$$", so "Name$$Artist" gives
                    // "Name"; without "$$", indexOf returns -1 and subSequence throws
                    // StringIndexOutOfBoundsException to the caller, as this line is outside the
                    // try.
                    albumString = (String) aa.subSequence(0, aa.indexOf("$$"));
                    Log.i(TAG, "+++++++++++++++updateDB albumString = " + albumString);
        
                    Cursor cur = null;
                    try {
                        String[] cols = new String[] { BaseColumns._ID, MediaStore.Audio.AlbumColumns.ALBUM_ART
                        };
          
                        cur = MusicUtils.query(context, uri, cols,
                        AlbumColumns.ALBUM + " = ?", new String[] { albumString }, null);
                        Log.i(TAG, "cur= " + cur);
                        // A missing cursor, an unknown album or an album that already has art ends
                        // the whole batch with false, so nothing is inserted for any entry.
                        if (cur == null) {
                            return false;

                        } else {
                            if (!cur.moveToFirst()) {
                                Log.i(TAG, ">>>>>>");
                                cur.close();
                                return false;
                            } else {
                             
                                // Only the first matching row is used when several albums share a
                                // name.
                                album_id = cur.getInt(0);
                                album_art = cur.getString(1);
        
                                Log.i(TAG, "album_art = " + album_art);
                                if (album_art == null || album_art.equals("")) {
                                   cur.close();
                                   values[i] = new ContentValues();
                                   values[i].put("album_id", album_id);
                                   values[i].put("_data", filePath[i]);
                                } else {
                                   cur.close();
                                   return false;
                                }
                            } 
                        }

                    } catch (Exception e) {
                        Log.i(TAG, "update");
                        Throwable cause = e.getCause();
                        e.printStackTrace();
                        return false;
                    } finally {
                        if (cur != null && !cur.isClosed()) {
                            cur.close();
                            cur = null;
                        }
                    }
                }
            } 

            try {
                Log.i(TAG, "values.length = " + values.length);
                // values.length equals mList.size(), so an empty mList gives false here.
                if (values.length > 0) {
                    cResolver = context.getContentResolver();
                    // All queued rows go to the album-art URI in a single call.
                    cResolver.bulkInsert(mUri, values);
                    return true;
                } else {
                    return false;
                }

            } catch (Exception e) {
                Log.i(TAG, "bulkInsert");
                Throwable cause = e.getCause();
                e.printStackTrace();
                return false;
            } 
         } 
    }   

    /**
     * Inserts an album-art row pointing at filePath for the album named before "$$" in
     * albumArtist, only when that album exists and has no art, and returns true only after the
     * insert. A missing "$$" throws before the try, reaching the caller; failures inside the try
     * give false.
     */
    public static boolean updateDB(Context context, String filePath, String albumArtist) {
        Log.i(TAG, "updateDB");
        String albumString;
        int album_id;
        String album_art = null;
        String aa = albumArtist;
   
        albumString = (String) aa.subSequence(0, aa.indexOf("$$"));
        Log.i(TAG, "~~~~~~~~~~~~~~~~~~~~~~updateDB albumString = " + albumString);
     
        Cursor cur = null;
        try {
            
            Uri uri = Uri.parse("content://gnmusic/external/audio/albums");
            Uri mUri = Uri.parse("content://gnmusic/external/audio/albumart");
            
            String[] cols = new String[] {  BaseColumns._ID,
                                            MediaStore.Audio.AlbumColumns.ALBUM_ART
                                         };
            
            cur = MusicUtils.query(context, uri, cols,
            AlbumColumns.ALBUM + " = ?", new String[] { albumString }, null);
            Log.i(TAG, "cur= " + cur);
         
            if (cur == null) {
                Log.i(TAG, "-------------------");
                return false;

            } else {
                Log.i(TAG, "++++++++++++");
                if (!cur.moveToFirst()) {   
                    Log.i(TAG, "====== ");
                    Log.i(TAG, "cur.getCount()= " + cur.getCount());                             
                    cur.close();
                    return false;                            
                } else {
                    album_id = cur.getInt(0);            
                    Log.i(TAG, "cur.getColumnCount()= " + cur.getColumnCount());

                    album_art = cur.getString(1);                            
                    Log.i(TAG, "album_art= " + album_art);

                    // Existing art is left untouched; this overload never overwrites.
                    if (album_art == null || album_art.equals("")) {
                        cur.close();
                  
                        ContentValues values = new ContentValues();
                        values.put("album_id", album_id);
                        values.put("_data", filePath);
                        ContentResolver cResolver = context.getContentResolver();
                        cResolver.insert(mUri, values);
                        return true;
		  
	            } else {   
                        cur.close();
                        return false;
                    }

                }                      
           }

        } catch (Exception e) {
            Log.i(TAG, "update");
            Throwable cause = e.getCause();
            e.printStackTrace();
    
        } finally {
           if (cur != null && !cur.isClosed()) {
                cur.close();
                cur = null;
            }
        }
        return false;

    } 

    /**
     * With hasModDB false this is the insert-only overload. With it true, an existing art path not
     * ending in .jpg is overwritten by moving filePath onto it, so the album's current row keeps
     * pointing at the same path; a .jpg path is left alone and gives false, and an album with no
     * art gets a new row.
     */
    public static boolean updateDB(Context context, String filePath, String albumArtist, boolean hasModDB) {
        Log.i(TAG, "updateDB```````````````````````````````");

        String albumString; 
        int album_id;
        String album_art = null; 

        String aa = albumArtist;
        if (hasModDB) {
            albumString = (String) aa.subSequence(0, aa.indexOf("$$"));
            Log.i(TAG, "##################updateDB albumString = " + albumString);
       
            Cursor cur = null;
            try {
             
                Uri uri = Uri.parse("content://gnmusic/external/audio/albums");
                Uri mUri = Uri.parse("content://gnmusic/external/audio/albumart");
          
                String[] cols = new String[] { BaseColumns._ID,
                                               MediaStore.Audio.AlbumColumns.ALBUM_ART
                                             };

                cur = MusicUtils.query(context, uri, cols, 
                AlbumColumns.ALBUM + " = ?", new String[] { albumString }, null);
                Log.i(TAG, "cur= " + cur);
           
                if (cur == null) {
                    return false;

                } else {
                    if (!cur.moveToFirst()) {
                        cur.close();
                        return false;
                    } else {
                        album_id = cur.getInt(0);  
                        album_art = cur.getString(1);
                        Log.i(TAG, "album_art = " + album_art);
                        // The cursor is closed before any file work, since only the two values
                        // read are needed.
                        cur.close();
                   
                        if (album_art != null && !album_art.endsWith(".jpg")) {
                          
                            File file = new File(album_art);
                            // The old file is deleted first so renameTo can take over its name.
                            if (file.exists()) {
                                file.delete();
                            }
                          
                            File dFile = new File(filePath);
                            dFile.renameTo(file);
                            return true;
                              
                        } else if (album_art != null) {
                           
                            return false;
                        } else {
                          
                            ContentValues values = new ContentValues();
                            values.put("_data", filePath);
                            values.put("album_id", album_id);
                            ContentResolver cResolver = context.getContentResolver();
                            cResolver.insert(mUri, values);
                            return true;
                        }
                    }
                }

            } catch (Exception e) {
                Log.i(TAG, "updateDB");
                Throwable cause = e.getCause();
                e.printStackTrace();
                return false;
            } finally {
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                    cur = null;
                }
            }

        } else {
            return updateDB(context, filePath, albumArtist);
        }
    }
}
