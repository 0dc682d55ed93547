/*
 * Stores news items through NewsDBDao and reads them back one page at a time per channel. Each
 * page read first purges rows whose update_time is older than the history window. It then puts a
 * banner, rebuilt from shared preferences keyed by channel id, ahead of the rows. Updates and
 * deletes target rows by url, and both url and channel id have single quotes doubled before being
 * spliced into SQL text.
 */
package com.obtatec.infostreamsdk.db.proxy;

import android.text.TextUtils;

import com.obtatec.infostreamsdk.db.dao.NewsDBDao;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.util.InfoStreamSharedPre;
import com.obtatec.infostreamsdk.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class NewsDBProxy extends DBBaseProxy<NewsBean> {
    private final NewsDBDao mNewsDBDao = new NewsDBDao();
    private static NewsDBProxy sInstance;

    private NewsDBProxy() {
    }

    /**
     * Lazily created singleton; the second null check inside the lock stops two threads that both
     * saw null from creating two instances.
     */
    public static NewsDBProxy getInstance() {
        if (sInstance == null) {
            synchronized (NewsDBProxy.class) {
                if (sInstance == null) {
                    sInstance = new NewsDBProxy();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void insert(NewsBean newsBean) {
        mNewsDBDao.insert(newsBean);
    }

    @Override
    public void insert(List<NewsBean> list) {
        mNewsDBDao.insert(list);
    }

    @Override
    public void update(NewsBean item) {
        String url = item.getUrl();
        String where = getUrlSelection(url);
        mNewsDBDao.update(item, where, null);
    }

    @Override
    public void delete(NewsBean newsBean) {
        // A null bean is ignored rather than producing a delete.
        if (newsBean != null) {
            String where = getUrlSelection(newsBean.getUrl());
            mNewsDBDao.delete(where, null);
        }
    }

    /**
     * The paging clause rides in the sort-order argument: pageNum 20 and offset 40 yield "_id DESC
     * limit 20 offset 40", newest rows first. Because the banner, when present, comes before the
     * rows, a page can hold pageNum + 1 items.
     */
    public List<NewsBean> selectByOffset(int historyTime, int pageNum, int offset, String channelId) {
        cleanBeforeHistoryTime(historyTime);
        String where = "tab_id" + "=" + "'" + regularUrl(channelId) + "'";
        String sortOrder = "_id" + " " + "DESC" + " limit " + pageNum + " offset " + offset;
        List<NewsBean> list = mNewsDBDao.query(null, where, null, sortOrder, null);
        List<NewsBean> items = getBannerFromSharedPreference(channelId);
        items.addAll(list);
        return items;
    }

    private List<NewsBean> getBannerFromSharedPreference(String channelId) {
        List<NewsBean> list = new ArrayList<>();
        // A blank or whitespace-only stored title means no banner, and an empty list is returned;
        // the other fields are read with the same channel suffix.
        String title = InfoStreamSharedPre.getString("title" + channelId, "");
        if (title.trim().length() != 0) {
            NewsBean bean = new NewsBean();
            bean.setAdType(0);
            bean.setTitle(title);
            bean.setUrl(InfoStreamSharedPre.getString("url" + channelId, ""));
            bean.setImages(getImages(InfoStreamSharedPre.getString("images" + channelId, "")));
            bean.setTabId(InfoStreamSharedPre.getString("tab_id" + channelId, ""));
            bean.setClickUrl(InfoStreamSharedPre.getString("click_url" + channelId, ""));
            bean.setUpdateTime(InfoStreamSharedPre.getLong("update_time" + channelId, 0L));
            list.add(bean);
        }
        return list;
    }


    /**
     * Null yields null; otherwise the string is split on semicolons, so "a;b" gives [a, b] and a
     * string without a semicolon becomes a one-item list.
     */
    private List<String> getImages(String images) {
        if (images == null) {
            return null;
        }
        List<String> imageList = new ArrayList<>();
        if (images.contains(";")) {
            String[] tmp = images.split(";");
            Collections.addAll(imageList, tmp);
        } else {
            imageList.add(images);
        }
        return imageList;
    }

    private void cleanBeforeHistoryTime(int historyTime) {
        // Deletes by age across all channels, not only the one being read.
        String where = "update_time" + "<" + TimeUtils.getBeforeTimeMillis(historyTime);
        mNewsDBDao.delete(where, null);
    }

    private String getUrlSelection(String url) {
        return "url" + "=" + "'" + regularUrl(url) + "'";
    }

    /**
     * Null or empty input is returned unchanged; otherwise a'b becomes a''b so the value can sit
     * inside single quotes.
     */
    private String regularUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = Pattern.compile("'").matcher(url).replaceAll("''");
        }
        return url;
    }

}
