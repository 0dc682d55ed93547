package com.obtatec.music.facade.infostream;

import static org.junit.Assert.assertEquals;

import com.obtatec.infostreamsdk.model.bean.NewsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page's news cards and the beans their exposure and click reports use. */
@RunWith(RobolectricTestRunner.class)
public class NewsAdapterTest {

    @Test
    public void newerNewsKeepsItsBeanAtTheSamePosition() {
        NewsAdapter adapter = new NewsAdapter(RuntimeEnvironment.getApplication());
        deliverLatest(adapter, "Older news");
        deliverLatest(adapter, "Newer news");

        assertEquals("Newer news", ((HeadlineNewsEntity) adapter.getItem(0)).getTitle());
        assertEquals("Newer news", adapter.requestedNewsList.get(0).getTitle());
    }

    private static void deliverLatest(NewsAdapter adapter, String title) {
        NewsBean bean = new NewsBean();
        bean.setTitle(title);
        adapter.onInfoStreamNewsRequest(Collections.singletonList(bean));
        List<HeadlineNewsEntity> entities = new ArrayList<HeadlineNewsEntity>();
        entities.add(HeadlineNewsEntityBean.newInstance(bean));
        adapter.onInfoStreamNewsRequested(entities);
    }
}
