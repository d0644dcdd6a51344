/*
 * Drives a horizontal RecyclerView that shows either the distinct page paths of one ebook, through
 * TocAdapter, or the lessons filed under one path, through ResourceAdapter. The constructor looks
 * the ebook up in LessonCatalog by uid and prepares the list; showGroup then hides the surrounding
 * resourceLayout, swaps in the matching adapter and shows the layout again only when that adapter
 * has items. Exceptions in either step are caught and passed to LoggedException, so a constructor
 * that failed before book was set leaves showGroup catching an exception and showing nothing.
 */
package pl.garrevo.sajer.activity;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sejer.biblioexos.R;

import java.util.ArrayList;

import app.error.LoggedException;
import pl.garrevo.lib.ui.LinearLayoutManagerAutoHeight;
import pl.garrevo.sajer.adapter.ResourceAdapter;
import pl.garrevo.sajer.adapter.TocAdapter;
import pl.garrevo.sajer.model.EbookLesson;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.model.PageRef;
import pl.garrevo.sajer.sync.LessonCatalog;

/**
 * Panel with a RecyclerView listing the page groups of a lesson
 * or the resources of one group.
 */
public class ResourcesPanel {
    private Activity activity;

    private LessonCatalog dataStore;
    private EbookLesson book;
    private WebView webView;
    private RecyclerView resourceList;

    /*
     *  Set current activity and webView
     */
    public ResourcesPanel(Activity activity, String uid, WebView webView) {
        try {
            this.activity = activity;
            this.dataStore = LessonCatalog.getInstance(activity);
            // Find the item by id so we have its list of pages
            this.book = dataStore.findEbook(uid);
            this.webView = webView;

            setupRecycler();
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    /**
     * Keeps page order; pages whose name has no lesson in the catalog are skipped, so the result
     * can be shorter than the pages under that path, or empty.
     */
    private ArrayList<Lesson> resourcesOf(String path) {
        ArrayList<Lesson> resources = new ArrayList<>();

        for (PageRef pageRef : book.getPages()) {
            if (pageRef.getPath().equals(path)) {
                Lesson lesson = dataStore.findLesson(pageRef.getName());
                if (lesson != null) {
                    resources.add(lesson);
                }
            }
        }
        return resources;
    }

    /*
     * Iterate over pages and collect their paths,
     * skipping duplicates
     */
    private ArrayList<String> getGroups() {
        // Keeps first-seen order; for example paths A, B, A, C give [A, B, C].
        ArrayList<String> tags = new ArrayList<>();
        for (PageRef pageRef : book.getPages()) {
            String tag = pageRef.getPath();
            if (tags.contains(tag) == false) {
                tags.add(tag);
            }
        }
        return tags;
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManagerAutoHeight(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // stackFromEnd makes the layout fill from the end edge of the horizontal list.
        layoutManager.setStackFromEnd(true);

        resourceList = activity.findViewById(R.id.resourceRecyclerView);
        resourceList.setHasFixedSize(true);
        resourceList.setLayoutManager(layoutManager);
    }

    /*
     * Hide the panel, then fill the list with the groups ("0")
     * or with the resources of the given path
     */
    public void showGroup(String path) {
        try {
            // Hidden first, so an empty result, a book without pages or an exception all leave the
            // panel hidden.
            activity.findViewById(R.id.resourceLayout).setVisibility(View.GONE);

            if (book.hasPages()) {

                // "0" requests the group overview; any other value is matched against page paths.
                if (path.equals("0")) {
                    ArrayList<String> groups = getGroups();
                    TocAdapter adapter = new TocAdapter(activity, groups, webView);
                    resourceList.setAdapter(adapter);

                    // The adapter is set even when empty, so old rows are cleared before returning
                    // with the panel hidden.
                    if (groups.isEmpty()) {
                        return;
                    }
                    activity.findViewById(R.id.resourceLayout).setVisibility(View.VISIBLE);
                } else {

                    ArrayList<Lesson> resources = resourcesOf(path);
                    ResourceAdapter adapter = new ResourceAdapter(activity, resources);
                    resourceList.setAdapter(adapter);

                    // As with groups, the empty adapter clears the previous rows and the panel
                    // stays hidden.
                    if (resources.isEmpty()) {
                        return;
                    }
                    activity.findViewById(R.id.resourceLayout).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            new LoggedException(e);
        }
    }
}
