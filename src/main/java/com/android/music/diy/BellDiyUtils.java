/*
 * Cuts part of an audio file by mapping a time range onto a byte range in proportion to the file's
 * length, and copies those bytes into a new ".mp3" file under "Ringtones/diy/" on the volume path
 * that FilePathUtils returns. diyMusic gets that directory from getTargetDir, which creates it
 * when missing. hasExist builds the same directory path on its own and checks it for a file of a
 * given name. No state is kept between calls.
 */
package com.android.music.diy;

import android.util.Log;

import com.android.music.utils.FilePathUtils;
import com.android.music.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BellDiyUtils {

    private static final String TAG = "BellDiyUtils";
    public static final int SEEK_BAR_MAX = 1000;

    //根据起始时间分割歌曲
    public static String diyMusic(String filePath, String newFileName,
            long maxDuration, long startTime, long endTime) {
        Log.i("GnMusicTag", "filePath="+filePath+",newFileName="+newFileName+",duration="+maxDuration+",startTime=" + startTime + ",endTime=" + endTime);
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        String newFile = null;

        //根据时间比例获取起始和结束大小
        try {
            File file = new File(filePath);
            // The number of bytes per time unit, so the cut matches the time range only as far as
            // the bytes are spread evenly over maxDuration. For example, a 3,000,000 byte file
            // with maxDuration 300000 gives bm 10, so startTime 60000 and endTime 90000 select
            // bytes 600000 to 900000.
            float bm = (file.length() / (float) maxDuration);
            long ss = (long) (startTime * bm);
            long ee = (long) (endTime * bm);
            bis = new BufferedInputStream(new FileInputStream(file));

            // skip may move past fewer bytes than asked for, and the result is only logged, so
            // copying starts wherever the stream actually stands.
            long skipSize = bis.skip(ss);
            LogUtil.i(TAG, "skipSize=" + skipSize);
            String targetDir = getTargetDir();
            if (targetDir == null) {
                return null;
            }
            // size is at least 1 when it is first compared, so a repeat of zero or less never
            // matches and the rest of the input is copied.
            long repeat = ee - ss;
            // getTargetDir ends its path with "/", so plain concatenation gives a valid path, and
            // ".mp3" is added whatever the source format is.
            newFile = targetDir + newFileName + ".mp3";
            bos = new BufferedOutputStream(new FileOutputStream(newFile));
            int size = 0;
            int byteData = 0;
            while ((byteData = bis.read()) != -1) {
                bos.write(byteData);
                size++;
                if (size == repeat) {
                    bos.flush();
                    // Returning from inside the try still runs the finally block, which closes
                    // both streams.
                    return newFile;
                }
            }
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            newFile = null;
        } finally {
            try {
                bis.close();
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when the input ends before repeat bytes are copied, and the path is returned,
        // or on an exception, and null is returned.
        return newFile;
    }

    //获取铃声保存目录，不存在时创建
    private static String getTargetDir() {
        String targetDir = null;
        String dirPath = FilePathUtils.getCorrectVolumePath();
        if (dirPath == null) {
            return null;
        }

        // Must stay the same as the path built in hasExist, or saved files would not be found
        // there.
        String dir = dirPath + "/Ringtones/diy/";
        File targetDirFile = new File(dir);
        if (!targetDirFile.exists()) {
            // A failed mkdirs is only logged, and the path is still returned, so the
            // FileOutputStream in diyMusic is what fails if the directory could not be made.
            if (!targetDirFile.mkdirs()) {
                LogUtil.i(TAG, "getTargetDir");
            }
        }

        targetDir = targetDirFile.getAbsolutePath() + "/";
        return targetDir;
    }

    //判断保存目录中是否已有同名文件
    public static boolean hasExist(String destFilePath) {
        String dirPath = FilePathUtils.getCorrectVolumePath();
        if (dirPath == null) {
            return false;
        }

        String dir = dirPath + "/Ringtones/diy/";
        File targetDirFile = new File(dir);
        if (targetDirFile.exists()) {
            File[] fileArrays = targetDirFile.listFiles();
            if (fileArrays != null) {
                for (File file : fileArrays) {
                    // Matches against the bare file name, so the caller must pass a name with its
                    // extension, such as "x.mp3", and not a full path.
                    if (file.isFile() && destFilePath.equals(file.getName())) {
                        return true;
                    }
                }
            }
        }
        // Also reached when the directory does not exist yet or cannot be listed.
        return false;
    }
}
