/*
 * Reports crashes whose stack trace mentions the SDK package to the crash endpoint, then passes
 * the crash on to whatever default handler was installed before. initExceptionHandler must run
 * first: it saves the previous default handler and installs an instance of this class. On a crash,
 * uncaughtException renders the trace, checks the upload switch and the package name, and posts a
 * JSON report through an anonymous AbsNetProcessor. It then blocks up to UPLOAD_WAIT_MS for a
 * result callback and forwards the crash. The static fields sExceptionHandler and sCrashLog are
 * shared by every instance.
 */
package com.obtatec.ad.sdkbase.common.utils;

import com.obtatec.ad.sdkbase.common.Config;
import com.obtatec.ad.sdkbase.common.ParameterInfoProducer;
import com.obtatec.ad.sdkbase.common.schedule.BaseTask;
import com.obtatec.ad.sdkbase.core.net.AbsNetProcessor;
import com.obtatec.ad.sdkbase.core.net.AbsNetTask;
import com.obtatec.ad.sdkbase.core.net.http.HttpHelper;
import com.obtatec.ad.sdkbase.core.net.http.HttpUrlSetting;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONStringer;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The default handler seen when initExceptionHandler ran. While it is null, crashes may still
     * be reported but are not forwarded, and sCrashLog is never updated.
     */
    private static Thread.UncaughtExceptionHandler sExceptionHandler;
    /**
     * Trace text last forwarded to sExceptionHandler. A later crash with an identical trace is not
     * uploaded again.
     */
    public static String sCrashLog = "";
    /**
     * Preferences key read as an int by isReportCrashLog, with a default of 0.
     */
    public static final String IS_REPORT_CRASH_LOG_SWITH = "is_report_crash_log_swith";
    private static final long UPLOAD_WAIT_MS = 3000;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        final String threadLog = readCrashInfo(ex);
        // Uploads only when three things hold: the switch allows it for the current network, the
        // trace contains Config.sSdkPackageName, and the trace differs from the one last
        // forwarded.
        if (isReportCrashLog() && threadLog.contains(Config.sSdkPackageName) && !sCrashLog.equals(threadLog)) {
            AdLogUtils.e("上传崩溃日志开关开启");
            // The processor is started with process(false). The forwarding below waits up to
            // UPLOAD_WAIT_MS for one of its result callbacks, as the next handler may end the
            // process.
            final CountDownLatch uploadEnded = new CountDownLatch(1);
            new AbsNetProcessor() {
                @Override
                public void onStart() {
                    AdLogUtils.e("开始上传崩溃日志");
                }

                @Override
                public void onDataReceived(HttpHelper.HttpResult result, boolean isSyncRequest) throws Exception {
                    AdLogUtils.e("上传崩溃日志成功");
                    uploadEnded.countDown();
                }

                @Override
                public void onErrorReceived(String eroMsg, int eroCode, boolean isSyncRequest) {
                    AdLogUtils.e("上传崩溃日志失败 eroCode :" + eroCode + ", eroMsg：" + eroMsg);
                    uploadEnded.countDown();
                }

                @Override
                public void onNetworkError(boolean isSyncRequest) {
                    AdLogUtils.e("上传崩溃日志,网络错误");
                    uploadEnded.countDown();
                }

                @Override
                protected AbsNetTask createNetTask(boolean isSyncReq) {
                    return new AbsNetTask(AbsNetTask.ReqType.POST, isSyncReq) {
                        @Override
                        public BaseTask.LaunchMode getLaunchMode() {
                            return BaseTask.LaunchMode.ADD_NEW;
                        }

                        @Override
                        public String getName() {
                            return "ExceptionNetTask";
                        }

                        @Override
                        protected byte[] getEntity() {
                            return createJson();
                        }

                        @Override
                        protected String getUrl() throws Exception {
                            return HttpUrlSetting.REPORT_EXCEPTION;
                        }

                        @Override
                        protected HashMap<String, String> getHeaders() {
                            return null;
                        }

                        // Builds the report body. Every field except error_info passes through
                        // ParameterInfoProducer.getEncodeValue, and the raw trace goes into
                        // error_info. If encoding or JSON writing throws, the exception is printed
                        // and whatever text was written so far is returned.
                        public byte[] createJson() {
                            JSONStringer js = new JSONStringer();
                            try {
                                js.object().key("svr").value(ParameterInfoProducer.getEncodeValue(Config.SDK_VERSION))
                                        .key("device").value(ParameterInfoProducer.getEncodeValue(Config.DEVICE))
                                        .key("cuid").value(ParameterInfoProducer.getEncodeValue(Config.CUID))
                                        .key("client_id").value(ParameterInfoProducer.getEncodeValue(Config.CLIENT_ID))
                                        .key("device_id").value(ParameterInfoProducer.getEncodeValue(Config.DEVICE_ID))
                                        .key("app_id").value(ParameterInfoProducer.getEncodeValue(Config.sAppId))
                                        .key("ovr").value(ParameterInfoProducer.getEncodeValue(Config.OS_VER))
                                        .key("info_ms").value(ParameterInfoProducer.getEncodeValue(Config.IMEI))
                                        .key("os_id").value(ParameterInfoProducer.getEncodeValue(Config.ANDROID_ID))
                                        .key("net_type").value(ParameterInfoProducer.getEncodeValue(NetworkUtils.getNetworkType() + ""))
                                        .key("sn").value(ParameterInfoProducer.getEncodeValue("SSP_SDK"))
                                        .key("os_level").value(ParameterInfoProducer.getEncodeValue(Config.OS_VER_INT))
                                        .key("channel_id").value(ParameterInfoProducer.getEncodeValue(Config.SDK_CHANNEL))
                                        .key("error_info").value(threadLog)
                                        .endObject();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            return js.toString().getBytes();
                        }
                    };
                }
            }.process(false);
            try {
                // The boolean from await is ignored, so the crash is forwarded after the first
                // callback or after three seconds, whichever comes first.
                uploadEnded.await(UPLOAD_WAIT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            AdLogUtils.e("上传崩溃日志开关关闭或非SDK内部崩溃");
        }
        // sCrashLog is recorded only when there is a handler to forward to, which is what the
        // duplicate check on a later crash compares against.
        if (sExceptionHandler != null) {
            sCrashLog = threadLog;
            sExceptionHandler.uncaughtException(thread, ex);
        }
    }

    public static void initExceptionHandler() {
        // The previous default must be read before replacing it; in the other order this class
        // would save its own instance and forward crashes to itself.
        sExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
    }

    /**
     * True only when a non-null previous default was captured, not merely when
     * initExceptionHandler ran.
     */
    public static boolean isInit() {
        return sExceptionHandler!=null;
    }
    /**
     * Prints the full trace of ex, then walks getCause and prints each cause's full trace again
     * after it. The text therefore holds the Caused by chain plus one standalone trace per cause.
     */
    private String readCrashInfo(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing flushes the PrintWriter into the StringWriter before its text is read.
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        return sb.toString();
    }

    /**
     * Compares the stored switch with NetworkUtils.getNetType(); reporting is on when the switch
     * is at least the net type. For example, a stored 2 with net type 1 reports, while the default
     * 0 with net type 1 does not.
     */
    public boolean isReportCrashLog() {
        int connectType = NetworkUtils.getNetType();
        int crashSwich =  UIUtils.getSp().getInt(IS_REPORT_CRASH_LOG_SWITH, 0 );
        AdLogUtils.d("crash log upload switch is : "+ crashSwich);
        if( crashSwich >= connectType){
            return true ;
        } else {
            return false ;
        }
    }
}
