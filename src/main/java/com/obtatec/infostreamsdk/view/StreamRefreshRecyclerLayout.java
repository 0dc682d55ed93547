/*
 * Binds news stream rows into list items. It chooses a row layout from the bean's style type and
 * fills in the title, the label and source row, images, or video length and play count. Style 8
 * rows are groups: their parts arrive as a JSON array string, and each part is parsed into its own
 * bean, inflated with a part layout, bound and stacked inside the row. A header ad banner is also
 * bound; deleting it stores a close time per tab and logs an event, and tapping it logs a click
 * and hands the bean to the exposure manager. getItemLayoutId and bindItemView switch on the same
 * style values, so a new style must be added to both.
 */
package com.obtatec.infostreamsdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtatec.infostreamsdk.R;
import com.obtatec.infostreamsdk.gioneeads.GioneeAdsManager;
import com.obtatec.infostreamsdk.infostream.InfoStreamManager;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.netinterface.parser.NewsStreamParserUtils;
import com.obtatec.infostreamsdk.presenter.CommonViewHolder;
import com.obtatec.infostreamsdk.util.AndroidUtils;
import com.obtatec.infostreamsdk.util.InfoStreamSharedPre;
import com.obtatec.infostreamsdk.util.TimeUtils;
import com.obtatec.infostreamsdk.util.Tools;
import com.obtatec.infostreamsdk.util.log.LLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamRefreshRecyclerLayout extends TRefreshRecyclerLayout {
    private static final String TAG = "StreamRefreshRecyclerLayout";
    /**
     * A label that trims to this literal text is treated the same as an empty label and hidden.
     */
    private static final String NULL_STRING = "null";
    /**
     * These are zero-based positions in the image list: INDEX_ONE is element 0, INDEX_TWO is 1 and
     * INDEX_THREE is 2.
     */
    private static final int INDEX_ONE = 0;
    private static final int INDEX_TWO = 1;
    private static final int INDEX_THREE = 2;
    private static final int ZERO_VALUE = 0;
    private static final int HEAD_ADS_BANNER_LAYOUT = R.layout.head_ads_banner_layout;

    /**
     * One params object, full width and wrap-content height, is passed to every addView call for
     * group parts.
     */
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Kept for inflating group parts, converting dp margins to pixels and starting ad downloads.
     */
    private Context mContext;

    public StreamRefreshRecyclerLayout(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public int getItemLayoutId(NewsBean bean, int position) {
        int layoutId = R.layout.layout_stream_item_none_img_news;
        int styleType = bean.getStyleType();
        switch (styleType) {
            case 1:
            case 7:
                layoutId = R.layout.layout_stream_item_none_img_news;
                break;
            case 2:
                layoutId = R.layout.layout_stream_item_big_image_news;
                break;
            case 4:
                layoutId = R.layout.layout_stream_item_three_img_news;
                break;
            case 3:
                layoutId = R.layout.layout_stream_item_double_img_news;
                break;
            case 5:
                layoutId = R.layout.layout_stream_item_only_image_news;
                break;
            case 8:
                layoutId = R.layout.layout_stream_item_group_news;
                break;
            case 6:
                layoutId = R.layout.layout_stream_item_small_img_news;
                break;
            case 9:
                layoutId = R.layout.layout_video_stream_item_layout;
        }
        return layoutId;
    }

    @Override
    public void bindItemView(CommonViewHolder viewHolder, NewsBean bean, int position) {
        int styleType = bean.getStyleType();
        switch (styleType) {
            case 1:
            case 7:
                bindNoneImageItemView(viewHolder, bean);
                break;
            case 2:
            case 6:
                bindOneImageItemView(viewHolder, bean);
                break;
            case 4:
                bindThreeImageItemView(viewHolder, bean);
                break;
            case 3:
                bindDoubleImageItemView(viewHolder, bean);
                break;
            case 9:
                bindVideoItemView(viewHolder, bean);
                break;
            case 5:
                bindOnlyImageItemView(viewHolder, bean);
                break;
            case 8:
                bindGroupImageView(viewHolder, bean);
                break;
            default:
                break;
        }
        // group items handle clicks on each of their parts
        if (styleType != 8) {
            viewHolder.getConvertView().setOnClickListener(new OnClickItemListener(bean, viewHolder));
        }
    }

    /**
     * For parts inside a group, the image-heavy styles 2, 3, 4 and 9 all collapse to one
     * group-head layout. Style 8 is not listed, so it takes the no-image default, which matches
     * how bindGroupImagePartView binds it.
     */
    public int getGroupImagePartLayoutId(NewsBean bean) {
        int layoutId = R.layout.layout_stream_item_none_img_news;
        LLog.d(TAG, "group getGroupImagePartLayoutId style == " + bean.getStyleType());
        int styleType = bean.getStyleType();
        switch (styleType) {
            case 1:
            case 7:
                layoutId = R.layout.layout_stream_item_none_img_news;
                break;
            case 6:
                layoutId = R.layout.layout_stream_item_small_img_news;
                break;
            case 2:
            case 4:
            case 3:
            case 9:
                layoutId = R.layout.layout_stream_item_group_head_image_news;
                break;
            case 5:
                layoutId = R.layout.layout_stream_item_only_image_news;
                break;
            default:
                break;
        }
        return layoutId;
    }

    /**
     * Unlike a top-level group row, each part gets its own click listener, so a tap opens that
     * part's bean.
     */
    public void bindGroupImagePartView(CommonViewHolder viewHolder, NewsBean bean) {
        LLog.d(TAG, "group bindGroupImagePartView style == " + bean.getStyleType());
        int styleType = bean.getStyleType();
        switch (styleType) {
            case 1:
            case 7:
            case 8:
                bindNoneImageItemView(viewHolder, bean);
                break;
            case 2:
            case 4:
            case 3:
            case 9:
                bindGroupHeadView(viewHolder, bean);
                break;
            case 6:
                bindOneImageItemView(viewHolder, bean);
                break;
            case 5:
                bindOnlyImageItemView(viewHolder, bean);
                break;
            default:
                break;
        }
        viewHolder.getConvertView().setOnClickListener(new OnClickItemListener(bean, viewHolder));
    }

    /**
     * A recycled holder may still contain parts from an earlier bean, so the container is emptied
     * first; without this, parts would pile up on each rebind.
     */
    private void bindGroupImageView(CommonViewHolder holder, NewsBean bean) {
        bindTitleView(holder, bean);
        String parts = bean.getParts();
        LinearLayout containerView = holder.getView(R.id.group_img_container);
        int count = containerView.getChildCount();
        if (count > 0) {
            containerView.removeAllViews();
        }
        if (!TextUtils.isEmpty(parts)) {
            bindGroupImageParts(containerView, parts);
        }
    }

    /**
     * Each array element is read as a string and parsed again as an object, then turned into a
     * NewsBean. Parts are inflated with no parent, so their size comes from mLayoutParams when
     * they are added. A JSONException on any element ends the loop and keeps the parts already
     * added.
     */
    private void bindGroupImageParts(LinearLayout containerView, String parts) {
        try {
            JSONArray jsonArray = new JSONArray(parts);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                NewsBean newsBean = NewsStreamParserUtils.getInstance().parseNewsBeanData(jsonObject);
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(getGroupImagePartLayoutId
                        (newsBean), null);
                viewGroup.setPadding(0, 0, 0, 0);
                CommonViewHolder holder = CommonViewHolder.get(viewGroup);
                bindGroupImagePartView(holder, newsBean);
                // Only the final part hides its last-read view group, if its layout has one. For
                // example, with three parts only i == 2 hides it.
                if (i == jsonArray.length() - 1) {
                    View lineView = viewGroup.findViewById(R.id.layout_last_read_viewgroup);
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                }
                containerView.addView(viewGroup, mLayoutParams);
            }
        } catch (JSONException je) {
            je.printStackTrace();
            LLog.e(TAG, je.toString());
        }
    }

    /**
     * Marks the bean as the first item of its group and binds only the title and the first image.
     * The image URL is rewritten to request 337 by 131; only style 2 heads are resized from the
     * bean's own dimensions.
     */
    private void bindGroupHeadView(CommonViewHolder viewHolder, NewsBean bean) {
        bean.setGroupFirstItem(true);
        bindGroupHeadTitleView(viewHolder, bean);

        List<String> images = bean.getImages();
        if (images != null && !images.isEmpty()) {
            ImageView imageView = viewHolder.getView(R.id.news_img);
            if (isBigImageItemView(bean)) {
                adjustBigImageSize(imageView, bean);
            }
            viewHolder.setImageByUrl(imageView, bindImageSizeUrl(images.get(INDEX_ONE), 337, 131));
        }
    }

    /**
     * Everything from the first "width" onward is dropped and replaced. For example, "a.jpg"
     * becomes "a.jpg?width=337&height=131", "a.jpg?q=1" becomes "a.jpg?q=1&width=337&height=131",
     * and "a.jpg?width=100&height=50" splits to "a.jpg?" and becomes "a.jpg?width=337&height=131".
     */
    private String bindImageSizeUrl(String url, int width, int height) {
        String[] urlArrs = url.split("width");
        String separator = url.contains("width") ? "" : (url.contains("?") ? "&" : "?");
        return urlArrs[0] + separator + "width=" + width + "&height=" + height;
    }

    /**
     * Sets the text only; unlike bindTitleView, it does not apply getTitleColor.
     */
    private void bindGroupHeadTitleView(CommonViewHolder viewHolder, NewsBean bean) {
        TextView titleView = viewHolder.getView(R.id.news_title);
        titleView.setText(bean.getTitle());
    }

    /**
     * Image-only rows show the label, source and download row, but no title.
     */
    private void bindOnlyImageItemView(CommonViewHolder viewHolder, NewsBean bean) {
        bindAttributeGroup(viewHolder, bean);

        List<String> images = bean.getImages();
        if (images != null && !images.isEmpty()) {
            ImageView imageView = viewHolder.getView(R.id.news_img);
            viewHolder.setImageByUrl(imageView, images.get(INDEX_ONE));
        }
    }

    private void bindDoubleImageItemView(CommonViewHolder viewHolder, NewsBean bean) {
        bindTextView(viewHolder, bean);
        List<String> images = bean.getImages();
        if (images != null && !images.isEmpty()) {
            // With a single entry, the first image fills both slots.
            viewHolder.setImageByUrl(R.id.img_left, images.get(INDEX_ONE));
            viewHolder.setImageByUrl(R.id.img_right, images.get(images.size() > INDEX_TWO ? INDEX_TWO : INDEX_ONE));
        }
    }

    /**
     * The order matters: bindVideoTextView writes the play-count text first, then
     * bindPlayCountView decides whether that view or the attribute group is visible.
     */
    public void bindVideoItemView(CommonViewHolder viewHolder, NewsBean bean) {
        bindVideoThumbnail(viewHolder, bean);
        bindVideoTextView(viewHolder, bean);
        bindPlayTimesView(viewHolder, bean);
        bindPlayCountView(viewHolder, bean);
    }

    /**
     * A positive count shows the count view and hides the attribute group. Zero or a negative
     * count does the reverse and binds the label, source and download row instead.
     */
    private void bindPlayCountView(CommonViewHolder holder, NewsBean bean) {
        LinearLayout attrGroup = holder.getView(R.id.attribute_group);
        TextView playCountView = holder.getView(R.id.play_count);
        if (hasPlayCounts(bean)) {
            attrGroup.setVisibility(View.GONE);
            playCountView.setVisibility(View.VISIBLE);
            playCountView.setText(getPlayCounts(bean));
        } else {
            attrGroup.setVisibility(View.VISIBLE);
            playCountView.setVisibility(View.GONE);
            bindAttributeGroup(holder, bean);
        }
    }

    private boolean hasPlayCounts(NewsBean bean) {
        return bean.getPlayCounts() > 0;
    }

    private void bindVideoTextView(CommonViewHolder holder, NewsBean bean) {
        bindTitleView(holder, bean);
        holder.setText(R.id.play_count, getPlayCounts(bean));
    }

    /**
     * The count is passed as the argument to the video_play_count string resource, so the wording
     * comes from that resource.
     */
    private String getPlayCounts(NewsBean bean) {
        String count = String.valueOf(bean.getPlayCounts());
        return Tools.getFormatString(R.string.video_play_count, count);
    }

    private void bindPlayTimesView(CommonViewHolder holder, NewsBean bean) {
        TextView playTimeTV = holder.getView(R.id.play_time);
        // A length of zero or less hides the duration view so that no "0" duration is shown.
        if (getPlayTime(bean) <= 0) {
            playTimeTV.setVisibility(View.GONE);
        } else {
            playTimeTV.setVisibility(View.VISIBLE);
            playTimeTV.setText(formatPlayTimes(bean));
        }
    }

    private String formatPlayTimes(NewsBean bean) {
        int time = getPlayTime(bean);
        return TimeUtils.getFormatSecond(time);
    }

    /**
     * The long duration is narrowed with intValue, which keeps only the low 32 bits. Values beyond
     * the int range therefore change sign or wrap.
     */
    private int getPlayTime(NewsBean bean) {
        return Long.valueOf(bean.getPlayTimes()).intValue();
    }

    private void bindVideoThumbnail(CommonViewHolder holder, NewsBean bean) {
        List<String> images = bean.getImages();
        if (images != null && !images.isEmpty()) {
            holder.setImageByUrl(R.id.video_img, images.get(INDEX_ONE));
        }
    }

    private void bindOneImageItemView(CommonViewHolder viewHolder, NewsBean bean) {
        bindTextView(viewHolder, bean);

        List<String> images = bean.getImages();
        if (images != null && !images.isEmpty()) {
            ImageView imageView = viewHolder.getView(R.id.news_img);
            if (isBigImageItemView(bean)) {
                adjustBigImageSize(imageView, bean);
            }
            viewHolder.setImageByUrl(imageView, images.get(INDEX_ONE));
        }
    }

    /**
     * Only style 2 counts as a big image. Style 6 shares the same binder but keeps its layout's
     * fixed image height.
     */
    private boolean isBigImageItemView(NewsBean bean) {
        return bean.getStyleType() == 2;
    }

    /**
     * Keeps the image's aspect ratio from the bean's dimensions, using the width already in the
     * layout params. For example, a 400 high by 800 wide image with params.width 1000 gives scale
     * 0.5 and height 500. A zero height or width skips the resize, which also avoids dividing by
     * zero.
     */
    private void adjustBigImageSize(ImageView imageView, NewsBean bean) {
        int heightValue = bean.getHeight();
        int widthValue = bean.getWidth();
        if (heightValue != ZERO_VALUE && widthValue != ZERO_VALUE) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            double scale = (double) heightValue / (double) widthValue;
            double height = params.width * scale;
            params.height = (int) height;
            imageView.setLayoutParams(params);
        }
    }

    private void bindNoneImageItemView(CommonViewHolder viewHolder, NewsBean bean) {
        bindTextView(viewHolder, bean);
    }

    /**
     * Fewer than three images makes get throw. The catch then sets all three slots to the first
     * image. With two images, left and middle are set first and then overwritten with image 0.
     */
    private void bindThreeImageItemView(CommonViewHolder viewHolder, NewsBean bean) {
        bindTextView(viewHolder, bean);
        List<String> images = bean.getImages();
        if (images != null && !images.isEmpty()) {
            try {
                viewHolder.setImageByUrl(R.id.img_left, images.get(INDEX_ONE));
                viewHolder.setImageByUrl(R.id.img_middle, images.get(INDEX_TWO));
                viewHolder.setImageByUrl(R.id.img_right, images.get(INDEX_THREE));
            } catch (Exception e) {
                viewHolder.setImageByUrl(R.id.img_left, images.get(INDEX_ONE));
                viewHolder.setImageByUrl(R.id.img_middle, images.get(INDEX_ONE));
                viewHolder.setImageByUrl(R.id.img_right, images.get(INDEX_ONE));
            }
        }
    }

    private void bindTextView(CommonViewHolder viewHolder, NewsBean bean) {
        bindTitleView(viewHolder, bean);
        bindAttributeGroup(viewHolder, bean);
    }

    /**
     * Color comes from getTitleColor, which is applied on every bind so that a recycled view does
     * not keep an earlier row's color.
     */
    private void bindTitleView(CommonViewHolder viewHolder, NewsBean bean) {
        TextView titleView = viewHolder.getView(R.id.news_title);
        titleView.setText(bean.getTitle());
        titleView.setTextColor(getTitleColor(bean));
    }

    /**
     * Sets the label, then the source, then the download button. The button is shown only when the
     * layout has one and the bean is a download ad, and the attribute-group margins are chosen to
     * match whether it is shown.
     */
    private void bindAttributeGroup(CommonViewHolder viewHolder, NewsBean bean) {
        TextView newsLabel = viewHolder.getView(R.id.news_attribute);
        setNewsLabel(newsLabel, bean);

        viewHolder.setText(R.id.news_source, bean.getItemForm());

        TextView adsDownload = viewHolder.getView(R.id.ads_download);
        if (adsDownload != null && bean.isGioneeDownloadAds()) {
            bindNewsAttributeGroup(viewHolder, bean, true);
            adsDownload.setVisibility(View.VISIBLE);
            adsDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String adJson = bean.getAdmsGionee();
                    int adIndex = bean.getAdMsIndex();
                    GioneeAdsManager.getInstance().download(mContext, adJson, adIndex);
                }
            });
        } else {
            bindNewsAttributeGroup(viewHolder, bean, false);
            if (adsDownload != null) {
                adsDownload.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Top and bottom margins, in dp and converted to pixels, depend on the style and on the
     * download button. Style 2 uses 22/15 with the button and 10/12 without. Styles 3 and 4 use
     * 21/17 and 7/12. Other styles keep their current margins, but the params are still reapplied.
     * The cast requires the group's params to be RelativeLayout params.
     */
    private void bindNewsAttributeGroup(CommonViewHolder viewHolder, NewsBean bean, boolean isShowGioneeDownloadBtn) {
        RelativeLayout newsAttributeGroup = viewHolder.getView(R.id.news_attribute_group);
        if (newsAttributeGroup != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) newsAttributeGroup
                    .getLayoutParams();
            switch (bean.getStyleType()) {
                case 2:
                    layoutParams.setMargins(0, AndroidUtils.dip2px(mContext, isShowGioneeDownloadBtn ? 22 : 10), 0,
                            AndroidUtils.dip2px(mContext, isShowGioneeDownloadBtn ? 15 : 12));
                    break;
                case 4:
                case 3:
                    layoutParams.setMargins(0, AndroidUtils.dip2px(mContext, isShowGioneeDownloadBtn ? 21 : 7), 0,
                            AndroidUtils.dip2px(mContext, isShowGioneeDownloadBtn ? 17 : 12));
                    break;

            }
            newsAttributeGroup.setLayoutParams(layoutParams);
        }
    }

    /**
     * Ads always show the ads string, whatever the bean's own label is. Null, empty or "null"
     * labels hide the view, so the color and background are only set when the label is visible.
     */
    private void setNewsLabel(TextView textView, NewsBean bean) {
        String label = bean.getLabel();
        if (isAds(bean)) {
            label = Tools.getString(R.string.ads_label);
        }

        if (TextUtils.isEmpty(label) || label.trim().equals(NULL_STRING)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(label);
            setNewsLabelTextColor(textView, bean);
            setNewsLabelTextBackgroud(textView, bean);
        }
    }

    /**
     * Ads get their own background drawable; all other labels share the standard label background.
     */
    private void setNewsLabelTextBackgroud(TextView textView, NewsBean bean) {
        int background = R.drawable.stream_item_news_attribute_label_bg;
        if (isAds(bean)) {
            background = R.drawable.stream_item_news_attribute_ads_bg;
        }
        textView.setBackgroundResource(background);
    }

    private void setNewsLabelTextColor(TextView textView, NewsBean bean) {
        int textColor = Tools.getColor(R.color.news_label_text_color);
        if (isAds(bean)) {
            textColor = Tools.getColor(R.color.homepage_title_bar_bg);
        }
        textView.setTextColor(textColor);
    }

    /**
     * Only adType 1 counts as an ad. The label text, color and background all depend on this
     * check.
     */
    protected boolean isAds(NewsBean bean) {
        return bean.getAdType() == 1;
    }

    @Override
    public int getRecyclerHeadViewId() {
        return HEAD_ADS_BANNER_LAYOUT;
    }

    @Override
    public void bindRecyclerHeadView(CommonViewHolder viewHolder) {
        NewsBean bean = super.getHeadAdsData();
        List<String> images = bean.getImages();
        if (images != null && !images.isEmpty()) {
            viewHolder.setImageByUrl(R.id.head_ads_banner, images.get(INDEX_ONE));
            viewHolder.setOnClickListener(R.id.head_banner_group, new OnClickHeadAdsListener(bean));
            viewHolder.setOnClickListener(R.id.head_ads_banner_delete, new OnClickHeadAdsListener(bean));
        }
    }

    /**
     * One listener class serves both the banner and its delete button. onClick branches on the
     * view id, so any other id does nothing.
     */
    private class OnClickHeadAdsListener implements View.OnClickListener {
        private NewsBean mBean;

        private OnClickHeadAdsListener(NewsBean bean) {
            mBean = bean;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.head_ads_banner_delete) {
                deleteBanner();
            } else if (id == R.id.head_banner_group) {
                skipToTargetUrl();
            }
        }

        /**
         * The banner is removed even when the bean is null. Saving the close time and logging the
         * event both need the bean's tab id, so they happen only when the bean is non-null.
         */
        private void deleteBanner() {
            removeHeadBanner();
            if (mBean != null) {
                saveCloseTime();
                InfoStreamManager.getInstance().onStatisticsEvent("Ad_Close", mBean.getTabId());
            }
        }

        /**
         * A tap counts only when the bean has a non-empty URL. The click is logged with the tab id
         * before the bean is passed to the inherited exposure manager.
         */
        private void skipToTargetUrl() {
            if (mBean != null && !TextUtils.isEmpty(mBean.getUrl())) {
                InfoStreamManager.getInstance().onStatisticsEvent("Ad_Click", mBean.getTabId());
                mExposureManager.doExposureClickBanner(mBean);
            }
        }

        /**
         * The tab id itself is the preference key, so each tab keeps one close time, and a later
         * close overwrites the earlier one.
         */
        private void saveCloseTime() {
            String prefKey = mBean.getTabId();
            long nowTime = TimeUtils.fetchNowTime();
            InfoStreamSharedPre.saveLong(prefKey, nowTime);
        }
    }
}
