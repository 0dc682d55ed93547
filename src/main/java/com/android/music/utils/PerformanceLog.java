/*
 * Nested timing log kept per thread. logBegin pushes a LogInfo, with its start time and a unique
 * trace id, onto a thread-local stack and logs a start line. logEnd pops the latest entry and logs
 * how many milliseconds passed. Begins and ends must pair in LIFO order on the same thread; an end
 * with no begin makes the pop fail, which is caught and logged as an error. The entry's level only
 * sets how far the message is indented.
 */
package com.android.music.utils;

import android.util.Log;

import java.util.Stack;

/**
 * 性能日志工具
 */
public class PerformanceLog {
    
    public static final boolean switchON = true;
    
    /**
     * Every message is written at DEBUG, whatever level the entry was given.
     */
    private static int logLevel = Log.DEBUG;
    /**
     * 日志等级范围为1-7
     */
    private final static int defaultLevel = 5;
    private final static int controlLevel = 1;
    
    /**
     * Each thread gets its own stack, so begin/end pairs on different threads never match each
     * other.
     */
    private static ThreadLocal<Stack<LogInfo>> localStack  =new ThreadLocal<Stack<LogInfo>>(){
        @Override
        protected Stack<LogInfo> initialValue() {
            return new Stack<LogInfo>();
        }
    };

    /**
     * 开始一段流程的打点，使用默认的日志等级
     */
    public static void logBegin() {
        logBegin(null, defaultLevel);
    }

    /**
     * 开始一段流程的打点，使用默认的日志等级
     * 
     * @param info
     */
    public static void logBegin(String info) {
        logBegin(info, defaultLevel);
    }

    /**
     * 开始一段流程的打点
     * 
     * @param info
     * @param level
     */
    public static void logBegin(String info, int level) {
        try {
            LogInfo logInfo;
            // A level outside 1 to 7 is replaced by 5; for example, 0 or 9 is logged as level 5.
            if (level < controlLevel || level > 7) {
                logInfo = new LogInfo(info, defaultLevel,
                        System.currentTimeMillis());
            } else {
                logInfo = new LogInfo(info, level, System.currentTimeMillis());
            }
            localStack.get().push(logInfo);
            LogUtil.log(logLevel, getTag(), buildLogMsg(-1, logInfo));
        } catch (Exception e) {
            LogUtil.log(Log.ERROR, getTag(),
                    "由于不正确使用或流程异常，性能工具已不可用");
        }
    }

    /**
     * 退出一段关联的性能打点，无此段打点将会在日志中报告异常
     */
    public static void logEnd() {
        try {
            // Pops the most recent begin on this thread. On an empty stack, pop throws
            // EmptyStackException, which the catch below turns into an error log.
            LogInfo logInfo = localStack.get().pop();
            long endTime = System.currentTimeMillis();
            long timeElapse = endTime - logInfo.beginTime;
            LogUtil.log(logLevel, getTag(), buildLogMsg(timeElapse, logInfo));
        } catch (Exception e) {
            LogUtil.log(Log.ERROR, getTag(),
                    "由于不正确使用或流程异常，性能工具已不可用");
        }
    }

    private static String getTag() {
        return LogUtil.getAppTag() + "_" + "性能日志";
    }

    private static String buildLogMsg(long elapse, LogInfo logInfo)
            throws Exception {
        StringBuilder sb = new StringBuilder();

        // Writes 8 - level groups of "----": level 7 gives one group, the default 5 gives three,
        // and level 1 gives seven.
        int offLevel = 7 - logInfo.level;
        while (offLevel >= 0) {
            sb.append("----");
            offLevel--;
        }

        // logBegin passes -1 to mark a start line; logEnd passes the elapsed time, which is zero
        // or more.
        if (elapse >= 0) {
            sb.append(logInfo.traceId + "(" + logInfo.level + ").结束执行操作 "
                    + logInfo.info + "; 时间消耗" + elapse + "毫秒");
        } else {
            sb.append(logInfo.traceId + "(" + logInfo.level + ").开始执行操作 "
                    + logInfo.info);
        }
        return sb.toString();
    }

    private static class LogInfo {
        private static int id = 0;
        String info;
        int level;
        long beginTime;
        String traceId;

        public LogInfo(String info, int level, long beginTime) {
            super();
            this.info = info;
            this.level = level;
            this.beginTime = beginTime;
            // The counter is static and shared by all threads, so the class lock keeps ids unique;
            // the first entry is "TraceId:001" and the twelfth is "TraceId:0012".
            synchronized (LogInfo.class) {
                traceId = "TraceId:00" + ++id;
            }
        }
    }
}
