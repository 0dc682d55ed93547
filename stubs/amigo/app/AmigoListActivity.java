// Stand-in for the phone ROM's UI library (Amigo): an activity that shows a list (android:id/list).
package amigo.app;

import android.widget.ListAdapter;
import android.widget.ListView;

public class AmigoListActivity extends AmigoActivity {

    public ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }
}
