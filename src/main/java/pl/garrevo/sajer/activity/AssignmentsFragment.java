/*
 * Shows the user's assignments in a grid backed by AssignmentAdapter, loaded off the main thread
 * by AssignmentLoader through SyncManager.parseAssignments. A load runs when the activity is
 * created and on each pull-to-refresh. A tapped item is stored in the static assignment field
 * before Screen2Assignment starts, and getAssignment hands it out. A broadcast receiver, created
 * in onActivityCreated, registered in onResume and unregistered in onPause, redraws the grid when
 * one of the two lesson-install actions arrives.
 */
package pl.garrevo.sajer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sejer.biblioexos.R;

import java.util.ArrayList;

import app.error.LoggedException;
import app.util.AndroidUtils;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.adapter.AssignmentAdapter;
import pl.garrevo.sajer.data.AssignmentList;
import pl.garrevo.sajer.model.Assignment;
import pl.garrevo.sajer.sync.SyncManager;

/**
 * Fragment listing user assignments.
 */
public class AssignmentsFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private GridView gridView;
    private AssignmentAdapter adapter;
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    /**
     * Static, so the tapped item outlives this fragment and can be read through getAssignment; it
     * stays null until the first tap and then holds the last tapped item.
     */
    private static Assignment assignment;

    public static void setAssignment(Assignment assignment) {
        AssignmentsFragment.assignment = assignment;
    }

    /**
     * Redraws the existing rows; before the first load finishes the adapter is null and nothing
     * happens.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            refreshLayout = getView().findViewById(R.id.swiperefresh);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadAssignments();
                }
            });
            gridView = getView().findViewById(R.id.gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Stored before startActivity, so getAssignment already returns this item
                        // when the new screen starts.
                        AssignmentsFragment.setAssignment((Assignment) parent.getAdapter().getItem(position));
                        Intent intent = new Intent(getActivity(), Screen2Assignment.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        new LoggedException(e);
                    }
                }
            });

            // With no adapter, or one with zero items, the grid shows the emptyMessage view
            // instead.
            gridView.setEmptyView(getView().findViewById(R.id.emptyMessage));

            // First load; later loads come from the refresh listener set above.
            loadAssignments();
        } catch (Exception e) {
            new LoggedException(e);
        }

        // The receiver and filter are created outside the try, so they exist even if view setup
        // threw. onResume registers the receiver and onPause unregisters it.
        receiver = createReceiver();
        filter = createFilter();
    }

    private BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context c, Intent intent) {
                try {
                    final String action = intent.getAction();
                    // These are the same two actions createFilter adds; either one redraws the
                    // rows.
                    if (action.equals("mlibro.action.lesson.install.start") ||
                            action.equals("mlibro.action.lesson.install.finished")) {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    new LoggedException(e);
                }
            }
        };
    }

    private IntentFilter createFilter() {
        IntentFilter result = new IntentFilter();
        result.addAction("mlibro.action.lesson.install.start");
        result.addAction("mlibro.action.lesson.install.finished");
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // AppConfig.init runs before inflation, each time the view is created.
        AppConfig.init(getActivity());
        return inflater.inflate(R.layout.screen1_assignments, container, false);
    }

    public static Assignment getAssignment() {
        return assignment;
    }

    public void loadAssignments() {
        // A new task on every call, because an AsyncTask instance can execute only once; a refresh
        // during a running load starts a second, independent load.
        AssignmentLoader loader = new AssignmentLoader();
        loader.execute();
    }

    private class AssignmentLoader extends AsyncTask<Void, Void, AssignmentList> {

        @Override
        protected AssignmentList doInBackground(Void... params) {
            // Runs on a background thread; a null result leads to an empty grid in onPostExecute.
            return SyncManager.parseAssignments(getActivity());
        }

        @Override
        protected void onPostExecute(AssignmentList assignments) {
            // The fragment was left meanwhile: no context for the rows, and onActivityCreated loads again
            if (getActivity() == null) {
                return;
            }

            if (assignments != null) {
                Log.d("Async", "Get assignments");
                ArrayList<Assignment> assignmentsList = assignments.getAssignments();

                adapter = new AssignmentAdapter(getActivity(), R.layout.screen1_assignments_item, assignmentsList);
                // Each load replaces the adapter, so refreshAdapter and the receiver act on the
                // latest list.
                gridView.setAdapter(adapter);

            } else {
                // Clearing the adapter on a null result makes the grid fall back to its empty
                // view.
                gridView.setAdapter(null);
            }
            // Dismiss the pull-to-refresh indicator
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        AndroidUtils.unregisterReceiver(getActivity(), receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        AndroidUtils.registerReceiver(getActivity(), receiver, filter);
        refreshAdapter();
    }

}
