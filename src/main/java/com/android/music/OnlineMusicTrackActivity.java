package com.android.music;

import android.os.Bundle;
import android.widget.TextView;

import com.android.music.utils.CatalogItemContenAdapter;
import com.android.music.utils.ScrollAdapter;
import com.android.music.view.AutoRefreshListView;

/**
 * A catalogue entry's page, opened from the catalogue list with the entry's title and bill id
 * ("requestType"): lists the entry's songs through CatalogItemContenAdapter, page by page.
 */
public class OnlineMusicTrackActivity extends MusicBaseActivity {

    private AutoRefreshListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_music_track);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title)).setText(title);
        mListView = (AutoRefreshListView) findViewById(R.id.online_track_list);
        CatalogItemContenAdapter adapter = new CatalogItemContenAdapter(this,
                getIntent().getIntExtra("requestType", 0), new ScrollAdapter.RefreshListViewFoot() {
                    @Override
                    public void notifyChange() {
                        mListView.setListFootView();
                    }
                }, null, title);
        mListView.setAdapter(adapter);
        mListView.setOnGroupClickListener(adapter);
        adapter.setExpandableListView(mListView);
    }
}
