/*
 * A tab host whose tabs all display one shared SmoothView pane and differ only in the content type
 * that pane shows. Inflation adds an online tab, which is skipped in the offline build, and an
 * offline tab, each with a TextView indicator. A tab change maps the tab's tag to a ContentType
 * and passes it to the pane. SmoothView calls back through setCurrentTabFromContent, so paging and
 * tabs stay matched. Layout changes re-apply the current tab's content type to the pane.
 */
package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.view.SmoothView.ContentType;

public class TabHostLayout extends TabHost implements TabHost.OnTabChangeListener {
    private final static String TAG = "TabHostLayout"; 
    public final static String SENCES_TAB_TAG = "sences";
    public final static String OFFLINE_TAB_TAG = "offline";
    public final static String ONLINE_TAB_TAG = "online";
    private SmoothView mCustomizePane;
    private TabWidget mTabs;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    
    public TabHostLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);     
    }
    
    /**
     * Maps a tab tag to its {@link SmoothView.ContentType}; unknown tags map to Offline.
     */
    public ContentType getContentTypeForTabTag(String tabTag) {
       
        // tabTag must be non-null, since equals is called on it. For example, "sences" gives
        // Sences and "" gives Offline.
        return tabTag.equals(ONLINE_TAB_TAG)? ContentType.Online:
            tabTag.equals(OFFLINE_TAB_TAG)? ContentType.Offline:
                tabTag.equals(SENCES_TAB_TAG)? ContentType.Sences:
                    ContentType.Offline;
    }
        
    /**
     * Maps a {@link SmoothView.ContentType} to its tab tag; defaults to the offline tag.
     */
    public String getTabTagForContentType(ContentType contentType) {
        return contentType == ContentType.Online ? ONLINE_TAB_TAG:
            contentType == ContentType.Offline ? OFFLINE_TAB_TAG:
                contentType == ContentType.Sences ? SENCES_TAB_TAG:
                    OFFLINE_TAB_TAG;
    }

    /**
     * TabHost invokes this listener after the current tab changes. The tag is converted to a
     * ContentType and handed to the pane.
     */
    @Override
    public void onTabChanged(String tabId) {
        ContentType newContent = getContentTypeForTabTag(tabId);
        onTabChangedStart();
        onTabChangedEnd(newContent);
    }
    @Override
    public void setCurrentTab(int index) {
        // Re-selecting the current tab does nothing. Otherwise the old indicator is dimmed before
        // super changes mCurrentTab, and the indicator at the new mCurrentTab is then brightened.
        // mCurrentTab is -1 before any tab is selected, so there is no old indicator to dim on the
        // first call. Indicators must be TextViews, as created in onFinishInflate.
        if (index != mCurrentTab) {
        	if(mCurrentTab!=-1){
                       TextView oldTabView = (TextView)mTabs.getChildTabViewAt(mCurrentTab); 
                       oldTabView.setTextColor(0x90ffffff);//将旧的是TabView的font颜色变淡
        	}
                    super.setCurrentTab(index);
                    TextView tabView = (TextView)mTabs.getChildTabViewAt(mCurrentTab);                                        
	            tabView.setTextColor(0xffffffff);   //将选中的TabView的font颜色变成白色
        }
    }
    
    private void onTabChangedEnd(ContentType newContent) {
        Log.d(TAG, "onTabChangedEnd() ");
        
        // Change the main pane. 
        mCustomizePane.setContentType(newContent);
    }

    private void onTabChangedStart() {
    }

    public void setCurrentTabFromContent(ContentType contentType) {
        // Going through the tag means a content-driven change takes the same path as a tap: the
        // colour update in setCurrentTab, then the onTabChanged callback.
        setCurrentTabByTag(getTabTagForContentType(contentType));
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Setup the tab host layout so that it sets the content of the content container to the
        // main SmoothView pane
        setup();
        
        // setup() must run before any addTab call. The pane found here is kept for the tab-change,
        // layout and refresh code.
        final SmoothView customizePane = (SmoothView) findViewById(R.id.slide);
        mCustomizePane = customizePane;
        // mTabs must be assigned before the first addTab. Adding the first tab selects it through
        // the overridden setCurrentTab, which reads mTabs.
        mTabs = (TabWidget) findViewById(android.R.id.tabs);
        // Every tab shows the same SmoothView pane
        TabContentFactory factory = new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return customizePane;
            }
        };
        
       // New tab specs
        String[] strTab= mContext.getResources().getStringArray(R.array.main_tab);
        // The offline build reads a different title array. In both cases index 1 is read for the
        // offline tab, so the array needs at least two entries. The weight sum equals the array
        // length even when the online tab is skipped.
        if(MusicUtils.GN_OFFLINE_VERSION)
             strTab= mContext.getResources().getStringArray(R.array.gn_main_tab );
        mTabs.setWeightSum(strTab.length);
        if(!MusicUtils.GN_OFFLINE_VERSION ){

        CharSequence mSpec0 = strTab[0];
        TextView text0 = (TextView)mLayoutInflater.inflate(R.layout.tab_textview, mTabs, false);
        text0.setTag(ONLINE_TAB_TAG);
        text0.setText(mSpec0);      
        TabSpec spec0 = newTabSpec(ONLINE_TAB_TAG).setIndicator(text0).setContent(factory);
        addTab(spec0);
        }
        
        CharSequence mSpec1 = strTab[1];
        TextView text1 = (TextView)mLayoutInflater.inflate(R.layout.tab_textview, mTabs, false);
        text1.setText(mSpec1);
        text1.setTag(OFFLINE_TAB_TAG);
        TabSpec spec1 = newTabSpec(OFFLINE_TAB_TAG).setIndicator(text1).setContent(factory);
        addTab(spec1);
        
        // The listener is registered after the tabs are added, so selecting the first tab during
        // addTab does not reach onTabChanged.
        setOnTabChangedListener(this);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only when size or position changed is the pane pointed at the current tab's content
        // type. This keeps it in step with the tab selected during inflation.
        if (changed) {
            String tabTag = getCurrentTabTag();
            if (tabTag.equals(OFFLINE_TAB_TAG)) {
                mCustomizePane.setContentType(ContentType.Offline);
            } else if (tabTag.equals(ONLINE_TAB_TAG)) {
                mCustomizePane.setContentType(ContentType.Online);
            } else if (tabTag.equals(SENCES_TAB_TAG)) {
                mCustomizePane.setContentType(ContentType.Sences);
            }
        }
      
       
    }
    /**
     * 刷新每个页面的播放状态
     */
    public void updatepagePlayState(){
        // Every child of the pane is treated as a SlideView.Page and asked to refresh.
        int count =mCustomizePane.getChildCount() ;
        for(int i=0;i<count;i++){
            SlideView.Page p=(SlideView.Page)mCustomizePane.getPageAt(i);
             p.refreshState();
        }
    }

}
