/*
 * Streams one HTTP download into the item's save path and reports progress to a DownloadListener.
 * createNetTask supplies a DownloadTask for the item. On a response, onDataReceived checks the
 * ETag and status to decide whether to resume, restart or start over. It then copies the body in 1
 * KB chunks from the resume offset for as long as the item stays in STATE_DOWNLOADING. The
 * download ends in onStop, onFinish or onError, depending on the item's state and on whether the
 * written size matches the expected size. Every network-level failure becomes onError with code
 * -2, which marks the item STATE_INTERRUPT.
 */
package com.obtatec.ad.sdkbase.core.downloadapp;

import android.text.TextUtils;

import com.obtatec.ad.sdkbase.common.utils.AdFileUtils;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.core.net.AbsNetProcessor;
import com.obtatec.ad.sdkbase.core.net.AbsNetTask;
import com.obtatec.ad.sdkbase.core.net.http.HttpHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DownloadProcessor extends AbsNetProcessor
{
    private DownloadItem mItem;
    private DownloadTask mTask;
    private DownloadListener mListener;

    public DownloadProcessor(DownloadItem item)
    {
        mItem = item;
    }

    public void setListener(DownloadListener downloadListener)
    {
        this.mListener = downloadListener;
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onDataReceived(HttpHelper.HttpResult result, boolean isSyncRequest) throws Exception
    {
        BufferedInputStream bis = null;
        RandomAccessFile writeFile = null;
        String eTag = "";
        try
        {

            try
            {
                // Reads the first ETag header. If the header is missing, the lookup throws, the
                // exception is printed, and eTag stays empty.
                eTag = result.getHttpResponse().getHeaders("ETag")[0].getValue().toString();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            long fileLen = result.getLenth();
            // Without an ETag, the URL serves as the file's identity, so the tag comparison below
            // only restarts the download if the URL changes.
            if (TextUtils.isEmpty(eTag))
                eTag = mItem.getDownLoadUrl();

            // This is the first response for this item, so it records the expected total and the
            // tag. Later responses are compared against the stored tag.
            if (mItem.getCurrentFileSize() == 0L)
            {
                mItem.setCurrentFileSize(fileLen);
                mItem.seteTag(eTag);
            } else if (!eTag.equals(mItem.geteTag()))
            {
                // The remote file has changed, so both sizes go to 0 and process(false) runs
                // again. With both at 0, the next DownloadTask sends Range: bytes=0-. The finally
                // block still closes this response.
                mItem.setCurrentFileSize(0);
                mItem.setLocalFileSize(0);
                AdLogUtils.i("reDownLoad");
                process(false);
                return;

            }

            // A response other than 206 Partial Content carries the whole file, so writing
            // restarts at offset 0 and the response length becomes the total. Example: 2000 of
            // 5000 bytes are on disk and the server ignores the Range and answers 200 with 5000.
            // Local becomes 0, total becomes 5000, and the old file is deleted below.
            if (result.getHttpResponse().getStatusLine().getStatusCode() != 206)
            {
                mItem.setLocalFileSize(0L);
                mItem.setCurrentFileSize(fileLen);
            }
            File file = new File(mItem.getSavePath());
            // The file is opened below without truncation. A stale file must therefore be removed
            // before writing from 0, or bytes past the new end would remain.
            if (mItem.getLocalFileSize() == 0L && file.exists())
                file.delete();

            onStart(mItem);
            // If the state here is anything other than WAITING or DOWNLOADING, such as paused, the
            // copy loop does not run at all.
            if (mItem.getCurrentState() == DownloadItem.STATE_WAITING)
                mItem.setCurrentState(DownloadItem.STATE_DOWNLOADING);
            // In rwd mode, each write of file content goes synchronously to storage.
            writeFile = new RandomAccessFile(file, "rwd");
            bis = new BufferedInputStream(result.getInputStream());
            int len = 0;
            byte[] bt = new byte[1024];
            long lastUpdateTime = 0L;
            writeFile.seek(mItem.getLocalFileSize());
            // The read happens before the state check, so when the state has left
            // STATE_DOWNLOADING, the chunk just read is dropped and not counted, and the local
            // size stays equal to the bytes on disk.
            while (-1 != (len = bis.read(bt)) && (mItem.getCurrentState() == DownloadItem.STATE_DOWNLOADING))
            {
                writeFile.write(bt, 0, len);
                mItem.setLocalFileSize(mItem.getLocalFileSize() + len);
                // Progress reports are limited to one per second. lastUpdateTime starts at 0, so
                // the first chunk is reported at once.
                if (System.currentTimeMillis() - lastUpdateTime > 1000L)
                {
                    onProcessing(mItem);
                    lastUpdateTime = System.currentTimeMillis();
                }
            }
            int state = mItem.getCurrentState();
            if (state == DownloadItem.STATE_INTERRUPT || state == DownloadItem.STATE_CANCEL || state == DownloadItem.STATE_PUSE)
            {
                onStop(mItem);
            } else
            {
                // A recorded total of 0 counts as a mismatch. Example: total 5000 with 5000
                // written leads to onFinish, while a stream that ends after 4800 leads to error
                // code 0.
                if (mItem.getCurrentFileSize() == 0 || mItem.getCurrentFileSize() != mItem.getLocalFileSize())
                {
                    onError(0, "File Size Cannot Match !");
                } else
                {
                    onFinish(mItem);
                }
            }

        } catch (IOException e)
        {
            // Only IOException is handled here. Any other exception leaves this method after the
            // finally block has closed the response and both streams.
            AdLogUtils.i("onDataReceived:e:" + e.getMessage());
            onError(-2, "网络异常");
            e.printStackTrace();
        } finally
        {
            result.close();
            AdFileUtils.close(bis);
            AdFileUtils.close(writeFile);
        }

    }

    @Override
    public void onErrorReceived(String eroMsg, int eroCode, boolean isSyncRequest)
    {
        AdLogUtils.i("onErrorReceived: eroMsg = " + eroMsg);
        // Server error responses and lost connections both end as code -2 and leave the item in
        // STATE_INTERRUPT.
        onError(-2, "网络异常");
    }

    @Override
    public void onNetworkError(boolean isSyncRequest)
    {
        AdLogUtils.i("onNetworkError");
        onError(-2, "网络异常");
    }

    @Override
    protected AbsNetTask createNetTask(boolean requestFlag)
    {
        mTask = new DownloadTask(mItem);
        return mTask;
    }

    private void onFinish(DownloadItem downloadItem)
    {
        AdLogUtils.i("DownloadProcessor:onFinish");
        downloadItem.setCurrentState(DownloadItem.STATE_FINISH);
        if (mListener != null)
            mListener.onFinish(downloadItem);
    }


    private void onProcessing(DownloadItem item)
    {
        if (mListener != null)
            mListener.onProcessing(item);
    }

    private void onStart(DownloadItem downItem)
    {
        AdLogUtils.i("DownloadProcessor:onStart");
        if (mListener != null)
            mListener.onStart(downItem);

    }

    private void onStop(DownloadItem downItem)
    {
        AdLogUtils.i("DownloadProcessor:onStop");
        if (mListener != null)
            mListener.onStop(downItem);
    }

    private void onError(int errorCode, String errorMsg)
    {
        AdLogUtils.i("DownloadProcessor:errorCode:" + errorCode + "      errorMsg:" + errorMsg);
        // The state is set before the listener runs, so the listener already sees STATE_INTERRUPT.
        // onFinish orders its state change the same way.
        mItem.setCurrentState(DownloadItem.STATE_INTERRUPT);
        if (mListener != null)
            mListener.onError(mItem, errorCode, errorMsg);
    }
}
