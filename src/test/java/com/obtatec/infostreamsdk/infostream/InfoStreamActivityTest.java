package com.obtatec.infostreamsdk.infostream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtatec.infostreamsdk.R;
import com.obtatec.infostreamsdk.adapter.StreamRecyclerAdapter;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.model.param.InfoStreamParam;
import com.obtatec.infostreamsdk.presenter.CommonViewHolder;
import com.obtatec.infostreamsdk.view.StreamRefreshRecyclerLayout;
import com.obtatec.infostreamsdk.view.RefreshRecyclerView;
import com.obtatec.infostreamsdk.widget.StreamTabIndicator;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfoStreamActivityTest {

    @Test
    public void showsServedChannelsAndNewsAndLoadsTheNextPage() throws Exception {
        localserver.LocalServer.start();
        InfoStream.init(RuntimeEnvironment.getApplication(), "YINGSHI", true, "ad-app-id");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoStreamActivity.class)
                .putExtra(InfoStreamActivity.INFO_STREAM_PARAM, new InfoStreamParam());
        InfoStreamActivity activity = Robolectric.buildActivity(InfoStreamActivity.class, intent).setup().get();
        final ViewGroup tabs = (ViewGroup) ((ViewGroup) ((StreamTabIndicator) activity.findViewById(R.id.streamIndicator))
                .getChildAt(0)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getChildCount() == 2;
            }
        });
        assertEquals("Entertainment", ((android.widget.TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Headlines", ((android.widget.TextView) tabs.getChildAt(1)).getText().toString());

        final RefreshRecyclerView list = find(activity.getWindow().getDecorView(), RefreshRecyclerView.class);
        final StreamRecyclerAdapter adapter = (StreamRecyclerAdapter) list.getAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getDatas().size() == 10;
            }
        });
        assertEquals("Film festival opens with a sold-out premiere", adapter.getDatas().get(0).getTitle());

        list.smoothScrollToPosition(adapter.getItemCount() - 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getDatas().size() == 15;
            }
        });
        assertEquals("Talent show crowns its youngest winner", adapter.getDatas().get(14).getTitle());
    }

    /** A two-image item (style 3) that comes with one image binds without an exception. */
    @Test
    public void bindsATwoImageItemWithOneImage() {
        InfoStream.init(RuntimeEnvironment.getApplication(), "YINGSHI", true, "ad-app-id");
        StreamRefreshRecyclerLayout layout = new StreamRefreshRecyclerLayout(RuntimeEnvironment.getApplication());
        NewsBean bean = new NewsBean();
        bean.setStyleType(3);
        bean.setImages(Collections.singletonList("http://infostream.vendor.example/img/1.jpg"));
        View item = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout.getItemLayoutId(bean, 0), null);
        layout.bindItemView(CommonViewHolder.get(item), bean, 0);
    }

    /** A click url whose events have client_at and show_time but no client_ip does not throw. */
    @Test
    public void reportsAClickWhoseEventsHaveNoClientIp() {
        InfoStream.init(RuntimeEnvironment.getApplication(), "YINGSHI", true, "ad-app-id");
        NewsBean bean = new NewsBean();
        bean.setOtherClick("http://infostream.vendor.example/click?events={\"client_at\":1000,\"show_time\":5}");
        InfoStream.doExposureClick(bean);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
