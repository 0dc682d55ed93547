/*
 * Short-lived service that fetches pop-up window entries on a worker thread and downloads any of
 * their pictures not yet on disk. It then passes the list through a Handler, which broadcasts it
 * to receivers of the popwindow action and stops the service.
 */
package com.android.music;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.music.utils.FilePathUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.OnlineUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PopWindowService extends Service implements Runnable {

    private static final int GET_POPWINDOW_INFO_COMPLETE = 1000;
    /**
     * The handler is created with the service, so the broadcast and stopSelf run on the thread
     * that created the service, after run has finished.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_POPWINDOW_INFO_COMPLETE:
                ArrayList<PopWindowInfo> list = (ArrayList<PopWindowInfo>) msg.obj;
                Intent intent = new Intent("com.android.music.popwindow.action");
                intent.putExtra("list", list);
                PopWindowService.this.sendBroadcast(intent);
                PopWindowService.this.stopSelf();
                break;
            }
        };
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    public void onCreate() {
        super.onCreate();
        // The single-thread executor runs this object's run once; shutdown lets that task finish
        // and then lets the thread end.
        ExecutorService threadPool = Executors.newSingleThreadExecutor();
        threadPool.execute(this);
        threadPool.shutdown();
    }

    @Override
    public void run() {
        List<PopWindowInfo> list = OnlineUtil.getPopWindowInfos();
        // Returns without broadcasting, and stops the service.
        if (list == null || list.size() == 0) {
            LogUtil.d("PopWindowService", "getlist == " + list);
            stopSelf();
            return;
        }
        for (PopWindowInfo info : list) {
            String[] pictures = info.getPictures();
            for (int i = 0; i < pictures.length; i++) {
                // Each picture is saved as id_index under the pop-window directory, e.g. id 12
                // with two pictures gives 12_0 and 12_1; files that already exist are not
                // downloaded again.
                String picPath = FilePathUtils.POPWINDOW_FILE_PATH + info.getId() + "_" + i;
                File file = new File(picPath);
                if (!file.exists()) {
                    OnlineUtil.downloadSingleFile(pictures[i], picPath);
                }
            }
        }
        Message message = mHandler.obtainMessage(GET_POPWINDOW_INFO_COMPLETE);
        message.obj = list;
        message.sendToTarget();
    }

}
