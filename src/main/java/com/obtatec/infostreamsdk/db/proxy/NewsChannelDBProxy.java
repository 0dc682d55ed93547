/*
 * Maps channel records onto the channel table through ChannelDBDao, applying server change lists
 * and reading channels ordered by position. updateDB routes each bean by its status code. It
 * updates and deletes row by row, and batches all inserts into one call at the end. Updates and
 * deletes match rows by tab_id, with single quotes doubled before the value is placed into the SQL
 * condition.
 */
package com.obtatec.infostreamsdk.db.proxy;

import android.text.TextUtils;

import com.obtatec.infostreamsdk.db.dao.ChannelDBDao;
import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;

import java.util.ArrayList;
import java.util.List;

public class NewsChannelDBProxy extends DBBaseProxy<NewsChannelBean> {
    private final ChannelDBDao mChannelDBDao = new ChannelDBDao();

    private NewsChannelDBProxy() {
    }

    public static NewsChannelDBProxy getInstance() {
        return NewsChannelDBProxyHolder.holder;
    }

    /**
     * Holder idiom: the JVM creates the single instance when getInstance first touches this class,
     * so no explicit locking is needed.
     */
    private static final class NewsChannelDBProxyHolder {
        static NewsChannelDBProxy holder = new NewsChannelDBProxy();
    }

    /**
     * Unknown status values are skipped. insert is called even when no bean had status 1, so the
     * DAO then receives an empty list.
     */
    public void updateDB(List<NewsChannelBean> result) {
        List<NewsChannelBean> insertList = new ArrayList<>();
        for (NewsChannelBean bean : result) {
            int type = bean.getStatus();
            // 1: 新增, 2: 更新, 3: 删除
            switch (type) {
                case 1:
                    insertList.add(bean);
                    break;
                case 2:
                    update(bean);
                    break;
                case 3:
                    delete(bean);
                    break;
                default:
                    break;
            }
        }
        insert(insertList);
    }

    @Override
    public void insert(NewsChannelBean newsChannelBean) {
        mChannelDBDao.insert(newsChannelBean);
    }

    @Override
    public void insert(List<NewsChannelBean> insertList) {
        mChannelDBDao.insert(insertList);
    }

    @Override
    public void update(NewsChannelBean bean) {
        // The tab id is quoted inline rather than bound as an argument, which is why escapeQuote
        // runs first; for example tab id a'b becomes tab_id='a''b'.
        String where = "tab_id" + "=" + "'" + escapeQuote(bean.getTabId()) + "'";
        mChannelDBDao.update(bean, where, null);
    }

    @Override
    public void delete(NewsChannelBean bean) {
        String where = "tab_id" + "=" + "'" + escapeQuote(bean.getTabId()) + "'";
        mChannelDBDao.delete(where, null);
    }

    public List<NewsChannelBean> selectAll() {
        String sortOrder = "position" + " ASC";
        return mChannelDBDao.query(null, null, null, sortOrder, null);
    }

    /**
     * Filters in memory after loading every row, so the position order from selectAll is kept and
     * null entries are dropped.
     */
    public List<NewsChannelBean> selectOpenedChannel() {
        List<NewsChannelBean> items = selectAll();
        List<NewsChannelBean> openedItems = new ArrayList<>();
        for (NewsChannelBean item : items) {
            if (item != null && item.isOpened()) {
                openedItems.add(item);
            }
        }
        return openedItems;
    }

    public List<NewsChannelBean> selectUnAddedChannel() {
        String where = "status" + "=" + 2;
        String sortOrder = "position" + " ASC";
        return mChannelDBDao.query(null, where, null, sortOrder, null);
    }

    // 转义单引号，避免拼接到SQL语句中出错
    private String escapeQuote(String value) {
        if (!TextUtils.isEmpty(value)) {
            value = value.replace("'", "''");
        }
        return value;
    }

}
