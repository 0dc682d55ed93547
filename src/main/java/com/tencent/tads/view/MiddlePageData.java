/*
 * Holds a parsed middle-page description (title, head, parallel type/content arrays, click URL)
 * and fetches its JSON text. fetchMiddelPageJson checks a process-wide map keyed by the URL's MD5
 * and, on a miss, downloads on a new thread and posts the text through the given Message.
 * parseMidPageJson then turns that text into an instance.
 */
package com.tencent.tads.view;

import android.os.Message;
import android.text.TextUtils;

import com.tencent.ads.utility.Utils;
import com.tencent.tads.utility.TadUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiddlePageData {

    /**
     * Shared by the calling thread and the download threads, so every access locks on the map
     * itself; entries are never removed.
     */
    private static final HashMap<String, String> JSONMAP = new HashMap<String, String>();

    private String title;
    private String head;
    private String[] types;
    private String[] contents;
    private String clickUrl;

    private MiddlePageData() {
    }

    /**
     * fetch middle page json text (cached by url md5) and deliver it through the message
     * 
     * @param msg
     * @param url
     */
    public static final void fetchMiddelPageJson(final Message msg, final String url) {
        // A null Message or empty URL makes the call do nothing, so no reply is sent.
        if (msg != null && !TextUtils.isEmpty(url)) {
            String urlMd5 = Utils.toMd5(url);
            String cached;
            synchronized (JSONMAP) {
                cached = JSONMAP.get(urlMd5);
            }
            // A cache hit is delivered at once from the calling thread.
            if (cached != null) {
                msg.obj = cached;
                msg.sendToTarget();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String md5 = Utils.toMd5(url);
                        String text = TadUtil.fetchText(url);
                        // A failed fetch yields null, which is not cached but is still sent as
                        // msg.obj; two concurrent misses both download and the later put wins.
                        if (text != null) {
                            synchronized (JSONMAP) {
                                JSONMAP.put(md5, text);
                            }
                        }
                        msg.obj = text;
                        msg.sendToTarget();
                    }
                }).start();
            }
        }
    }

    /**
     * Any missing key or malformed JSON throws JSONException and yields null rather than a partly
     * filled object.
     */
    protected static MiddlePageData parseMidPageJson(String data) {
        MiddlePageData midPageData = null;
        try {
            midPageData = new MiddlePageData();

            JSONObject dataJsonObject = new JSONObject(data);
            midPageData.title = dataJsonObject.getString("title");
            midPageData.head = dataJsonObject.getString("head");
            String contentJsonAry = dataJsonObject.getString("content");
            JSONArray array = new JSONArray(contentJsonAry);
            int arrayLength = array.length();
            String[] types = new String[arrayLength];
            String[] contents = new String[arrayLength];
            JSONObject con;
            for (int i = 0; i < arrayLength; i++) {
                con = array.getJSONObject(i);
                // types[i] and contents[i] come from the same array element, so both arrays always
                // have equal length.
                types[i] = con.getString("type");
                contents[i] = con.getString("content");
            }
            midPageData.types = types;
            midPageData.contents = contents;
            midPageData.clickUrl = dataJsonObject.getString("client_click_url");
        } catch (JSONException e) {
            e.printStackTrace();
            midPageData = null;
        }
        return midPageData;
    }

    protected String getClickUrl() {
        return clickUrl;
    }

    protected String[] getContents() {
        return contents;
    }

    protected String getHead() {
        return head;
    }

    protected String getTitle() {
        return title;
    }

    protected String[] getTypes() {
        return types;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MP:[");
        builder.append("title=").append(title);
        builder.append(",head=").append(head);
        builder.append(",click=").append(clickUrl);
        // Both arrays are set together in parseMidPageJson, so indexing contents by types.length
        // stays in range.
        if (types != null && contents != null) {
            builder.append(",array[");
            for (int i = 0; i < types.length; i++) {
                builder.append("<").append(types[i]).append("-").append(contents[i]).append(">");
            }
            builder.append("]");
        }
        builder.append("]");
        return builder.toString();
    }
}
