package com.android.music.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.music.AppConfig;
import com.android.music.R;

/**
 * The app's skin: theme type 1 is the white background (business model or default background),
 * theme type 2 the colourful picture background. Every colour the screens use comes from here.
 */
public class SkinMgr {
    public static final int THEME_TYPE_WHITE = 1;
    public static final int THEME_TYPE_COLORFUL = 2;

    private static final SkinMgr sInstance = new SkinMgr();

    public static SkinMgr getInstance() {
        return sInstance;
    }

    public int getThemeType() {
        return AppConfig.getInstance().getIsWhiteBackground() ? THEME_TYPE_WHITE : THEME_TYPE_COLORFUL;
    }

    /** The theme chosen by the business-model switch alone, without the default white background. */
    public int getExactlyThemeType() {
        return AppConfig.getInstance().getIsBusinessModel() ? THEME_TYPE_WHITE : THEME_TYPE_COLORFUL;
    }

    /** The home page is white only in the business model. */
    public int getThemeTypeForHomePage() {
        return getExactlyThemeType();
    }

    public boolean getIsWhiteBackgound() {
        return getThemeType() == THEME_TYPE_WHITE;
    }

    private int pick(int white, int colorful) {
        return getIsWhiteBackgound() ? white : colorful;
    }

    public int getContentColorPrimaryOnBackgroud() {
        return pick(0xde000000, 0xffffffff);
    }

    /** The given colour on the white background, white text on the colourful one. */
    public int getContentColorPrimaryOnBackgroud(int whiteBgColor) {
        return pick(whiteBgColor, 0xffffffff);
    }

    public int getContentColorSecondaryOnBackgroud() {
        return pick(0x8a000000, 0xb3ffffff);
    }

    public int getContentColorThirdlyOnBackgroud() {
        return pick(0x61000000, 0x80ffffff);
    }

    public int getContentColorPrimaryOnBackgroud_WhiteBg() {
        return ColorConstant.PRIMARY_BLACK;
    }

    public int getContentColorFirstOnBackgroud_WhiteBg() {
        return 0xde000000;
    }

    public int getContentColorForSingerActivity() {
        return getContentColorPrimaryOnBackgroud();
    }

    public int getNoNetContentColorBelowAmigo() {
        return getContentColorThirdlyOnBackgroud();
    }

    public int getDialogMessageColorPrimary() {
        return 0x8a000000;
    }

    public int getDividerLineColorOnBackground() {
        return pick(0x20000000, 0x20ffffff);
    }

    public int getAccentColor() {
        return ColorConstant.TAB_SELECTED_TEXT_COLOR;
    }

    public int getViewPagerSelectedColor() {
        return pick(ColorConstant.TAB_SELECTED_TEXT_COLOR, 0xffffffff);
    }

    public int getAppbarColor() {
        return pick(0xffffffff, 0x00000000);
    }

    public int getAppbarColorForWebView() {
        return pick(0xffffffff, 0xff333333);
    }

    public int getContentColorPrimaryOnAppbar() {
        return pick(0xde000000, 0xffffffff);
    }

    public int getContentColorSecondaryOnAppbar() {
        return pick(0x8a000000, 0xb3ffffff);
    }

    public int getContentColorThirdlyOnAppbar() {
        return pick(0x61000000, 0x80ffffff);
    }

    public int getBusinessContentColorPrimaryOnAppbar() {
        return 0xde000000;
    }

    public int getBackgroudColor() {
        return 0xfff4f4f4;
    }

    /** The top and bottom colours of the colourful background's gradient. */
    public Pair<Integer, Integer> getColorfulModeBgColor() {
        return new Pair<Integer, Integer>(0xff3b2d5c, 0xff1b1b2f);
    }

    public int getStatusbarBackgroudColor() {
        return getAppbarColor();
    }

    public int getStatusbarBackgroudColorForHome() {
        return getThemeTypeForHomePage() == THEME_TYPE_WHITE ? 0xffffffff : 0x00000000;
    }

    public int getStatusbarBackgroudColorForWebView() {
        return getAppbarColorForWebView();
    }

    public int getLoadDataLayoutFontColorResID() {
        return getIsWhiteBackgound() ? R.color.home_page_content_font_color_thirdly : android.R.color.white;
    }

    public void changeIconColor(ImageView icon) {
        icon.setColorFilter(getContentColorPrimaryOnAppbar());
    }

    public void setAmigoButtonColorBg(Button button) {
        button.setBackgroundTintList(ColorStateList.valueOf(getAccentColor()));
    }

    public void setHomePageCardBackground(View card) {
        card.setBackgroundColor(getThemeTypeForHomePage() == THEME_TYPE_WHITE ? 0xffffffff : 0x1affffff);
    }

    public void setHomePageCardBottomBackground(View bottom) {
        bottom.setBackgroundColor(getThemeTypeForHomePage() == THEME_TYPE_WHITE ? 0xfffafafa : 0x0dffffff);
    }

    public void setHomePageCardTitleBgColor(View card, int titleId) {
        View title = card.findViewById(titleId);
        if (title != null) {
            setHomePageCardBackground(title);
        }
    }

    public void setTagGradientBgColor(GradientDrawable tag) {
        tag.setColor(getThemeTypeForHomePage() == THEME_TYPE_WHITE ? getAccentColor() : 0x33ffffff);
    }
}
