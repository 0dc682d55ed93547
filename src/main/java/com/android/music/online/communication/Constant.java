/*
 * Integer codes for message kinds and ordering policies, plus string keys for passing a task id
 * and its data.
 */
package com.android.music.online.communication;

public class Constant {
    public static final int RECEIVE = 1;
    public static final int TASK_CANCELED = 2;
    public static final int PROGRESS_UPDATE = 3;
    public static final int TASK_PAUSE = 4;
    public static final int TOAST_MESSAGE = 5;
    
    public static final String TASK_ID = "taskId";
    public static final String DATA = "data";
    
    public static final int FIFO = 201;
    public static final int LIFO = 202;

}
