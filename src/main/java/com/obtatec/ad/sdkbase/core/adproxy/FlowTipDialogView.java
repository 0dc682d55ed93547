/*
 * Builds in code a fixed-height vertical dialog body for a mobile-data warning: an orange title, a
 * message asking whether to go on using mobile data, a thin horizontal rule, and a row of two text
 * buttons split by a vertical divider. Every size is a dip constant that getPx turns into pixels,
 * and the background is a drawable decoded from an asset. Each constructor calls init, which
 * stores the context first because every helper builds its child views from mContext. The two
 * buttons are exposed through getNegativeView and getPositiveView, and the view itself sets no
 * click listeners.
 */
package com.obtatec.ad.sdkbase.core.adproxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtatec.ad.sdkbase.common.utils.DrawableUtils;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;

public class FlowTipDialogView extends LinearLayout {
    /**
     * Every size constant here is in dip and goes through getPx. DIALOG_HEIGHT (210) is the only
     * public one, and init uses it as the root's height.
     */
    public static final int DIALOG_HEIGHT = 210;
    private static final int TITLE_HEIGHT = 48;
    private static final int MESSAGE_HEIGHT = 100;
    private static final int BUTTOM_HEIGHT = 49;



    private static final int NOMAL_PADDING = 0;
    private static final int TITLE_PADDING_LEFT = 30;
    private static final int TITLE_PADDING_TOP = 26;
    private static final int TITLE_PADDING_RIGHT = 0;
    private static final int TITLE_PADDING_BUTTOM = 0;
    private static final int MESSAGE_PADDING_LEFT = 30;
    private static final int MESSAGE_PADDING_RIGHT = 30;

    private static final int MESSAGE_PADDING_TOP = 10;
    private static final int MESSAGE_PADDING_BUTTOM = 0;
    /**
     * Thickness in dip of both dividers: the height of the horizontal rule and the width of the
     * vertical line between the buttons. It is a float, so the sub-dip value reaches dip2px
     * without being rounded first.
     */
    private static final float LINE_HEIGHT_OR_WIDTH = 0.67f;
    private static final String DIALOG_BACKGROUND_NAME = "dialog.9";
    private static final int TITLE_COLOR = Color.parseColor("#ff9000");

    private static final int MESSAGE_COLOR = Color.parseColor("#cc000000");
    private static final int LINE_COLOR = Color.parseColor("#33828282");

    private static final int TEXT_TITLE_SIZE = 18;
    private static final int TEXT_MESSAGE_OR_BUTTOM_SIZE = 15;

    private Context mContext;
    private TextView mNegativeView;
    private TextView mPositiveView;


    public FlowTipDialogView(Context context) {
        super(context);
        init(context);
    }

    public FlowTipDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public FlowTipDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * mContext must be set before any child is built, because createTextView and createLine make
     * their views from it. Children are added in display order: title, message, rule, button row.
     */
    private void init(Context context) {
        mContext = context;
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getPx(DIALOG_HEIGHT)));
        setBackground();

        // The third padding argument fills setPadding's right slot and the fourth fills its bottom
        // slot. So the title gets 30 dip left, 26 dip top, and no right or bottom padding.
        addView(createTextView("流量提醒", TITLE_COLOR,
                TEXT_TITLE_SIZE, new LayoutParams(LayoutParams.MATCH_PARENT, getPx(TITLE_HEIGHT)),
                getPx(TITLE_PADDING_LEFT), getPx(TITLE_PADDING_TOP), NOMAL_PADDING, getPx(TITLE_PADDING_BUTTOM)));

        // The argument order is the same: 30 dip left, 10 dip top, 30 dip right.
        // MESSAGE_PADDING_BUTTOM skips getPx, which makes no difference while it is 0.
        addView(createTextView("当前为移动数据网络，可能消耗较多流量，是否继续？", MESSAGE_COLOR,
                TEXT_MESSAGE_OR_BUTTOM_SIZE, new LayoutParams(LayoutParams.MATCH_PARENT, getPx(MESSAGE_HEIGHT)),
                getPx(MESSAGE_PADDING_LEFT), getPx(MESSAGE_PADDING_TOP), getPx(MESSAGE_PADDING_RIGHT), MESSAGE_PADDING_BUTTOM));

        addView(createLine(new LayoutParams(LayoutParams.MATCH_PARENT, getPx(LINE_HEIGHT_OR_WIDTH))));
        addView(createButtomLayout());
    }

    private View createLine(LayoutParams layoutParams) {
        LinearLayout line = new LinearLayout(mContext);
        line.setLayoutParams(layoutParams);
        line.setBackgroundColor(LINE_COLOR);
        return line;
    }

    /**
     * If the asset cannot be decoded or applied, the exception is only printed and the dialog is
     * left without this background.
     */
    private void setBackground() {
        try {
            DrawableUtils.setBackgroundByVersion(this, DrawableUtils.decodeDrawableFromAsset(mContext, DIALOG_BACKGROUND_NAME));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LinearLayout createButtomLayout() {
        LinearLayout buttomLayout = new LinearLayout(mContext);
        buttomLayout.setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getPx(BUTTOM_HEIGHT));
        // Both buttons share this one LayoutParams with weight 1. In the horizontal row they
        // therefore take equal shares of the width left beside the fixed-width divider.
        params.weight = 1;
        mNegativeView = createTextView("预约wifi下载", MESSAGE_COLOR, TEXT_MESSAGE_OR_BUTTOM_SIZE, params, NOMAL_PADDING, NOMAL_PADDING, NOMAL_PADDING, NOMAL_PADDING);
        mNegativeView.setGravity(Gravity.CENTER);
        mPositiveView = createTextView("立即下载", TITLE_COLOR, TEXT_MESSAGE_OR_BUTTOM_SIZE, params, NOMAL_PADDING, NOMAL_PADDING, NOMAL_PADDING, NOMAL_PADDING);
        mPositiveView.setGravity(Gravity.CENTER);
        buttomLayout.addView(mNegativeView);
        buttomLayout.addView(createLine(new LayoutParams(getPx(LINE_HEIGHT_OR_WIDTH), LayoutParams.MATCH_PARENT)));
        buttomLayout.addView(mPositiveView);
        return buttomLayout;
    }

    /**
     * Whatever the parameter names say, the values go straight into setPadding(left, top, right,
     * bottom), so paddingButtom is the right padding and paddingRight is the bottom one. Text size
     * is applied in dip units.
     */
    private TextView createTextView(String title, int textColor, int textSize, LayoutParams layoutParams, int paddingLeft, int paddingTop, int paddingButtom, int paddingRight) {
        TextView textView = new TextView(mContext);
        textView.setText(title);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(paddingLeft, paddingTop, paddingButtom, paddingRight);
        return textView;
    }

    /**
     * Both getters return the views made in createButtomLayout. Every constructor runs init, so
     * neither is null once construction has finished.
     */
    public View getNegativeView() {
        return mNegativeView;
    }

    public View getPositiveView() {
        return mPositiveView;
    }

    private int getPx(float dip) {
        return UIUtils.dip2px(dip);
    }

}
