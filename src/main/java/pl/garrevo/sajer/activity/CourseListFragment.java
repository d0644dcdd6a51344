package pl.garrevo.sajer.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.sejer.biblioexos.R;

import java.util.ArrayList;

import app.error.LoggedException;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.adapter.SectionAdapter;
import pl.garrevo.sajer.data.CollectionList;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.model.ItemHolder;
import pl.garrevo.sajer.sync.SyncManager;

/**
 * Fragment listing courses.
 */
public class CourseListFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The progress view serves as the empty view while loading. It is replaced by the
            // message view when no courses come back.
            getListView().setEmptyView(getView().findViewById(R.id.courseProgress));

            loadCourses();
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppConfig.init(getActivity());
        return inflater.inflate(R.layout.screen1_courses, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            // Rows are sections (ItemHolder); SectionAdapter's inner list opens a tapped course, a
            // tap on the section row itself opens its first course
            Course item = ((ItemHolder) l.getAdapter().getItem(position)).getItems().get(0);

            // Pass the course to the table screen
            Intent intent = new Intent(getActivity(), Screen2Table.class);
            // The course goes to Screen2Table as an extra under Course.EXTRA_COURSE. The receiving
            // side must read it with that key.
            intent.putExtra(Course.EXTRA_COURSE, item);

            startActivity(intent);
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded here as well as in onActivityCreated, so content changed while the
        // fragment was away shows up.
        loadCourses();
    }

    public void loadCourses() {
        CourseLoader loader = new CourseLoader();
        loader.execute();
    }

    private class CourseLoader extends AsyncTask<Void, Void, CollectionList> {

        /**
         * True when any collection has items. [] gives false.
         */
        private boolean hasCourses(ArrayList<ItemHolder> collections) {
            for (ItemHolder collection : collections) {
                if (!collection.getItems().isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * This makes the message visible and returns it for use as the list's empty view.
         */
        private View createEmptyView() {
            TextView view = getView().findViewById(R.id.textViewEmptyMessage);
            view.setVisibility(View.VISIBLE);
            return view;
        }

        @Override
        protected CollectionList doInBackground(Void... params) {
            try {
                return SyncManager.parseContent(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(CollectionList collections) {

            if (collections != null) {
                ArrayList<ItemHolder> dataList = collections.getCollections();
                if (hasCourses(dataList)) {
                    // The activity may already be gone; onResume loads again when it is back
                    if (getActivity() != null) {
                        // Get Items and transform to SectionAdapter
                        SectionAdapter adapter = new SectionAdapter(getActivity(),
                                R.layout.screen1_grid_item, dataList);
                        setListAdapter(adapter);
                    }

                    return;
                }
            }
            // A null result and a result without courses both end here. The progress is hidden and
            // the message is shown, unless the view is gone meanwhile.
            if (getView() == null) {
                return;
            }
            getView().findViewById(R.id.courseProgress).setVisibility(View.GONE);
            getListView().setEmptyView(createEmptyView());
        }
    }

}
