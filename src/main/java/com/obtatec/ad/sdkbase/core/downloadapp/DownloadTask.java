/*
 * Describes the GET request for one DownloadItem: its URL, an empty body, a user agent read from
 * shared preferences, and a Range header that resumes from the bytes already on disk.
 * DownloadProcessor builds a new one each time its createNetTask runs and handles the response.
 */
package com.obtatec.ad.sdkbase.core.downloadapp;

import com.obtatec.ad.sdkbase.common.schedule.BaseTask;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sdkbase.core.net.AbsNetTask;

import java.io.File;
import java.util.HashMap;

public class DownloadTask extends AbsNetTask
{
    private static final String TAG = "downloadTask";
    private DownloadItem mDownloadItem;

    public DownloadTask(DownloadItem downLoadItem)
    {
        super(AbsNetTask.ReqType.GET, false);
        mDownloadItem = downLoadItem;
    }

    @Override
    public BaseTask.LaunchMode getLaunchMode()
    {
        return BaseTask.LaunchMode.ADD_NEW;
    }

    @Override
    public String getName()
    {
        return TAG;
    }

    @Override
    protected byte[] getEntity()
    {
        return new byte[0];
    }

    @Override
    protected String getUrl() throws Exception
    {
        return mDownloadItem.getDownLoadUrl();
    }

    @Override
    protected HashMap<String, String> getHeaders()
    {
        // Once a total size is known, the length of the file on disk replaces the item's local
        // size, so a resume starts exactly where the file ends. A missing file resets the local
        // size to 0.
        if (mDownloadItem.getCurrentFileSize() != 0)
        {
            File file = new File(mDownloadItem.getSavePath());
            if (file.exists())
            {
                mDownloadItem.setLocalFileSize(file.length());
            } else
            {
                mDownloadItem.setLocalFileSize(0);
            }
        }
        HashMap<String, String> headers = new HashMap<String,String>();
        headers.put("User-Agent", UIUtils.getSp().getString("UA_KEY", ""));
        // Example: 2048 bytes on disk gives bytes=2048-, while 0 asks for the whole file.
        // DownloadProcessor treats any reply other than 206 as a full download.
        headers.put("Range", "bytes=" + mDownloadItem.getLocalFileSize() + "-");
        return headers;
    }
}
