package com.obtatec.ad.sdkbase.common.listeners;

/**
 * 广告点击后状态变化监听器
 *<p>
 *state 列表: <br>
 *1. STATE_WEB_OPEN -- 打开WEB页面<br>
 *2. STATE_WEB_CLOASE -- 关闭WEB页面<br>
 *3. STATE_WEB_START_LOAD --开始加载WEB页面 <br>
 *4. STATE_WEB_LOAD_FINISH --WEB页面加载结束<br>
 *5. STATE_APP_DOWNLOAD_START --应用开始下载<br>
 *6. STATE_APP_INSTALLD --应用安装结束<br>
 *7. STATE_APP_DOWNLOAD_OK --app下载完成<br>
 *8. STATE_APP_OPEN --调用应用成功 </p>
 */
public interface ClickAdStateChangListener {
    /**
     * The codes come in blocks: web page events 1 to 4, app download and install 16 to 20, option
     * dialog 32 to 34. The numbers in the list above are not these values.
     */
    public static final int STATE_WEB_OPEN = 1;
    public static final int STATE_WEB_CLOASE = 2;
    public static final int STATE_WEB_START_LOAD = 3;
    public static final int STATE_WEB_LOAD_FINISH = 4;
    public static final int STATE_APP_DOWNLOAD_START = 16;
    public static final int STATE_APP_DOWNLOAD_OK = 17;
    public static final int STATE_APP_DOWNLOAD_FIALE = 18;
    public static final int STATE_APP_INSTALLD = 19;
    public static final int STATE_APP_OPEN = 20;
    public static final int STATE_OPTION_DIALOG_OPEN = 32;
    public static final int STATE_OPTION_DIALOG_CANCLE = 33;
    public static final int STATE_OPTION_DIALOG_CONFIRM = 34;
    
    /**
     * Called with one of the STATE_ codes above.
     */
    public void onClickAdStateChang(int state);
}
