/*
 * Draws a two-line desktop lyric overlay that highlights the sung part of the current line with a
 * two-colour gradient and scrolls lines wider than the view. Lyrics arrive either from a file path
 * read through LrcUtil or asynchronously from LrcLoader in setSongInfo; a missing file starts a
 * background download thread that reports through mHandler. start() begins a 200 ms redraw loop
 * that end() cancels, and each onDraw asks the playback service for the position, picks the
 * singing line and derives its progress fraction. That fraction decides both the gradient split
 * and when a scroll animation starts, so the draw and animation state are shared through the
 * mLrcMove and mSinged fields.
 */
package com.android.music.desktoplrc;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.android.music.MusicUtils;
import com.android.music.PlayQueue;
import com.android.music.R;
import com.android.music.lyric.LrcLoader;
import com.android.music.lyric.SongLyric;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.LrcDownload;
import com.android.music.utils.LrcLine;
import com.android.music.utils.LrcUtil;
import com.android.music.utils.MusicPreference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeskTopLrcView extends View {

    /**
     * Android log tag used for every LogUtil call in this view.
     */
    private static final String TAG = "DeskTopLrcView";
    private static final int TEXT_MARGIN_TOP = 3;
    private static final int TEXT_OFFSET = 3;
    private static final int MSG_UPDATE_TEXT = 0;
    private static final int MSG_DOWNLOAD_LRC_BEGIN = 1;
    private static final int MSG_DOWNLOAD_LRC_COMPLETE = 2;
    private static final int MSG_DOWNLOAD_LRC_ERROR = 3;
    private static final int TEXT_X_EDGE_WITH_BG = 3;
    private int mWidth;
    private int mHeight;
    private Paint mPaint;
    private Paint mPaintShadow;
    private Paint mPaintBg;

    private int[] mTextColor;
    private int mTextSize;
    private static final int TEXT_LINE_DISTANCE = 14;
    private int mTextLineDistance;
    private int mTextBgXEdgeDistance;
    private int mTextXEdgeWithBg;
    private static final int TEXTBG_X_EDGE = 0;
    private static final int TEXTBG_Y_EDGE = 1;
    /**
     * Lyric lines, sorted by time after initLrcLine; setSongInfo replaces the list with whatever
     * the loader returns.
     */
    private List<LrcLine> mLrcLine;
    /**
     * Line that was singing when start() ran; it anchors the two-line paging in onDraw.
     */
    private int mStartLrcPos;
    private boolean mHasTime;// 有无同步信息
    private boolean mIsSetBg;// 是否设置背景色
    private int mSingingLrcPos;// 当前句位置
    private long mTimeAll;
    /**
     * Timing offset subtracted from each line time in getlrcTime.
     */
    private float mIncrement;
    /**
     * Fraction of the singing line already sung, computed as elapsed time over the line's
     * duration; it is both the gradient stop and the scroll trigger.
     */
    private float mSingedColorPos;
    /**
     * Last singing line that opened a page, so the scroll offsets are reset only once per page.
     */
    private int mNewPageNo;
    private String mLrcPath;
    private String mArtist;
    private String mTitle;
    private String mLrcLink;
    private String mFilePath;
    private String mRemindWords;
    private String mDownloadingWords;
    private String mCurrentWords;
    /**
     * Set once a line's scroll animation has started, so later frames on the same page do not
     * restart it.
     */
    private boolean mIsLrcMoveFirst;
    private float mLrcMoveOffsetFirst;
    private boolean mIsLrcMoveSecond;
    private float mLrcMoveOffsetSecond;

    /**
     * Handles the redraw tick and the download status messages; as a default-constructed Handler
     * it runs on the looper of the thread that constructs the view.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // The tick arrives every 200 ms, so only the rarer download messages are logged.
                if (msg.what != MSG_UPDATE_TEXT) {
                    LogUtil.i(TAG, " mHandler msg.what=" + msg.what);
                }

                switch (msg.what) {
                    case MSG_UPDATE_TEXT:
                        invalidate();
                        // Each tick queues the next one, keeping the loop alive until end()
                        // removes pending ticks.
                        sendEmptyMessageDelayed(MSG_UPDATE_TEXT, 200);
                        break;
                    // 重新读取歌词文件
                    case LrcDownload.LRC_EXIST:
                    case LrcDownload.LRC_DOWNLOADED:
                        // Download messages carry the song key in obj; results for a song that is
                        // no longer current are dropped.
                        if (isCurrentSongDownloadInfo((String) msg.obj)) {
                            mCurrentWords = mRemindWords;
                            // The path is rebuilt from the current artist and title rather than
                            // taken from mLrcPath, so it points at the file the download wrote.
                            String lrcFilePath = LrcUtil.getLrcFilePath(mArtist, mTitle);
                            initLrcLine(lrcFilePath);
                            invalidate();
                        }

                        break;
                    // 开始下载歌词
                    case LrcDownload.LRC_DOWNLOADING:
                        if (isCurrentSongDownloadInfo((String) msg.obj)) {
                            mCurrentWords = mDownloadingWords;
                            invalidate();
                        }
                        break;
                    case LrcDownload.LRC_FAILED:
                        if (isCurrentSongDownloadInfo((String) msg.obj)) {
                            mCurrentWords = mRemindWords;
                            invalidate();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * initParams must run before initPaint, because initPaint reads the mTextSize that initParams
     * computes.
     */
    public DeskTopLrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context);
        initPaint();
        mIsSetBg = false;
    }

    private void initParams(Context context) {
        // The sp-to-gap map must exist before changeLineDisBySp looks it up.
        initLineDistanceWithSp();
        // 默认歌词前景和背景文字色
        mTextColor = new int[] {
                Color.BLUE, Color.WHITE
        };
        mTextSize = DisplayUtils.sp2px(context, MusicPreference.getDeskTopLrcTextSize(context));
        changeLineDisBySp(context, mTextSize);
        mRemindWords = context.getResources().getString(R.string.lrc_notfound);
        mDownloadingWords = context.getResources().getString(R.string.lrc_downloading);
        mCurrentWords = mRemindWords;
        // This fixed 14 dp value replaces what changeLineDisBySp set just above, so right after
        // construction the gap is always 14 dp.
        mTextLineDistance = DisplayUtils.dip2px(context, TEXT_LINE_DISTANCE);
        mTextBgXEdgeDistance = DisplayUtils.dip2px(context, TEXTBG_X_EDGE);
        mTextXEdgeWithBg = DisplayUtils.dip2px(context, TEXT_X_EDGE_WITH_BG);
        // Passing true creates mPaintBg, so a background rectangle is drawn behind each line by
        // default.
        setTextColor(mTextColor, true);
        LogUtil.i(TAG, " initParams(Context context)");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    /**
     * 直接设置歌词文件路径
     * 
     * @param path 文件路径
     */
    public void setLrcPath(String path) {
        if (null == path) {
            return;
        }

        // Reloading the same path is skipped, which also keeps the current scroll state.
        if (path.equals(mLrcPath)) {
            return;
        }

        initLrcLine(path);
    }

    private void initLrcLine(String path) {
        // A new lyric source starts with no line scrolled.
        cleanLrcMove();
        mLrcPath = path;
        mLrcLine = new ArrayList<LrcLine>();
        // The return value tells whether the lines carry timing; without it onDraw shows only the
        // reminder text.
        mHasTime = LrcUtil.getLinesFromFile(path, mLrcLine);
        mIncrement = LrcUtil.getIncrement(path);
        // 按照歌词时间排序
        ComparatorLrcLine cpt = new ComparatorLrcLine();
        Collections.sort(mLrcLine, cpt);
        // A download starts only when nothing was read and the file does not exist; an existing
        // but empty file does not trigger one.
        if (mLrcLine.size() == 0
                && !FileUtil.isExist(path)) {
            downloadLrcFile();
        }
    }

    /**
     * 设置歌曲信息,并从网络或者本地文件系统获取歌词文件
     * 
     * @param artist 艺术家
     * @param title 歌曲名
     * @param lrclink 下载歌词链接
     * @param filePath 歌曲地址
     */
    public void setSongInfo(String artist, String title, String lrclink, String filePath) {
        this.mArtist = artist;
        this.mTitle = title;
        this.mLrcLink = lrclink;
        this.mFilePath = filePath;

        // The song id is read now and compared again in the callback, so a slow load for a
        // previous song is ignored.
        long songId = PlayQueue.getInstance().getCurSongId();
        boolean isOnline = PlayQueue.getInstance().isOnline();
        LrcLoader.getInstance(getContext().getApplicationContext()).loadLrc(songId, isOnline,
                mArtist, mTitle, new LrcLoader.LrcTaskCallback() {

                    @Override
                    public void doWhenLrcLoaded(SongLyric newLrc) {
                        if (newLrc == null || newLrc.isLrcLoadedFail() ||
                                newLrc.getSongId() != PlayQueue.getInstance().getCurSongId()) {
                            return;
                        }
                        mCurrentWords = mRemindWords;
                        mLrcLine = newLrc.getLrcLines();
                        mHasTime = newLrc.isHasTime();
                        mIncrement = newLrc.getIncrement();
                        // postInvalidate is used because the callback may arrive off the UI
                        // thread.
                        postInvalidate();
                    }
                });
    }

    /**
     * 开始定时刷新歌词 设置歌曲总时长
     * 
     * @param start
     * @param all
     */
    public void start(long start, long all) {
        mTimeAll = all;
        // The starting line fixes the parity that onDraw uses to decide which line is on top.
        getStartLrcPosition();
        invalidate();
        // Sends the first tick, which then repeats itself every 200 ms.
        mHandler.sendEmptyMessage(MSG_UPDATE_TEXT);
    }

    /**
     * 停止定时刷新歌词
     */
    public void end() {
        mHandler.removeMessages(MSG_UPDATE_TEXT);
    }

    /**
     * 背景色开关，目前不做任何处理
     * 
     * @param drawBg 是否画背景
     */
    public void setBgState(boolean drawBg) {
        return;
    }

    /**
     * 设置前景文字色和背景文字色
     * 
     * @param textColor 文字色
     * @param hasBgColor 是否有背景文字色
     */
    public void setTextColor(int[] textColor, boolean hasBgColor) {
        // The array is cloned, so later changes by the caller do not affect drawing; a null array
        // keeps the current colours.
        if (textColor != null) {
            // 前景文字和背景文字色
            mTextColor = textColor.clone();
        }
        if (hasBgColor) {
            mPaintBg = new Paint();
            mPaintBg.setColor(0x19000000);
            mPaintBg.setAntiAlias(true);
        } else {
            mPaintBg = null;
        }
        invalidate();
    }

    /**
     * 设置文字px大小
     * 
     * @param context Context
     * @param textSize 歌词字体sp大小
     */
    public void setTextSize(Context context, int textSize) {
        try {
            // 歌词字体大小,单位sp
            mTextSize = DisplayUtils.sp2px(context, textSize);
            // Unlike the constructor, this passes the sp value itself to the gap lookup.
            changeLineDisBySp(context, textSize);
            mPaint.setTextSize(mTextSize);
            mPaintShadow.setTextSize(mTextSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 没有歌词或没有时间信息
        if ((!mHasTime) || (mLrcLine == null) || (mLrcLine.size() == 0)) {
            showRemindText(canvas);
            return;
        }

        if (null != mPaint) {
            mPaint.setTextSize(mTextSize);
        }
        // 清屏
        clearScreen(canvas);

        // mIsSetBg is set to false in the constructor and nowhere else in this class.
        if (mIsSetBg) {
            canvas.drawColor(0x80000000);// 半透明
        }
        // 计算要显示的歌词行数和单首歌词进度
        computeShareParams();
        // UI 布局
        boolean isNewPage = false;
        if ((mSingingLrcPos - mStartLrcPos) % 2 == 0) {
            if (mNewPageNo != mSingingLrcPos) {
                mNewPageNo = mSingingLrcPos;
                cleanLrcMove();
            }
            isNewPage = true;
        }
        if (mSingingLrcPos < mLrcLine.size()) {
            if (isNewPage) {
                String str = mLrcLine.get(mSingingLrcPos).getLrcStr();
                str = dealNullString(str);
                drawLine(isNewPage, str, true, canvas);
                if (mSingingLrcPos + 1 < mLrcLine.size()) {
                    str = mLrcLine.get(mSingingLrcPos + 1).getLrcStr();
                } else {
                    // After the last line the lower slot shows a single space; its length is 1, so
                    // dealNullString keeps it.
                    str = " ";
                }
                str = dealNullString(str);
                drawLine(isNewPage, str, false, canvas);
            } else {
                String str = "";
                if (mSingingLrcPos - 1 >= 0) {
                    str = mLrcLine.get(mSingingLrcPos - 1).getLrcStr();
                }
                str = dealNullString(str);
                drawLine(isNewPage, str, true, canvas);

                if (mSingingLrcPos >= 0) {
                    str = mLrcLine.get(mSingingLrcPos).getLrcStr();
                }
                str = dealNullString(str);
                drawLine(isNewPage, str, false, canvas);
            }
        }
    }

    /**
     * Replaces null or empty lyric text with "......" so an empty line still shows something.
     */
    private String dealNullString(String str) {
        if (str == null || str.length() == 0) {
            str = "......";
        }
        return str;
    }

    /**
     * Erases the whole canvas to transparent before drawing, so text from the previous frame does
     * not remain on the overlay.
     */
    private void clearScreen(Canvas canvas) {
        if (canvas != null) {
            // 任何位图只要和透明的PorterDUff.Mode源进行合成就会把自身擦除
            Paint tmpPaint = new Paint();
            tmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(tmpPaint);
        }

    }

    private void drawLine(boolean isNewPage, String lrc, boolean isFirst, Canvas canvas) {
        // The measured width drives the gradient span, the horizontal position, the background
        // size and the scroll decision.
        int strWidth = DisplayUtils.getFontRect(mPaint, lrc).width();
        Shader line = getShader(isNewPage, isFirst, strWidth);
        mPaint.setShader(line);
        float x = getLineX(isFirst, strWidth);
        float lineY = getLineY(isFirst);
        mPaintShadow.setShadowLayer(1, 0, 1, Color.BLACK);

        // 画背景
        if (mPaintBg != null) {
            // The rectangle reaches mTextSize above lineY and TEXT_OFFSET*2 below that, and
            // extends mTextXEdgeWithBg past the text on each side.
            float left = x - mTextXEdgeWithBg;
            float top = lineY - mTextSize;
            float right = left + strWidth + mTextXEdgeWithBg * 2;
            float bottom = top + mTextSize + TEXT_OFFSET * 2;
            canvas.drawRect(left, top, right, bottom, mPaintBg);
        }
        // The shadow pass is drawn first so the gradient text sits on top of it.
        canvas.drawText(lrc, x, lineY - TEXT_MARGIN_TOP, mPaintShadow);
        canvas.drawText(lrc, x, lineY - TEXT_MARGIN_TOP, mPaint);
        showTextMoveAnim(isNewPage, isFirst, strWidth);
    }

    /**
     * Scrolls only lines wider than the view, at most once per line per page. The line being sung
     * is the top one on a new page and the bottom one otherwise, which is what isNewPage ==
     * isFirst selects. It triggers when the sung part comes within 40 px of the right edge: with
     * width 600, text 800 and progress 0.7, 600 - 560 = 40, so the scroll starts.
     */
    private void showTextMoveAnim(boolean isNewPage, boolean isFirst, int strWidth) {

        if (strWidth > mWidth) {
            if ((isFirst && mIsLrcMoveFirst) || (!isFirst && mIsLrcMoveSecond)) {
                return;
            }

            if (isNewPage == isFirst) {
                if (mWidth - mSingedColorPos * strWidth <= 40) {
                    if (isNewPage && isFirst) {
                        // Starting the top line's scroll on a new page also clears any offset left
                        // on the bottom line.
                        cleanLrcMove();
                    }
                    startTextMoveAnim(isNewPage, isFirst, strWidth);
                }

            }
        }
    }

    private void cleanLrcMove() {
        mLrcMoveOffsetFirst = 0;
        mLrcMoveOffsetSecond = 0;
        mIsLrcMoveFirst = false;
        mIsLrcMoveSecond = false;
    }

    private void startTextMoveAnim(boolean isNewPage, final boolean isFirst, int strWidth) {
        // Shifts the text by its overflow plus one text size. With text 800, view 600 and size 40,
        // the offset runs from 0 to 240 px in 200 ms, invalidating each frame.
        ValueAnimator valueAnim = ValueAnimator.ofFloat(0, strWidth - mWidth + mTextSize);
        valueAnim.setDuration(200);
        valueAnim.setInterpolator(new LinearInterpolator());
        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = ((Float) (animation.getAnimatedValue())).floatValue();
                if (isFirst) {
                    mLrcMoveOffsetFirst = curValue;
                } else {
                    mLrcMoveOffsetSecond = curValue;
                }

                invalidate();
            }
        });

        // The flag is set before start, so the draws that the animation triggers do not start it
        // again.
        if (isFirst) {
            mIsLrcMoveFirst = true;
        } else {
            mIsLrcMoveSecond = true;
        }
        valueAnim.start();
    }

    /**
     * The top line is left-aligned inside the background edges. The bottom line is right-aligned
     * when it fits and starts at 0 when it does not; both subtract their scroll offset.
     */
    private float getLineX(boolean isFirst, int strWidth) {
        float x;
        if (isFirst) {
            x = mTextXEdgeWithBg + mTextBgXEdgeDistance - mLrcMoveOffsetFirst;
        } else {
            if (strWidth > mWidth) {
                x = 0 - mLrcMoveOffsetSecond;
            } else {
                x = mWidth - strWidth - mTextXEdgeWithBg - mTextBgXEdgeDistance;
            }
        }
        return x;
    }

    private float getLineY(boolean isFirst) {
        // Centres the block of two text lines plus the gap using integer division. With height
        // 120, size 40 and gap 20: (120 - 80 - 20) / 2 = 10, plus 40 - 3 gives 47; the second line
        // is 47 + 60 = 107.
        float y = (mHeight - mTextSize * 2 - mTextLineDistance) / 2 + mTextSize - TEXT_OFFSET;
        if (!isFirst) {
            y += mTextSize + mTextLineDistance;
        }
        return y;
    }

    /**
     * Each gradient has two colours and two stops with CLAMP tiling, so everything left of the
     * first stop gets colour 0 and everything right of the second gets colour 1. Stops {p, p +
     * 0.01} split the line sharply at fraction p, {0, 0} paints it all in colour 1, and {1, 1}
     * paints it all in colour 0.
     */
    private Shader getShader(boolean isNewPage, boolean isFirst, float strWidth) {
        float beginX;
        if (isFirst) {
            beginX = 0;
        } else {
            // The bottom line's gradient spans from its right-aligned start to the view's right
            // edge.
            beginX = mWidth - strWidth;
        }
        float endX;
        if (isFirst) {
            endX = strWidth;
        } else {
            endX = mWidth;
        }
        Shader line;
        if (isNewPage) {
            float[] tmp;
            if (isFirst) {
                tmp = new float[] {
                        mSingedColorPos, mSingedColorPos + 0.01f
                };
            } else {
                tmp = new float[] {
                        0f, 0f
                };
            }
            // isfirst 去掉第一个字符
            if (isNewPage && !isFirst) {
                // Moves the bottom line's gradient start 10 px to the left.
                beginX -= 10;
            }
            line = new LinearGradient(beginX, 0, endX, 0, mTextColor, tmp, Shader.TileMode.CLAMP);
        } else {
            float[] tmp;
            if (isFirst) {
                tmp = new float[] {
                        1f, 1f
                };
            } else {
                tmp = new float[] {
                        mSingedColorPos, mSingedColorPos + 0.01f
                };
            }

            line = new LinearGradient(beginX, 0, endX, 0, mTextColor, tmp, Shader.TileMode.CLAMP);
        }
        return line;
    }

    /**
     * 记录开始时正在唱的歌词行
     */
    private void getStartLrcPosition() {
        mStartLrcPos = getSingingLine();
    }

    /**
     * Converts a line's time, minus the offset, to the player's scale. The cast truncates before
     * multiplying, so 12.7 - 0.5 becomes 12 and then 12000. An index past the end uses the song
     * length, and a null list gives -1.
     */
    private long getlrcTime(int i) {
        long lrcTime = -1;
        if (mLrcLine != null) {
            if (i < mLrcLine.size()) {
                lrcTime = (long) (mLrcLine.get(i).getPos() - mIncrement) * 1000L;
            } else {
                lrcTime = (long) (mTimeAll - mIncrement * 1000.0f);
            }
        }
        return lrcTime;
    }

    /**
     * 初始化画笔
     */
    public void initPaint() {
        mPaint = new Paint();
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTextSize);
        mPaintShadow = new Paint();
        mPaintShadow.setTextAlign(Paint.Align.LEFT);
        mPaintShadow.setAntiAlias(true);
        mPaintShadow.setTextSize(mTextSize);
        mPaintShadow.setColor(0x66000000);
    }

    /**
     * 计算当前要显示行数(半行) 当前句已播放时间 当前句总时长
     */
    private void computeShareParams() {
        try {
            mSingingLrcPos = getSingingLine();
            long thisTime = getlrcTime(mSingingLrcPos);
            long nexTime = getlrcTime(mSingingLrcPos + 1);

            long f = getTimeOffset();
            mSingedColorPos = (float) f / (float) (nexTime - thisTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 算出此时应显示的行号 判断逻辑为此时时刻大于等于该句时刻小与该句下一句时刻
     * 
     * @return 当前歌词行数
     */
    private int getSingingLine() {
        int position = 0;
        if (null != mLrcLine) {
            try {
                long nowPosition = MusicUtils.getIMediaPlaybackService().position();
                for (int i = 0; i < mLrcLine.size(); i++) {
                    long time = getlrcTime(i);
                    if (time <= nowPosition) {
                        position = i;
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "getSingingLine e=" + e.toString());
            }
        }
        return position;
    }

    /**
     * 算出该句已播放时长
     */
    private long getTimeOffset() {
        // Stays -1 when the singing index is out of range or the remote call fails.
        long f = -1;
        try {
            if (mLrcLine != null && mLrcLine.size() > mSingingLrcPos) {
                f = MusicUtils.getIMediaPlaybackService().position()
                        - getlrcTime(mSingingLrcPos);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Uses a fresh Paint sized like the lyrics, centres the text horizontally, and puts the
     * baseline so the text box is centred vertically.
     */
    private void showRemindText(Canvas canvas) {
        if ((canvas != null) && (mCurrentWords != null)) {
            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setTextSize(mTextSize);
            Rect rect = DisplayUtils.getFontRect(paint, mCurrentWords);
            int width = rect.width();
            int height = rect.height();
            int x = (mWidth - width) / 2;
            int y = (mHeight - height) / 2 + height;
            canvas.drawText(mCurrentWords, x, y, paint);
        }
    }

    /**
     * Maps a text size in sp to a line gap in dp.
     */
    private Map<Integer, Integer> mLineDisMap;

    private void initLineDistanceWithSp() {
        mLineDisMap = new HashMap<Integer, Integer>();
        mLineDisMap.put(14, 15);
        mLineDisMap.put(15, 13);
        mLineDisMap.put(16, 13);
        mLineDisMap.put(17, 13);
        mLineDisMap.put(18, 12);
        mLineDisMap.put(19, 10);
        mLineDisMap.put(20, 10);
    }

    private void changeLineDisBySp(Context context, int sp) {
        try {
            // A size missing from the map makes get return null, and unboxing it throws; the catch
            // then falls back to 15 dp, so 22 sp gets a 15 dp gap.
            int h = mLineDisMap.get(sp);
            mTextLineDistance = DisplayUtils.dip2px(context, h);
        } catch (Throwable e) {
            mTextLineDistance = DisplayUtils.dip2px(context, 15);
            e.printStackTrace();
        }
    }

    /**
     * Runs the download off the calling thread; results come back only through mHandler.
     */
    private void downloadLrcFile() {
        Thread lrcThread = new DownloadLrcThread(getContext(), mTitle, mArtist, mLrcLink, mFilePath);
        lrcThread.start();
    }

    /**
     * Compares against the key built from the current artist and title, so keys from a download
     * for an earlier song no longer match.
     */
    private boolean isCurrentSongDownloadInfo(String songKey) {
        return LrcDownload.getSongKey(mArtist, mTitle).equals(songKey);
    }

    /**
     * Copies the song fields at creation, so a later setSongInfo does not change what this thread
     * downloads or the key it reports.
     */
    private class DownloadLrcThread extends Thread {

        private String title;
        private String artist;
        private String lrclink;
        private String filePath;

        public DownloadLrcThread(Context context, String title, String artist, String lrclink,
                String filePath) {
            this.title = title;
            this.artist = artist;
            this.lrclink = lrclink;
            this.filePath = filePath;

        }

        @Override
        public void run() {
            // The first message is always LRC_DOWNLOADING, sent before downloading. The code
            // returned by downloadLrc then follows with the same key.
            int res = LrcDownload.LRC_DOWNLOADING;
            try {
                String songKey = LrcDownload.getSongKey(artist, title);
                mHandler.obtainMessage(res, songKey).sendToTarget();
                // The handler is also passed to downloadLrc.
                res = LrcDownload.getInstance().downloadLrc(artist, title, lrclink, filePath, mHandler);
                mHandler.obtainMessage(res, songKey).sendToTarget();
                
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按时间排列单首歌词各行的比较器
     */
    private static class ComparatorLrcLine implements Comparator, Serializable {

        private static final long serialVersionUID = 1L;

        public int compare(Object o1, Object o2) {
            LrcLine l1 = (LrcLine) o1;
            LrcLine l2 = (LrcLine) o2;
            int res = 0;
            if (l1.getPos() < l2.getPos()) {
                res = -1;
            } else if (l1.getPos() == l2.getPos()) {
                res = 0;
            } else {
                res = 1;
            }
            return res;
        }
    }
}
