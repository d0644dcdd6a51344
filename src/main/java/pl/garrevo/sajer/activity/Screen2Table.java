/*
 * Shows the table of contents of one course and keeps it in step with install and sync broadcasts.
 * onCreate may first open Screen4Lesson for a cross-lesson intent. It then restores the Course,
 * copies its details into Prefs and builds the receiver and filter. ChapterLoader parses the table
 * on a worker thread, then on the UI thread builds the resource tree into chapters, merges the
 * Report data of two resource queries into its lessons, and hands a flattened list to
 * LessonListAdapter. Both onCreate and onResume start ChapterLoader. The install dialog reads
 * chapters, so a load must have finished first.
 */
package pl.garrevo.sajer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sejer.biblioexos.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.error.LoggedException;
import app.util.AndroidUtils;
import app.util.AppLog;
import app.util.Prefs;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.adapter.LessonListAdapter;
import pl.garrevo.sajer.adapter.LessonSelectAdapter;
import pl.garrevo.sajer.adapter.PlaceholderAdapter;
import pl.garrevo.sajer.data.CourseContent;
import pl.garrevo.sajer.model.BookNode;
import pl.garrevo.sajer.model.Container;
import pl.garrevo.sajer.model.Course;
import pl.garrevo.sajer.model.CourseEntry;
import pl.garrevo.sajer.model.EbookEntry;
import pl.garrevo.sajer.model.ItemList;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.model.LessonNode;
import pl.garrevo.sajer.model.Lockable;
import pl.garrevo.sajer.model.ModuleNode;
import pl.garrevo.sajer.model.Node;
import pl.garrevo.sajer.model.Report;
import pl.garrevo.sajer.model.TreeItem;
import pl.garrevo.sajer.query.CourseLessonQuery;
import pl.garrevo.sajer.query.CourseResourceQuery;
import pl.garrevo.sajer.net.ResourceRequest;
import pl.garrevo.sajer.request.CourseFileStore;
import pl.garrevo.sajer.sync.CourseInstaller;
import pl.garrevo.sajer.sync.ResourceTreeBuilder;
import pl.garrevo.sajer.sync.SyncManager;

/**
 * Ekran wyswietlajacy spis tresci kursu.
 */
public class Screen2Table extends BaseActivity {

  /** The chapters. */
  private ArrayList<Lockable> chapters;

  /** Adapter spisu tresci. */
  public LessonListAdapter tocAdapter;

  /**
   * Namiar rejestracji sluchacza.
   */
  private BroadcastReceiver refreshReceiver;
  /**
   * Course whose table is shown. restoreCourse sets it before anything else reads it, and
   * onSaveInstanceState saves it. Its course id keys the table parse and both resource queries.
   */
  private Course courseItem;

  public PlaceholderAdapter progressAdapter;

  /**
   * Filter registration listener.
   */
  private IntentFilter refreshFilter;

  /**
   * Splaszczona lista zasobow.
   */
  public ArrayList<Lockable> flatList = new ArrayList<>();

  /*
   * Callbacks
   */

  /**
   * Wywolywane przy zmianie konfiguracji.
   *
   * @param newConfig nowa konfiguracja
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    AppConfig.init(this);
  }

  // Wczytuje spis tresci w tle
  private static class ChapterLoader extends AsyncTask<Void, Void, CourseContent> {
    /**
     * Weak reference, so a pending load does not keep a finished activity in memory; each step
     * below fetches the activity again.
     */
    private WeakReference<Screen2Table> tableRef;

    ChapterLoader(Screen2Table table) {
      tableRef = new WeakReference<>(table);
    }

    // Potentially long-lasting operation
    @Override
    protected CourseContent doInBackground(Void... params) {
      // Runs on a worker thread and reads courseItem through the weak reference. courseItem must
      // already be restored; an activity collected meanwhile gives null, which onPostExecute logs.
      Screen2Table table = tableRef.get();
      return table == null ? null : SyncManager.parseTable(table, table.courseItem.getCourseId());
    }

    @Override
    protected void onPostExecute(CourseContent result) {
      // Runs on the UI thread. Any exception in these steps is wrapped in LoggedException, and the
      // loading panel is then left as it was.
      try {
        // chapters is replaced wholesale on every load. applyInfoToGroups then changes its lesson
        // objects in place, before they are flattened.
        tableRef.get().chapters = new ResourceTreeBuilder().buildResourceTree(result);
        tableRef.get().applyInfoToGroups(tableRef.get().chapters);

        CourseEntry tree = (CourseEntry) tableRef.get().chapters.get(0);


        RecyclerView tocRecyclerView = (RecyclerView) tableRef.get().findViewById(R.id.toc);
        tocRecyclerView.setLayoutManager(new LinearLayoutManager(tableRef.get()));

        // buildFlatList stores its result in flatList and, when an adapter from an earlier load
        // exists, also pushes it there; the new adapter gets the same list.
        tableRef.get().tocAdapter = new LessonListAdapter(tableRef.get(), tableRef.get().buildFlatList());
        tableRef.get().tocAdapter.setOnItemClickListener(new LessonListAdapter.OnItemClickListener() {
          @Override
          public void onItemClick(View view, int position) {
              // A click re-flattens chapters and, through buildFlatList, calls setItems and
              // notifyDataSetChanged on the adapter.
              tableRef.get().buildFlatList();
          }
        });

        tocRecyclerView.setAdapter(tableRef.get().tocAdapter);

        // hide progress bar
        View progressPanel = tableRef.get().findViewById(R.id.loadingPanel);
        // The panel is hidden only after the adapter is attached, so the spinner stays up for the
        // whole parse and merge.
        progressPanel.setVisibility(View.GONE);
      } catch (Exception e) {
        new LoggedException(e);
      }
    }
  }


  /**
   * Aktualizuje informacje o pobranych i otwartych zasobach.
   *
   * @param treeList drzewo zasobow
   */
  private void applyInfoToGroups(ArrayList<Lockable> treeList) {

    // Both queries run synchronously on the UI thread, because this is called from onPostExecute.
    // If either query yields no list, no report is applied to any lesson.
    Map<String, Report> downloadedMap = loadDownloadedResources();
    Map<String, Report> openedMap = loadOtherResources();
    if (downloadedMap == null || openedMap == null) return;

    for (Lockable item : treeList) {
      if (item instanceof TreeItem) {
        // The children of top-level TreeItems are updated, nested branches included. Top-level
        // lessons keep their current info.
        List<Lockable> subNodes = ((TreeItem) item).getItems();
        if (subNodes != null)
          copyResourceInfo(downloadedMap, openedMap, subNodes);
      }
    }
  }


  /**
   * Walks the list depth-first, recursing into TreeItem branches. An ebook lesson is looked up by
   * id in the downloaded map; any other LessonNode lesson is looked up in the opened map. For
   * example, an EbookEntry whose lesson id is "x" takes downloadedMap.get("x") and ignores
   * openedMap.
   */
  private void copyResourceInfo(Map<String, Report> downloadedMap, Map<String, Report> openedMap,
                                final List<Lockable> lst) {
    for (Lockable node : lst) {

      Report report = null;
      Lesson lesson;

      if (node instanceof TreeItem) {
        copyResourceInfo(downloadedMap, openedMap, ((TreeItem) node).getItems());
        continue;
      }

      // Zdefiniuj zestaw danych źródłowych; an EbookEntry is also a LessonNode, so it is tested
      // first
      if (node instanceof EbookEntry) {
        lesson = ((EbookEntry) node).getEbookLesson();
        report = downloadedMap.get(lesson.getId());
      } else if (node instanceof LessonNode) {
        lesson = ((LessonNode) node).getLesson();
        report = openedMap.get(lesson.getId());
      } else continue;// Pomijaj niezrozumiale obiekty

      if (report == null) continue; // no info for this resource

      // State, score, duration, last access and the three counters all come from the report;
      // fields already on the lesson are overwritten.
      lesson.setState(report.getState());
      lesson.setScoreText(report.getScore());
      lesson.setDuration(report.getDuration());
      lesson.setLastAccess(report.getLastAccess());
      lesson.setChecksCount(report.getChecksCount());
      lesson.setErrorsCount(report.getErrorsCount());
      lesson.setMistakeCount(report.getMistakeCount());
    }
  }

  /**
   * Keys each Report by its id. A null list gives a null map, which makes applyInfoToGroups return
   * early. With duplicate ids, the later report wins.
   */
  private Map<String, Report> toResourceMap(ItemList res) {
    if (res == null)
      return null;

    Map<String, Report> resourceMap = new HashMap<>();
    for (Report r : res.getItems()) {
      resourceMap.put(r.getId(), r);
    }
    return resourceMap;
  }

  /**
   * Tworzy sluchacz zdarzen wyswietlajacy zawartosc spisu tresci.
   *
   * @return odbiornik intencji
   */
  private BroadcastReceiver createRefreshReceiver() {

    // The install broadcasts only redraw the existing adapter, since the lesson objects it shows
    // are kept. The sync-finished broadcast rebuilds the whole tree through loadToc.
    return new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        try {
          String action = intent.getAction();

          if (action.equals("mlibro.action.lesson.install.start")
              || action.equals("mlibro.action.lesson.install.finished")) {
            tocAdapter.notifyDataSetChanged();
          } else if (action.equals("mlibro.action.synchro.all.data.finished")) {

            loadToc();
          }
        } catch (Exception e) {
          new LoggedException(e);
        }
      }
    };
  }

  /**
   * Filtr zdarzen instalacji lekcji i synchronizacji danych.
   *
   * @return filtr intencji
   */
  private IntentFilter createRefreshFilter() {

    IntentFilter filter = new IntentFilter();
    filter.addAction("mlibro.action.lesson.install.start");
    filter.addAction("mlibro.action.lesson.install.finished");
    filter.addAction("mlibro.action.synchro.all.data.finished");
    filter.addAction("mlibro.action.lesson.install.canceled");
    return filter;
  }


  /**
   * Wczytaj strukture materialu
   */
  private void loadToc() {

    (new ChapterLoader(this)).execute();
  }


  /**
   * Appends one branch to target in pre-order. Each leaf gets parent as its parent and parent's
   * level, and is added only if it is unlocked. A TreeItem adds its Node, unless that Node is
   * hidden, and then recurses with that Node as the parent. A hidden node drops its whole subtree,
   * locked or not.
   */
  private void collectItems(List<Lockable> lst, List<Lockable> target, Node parent) {
    for (int i = 0; i < lst.size(); i++) {

      // Elementy koncowe drzewa
      if (lst.get(i) instanceof Node
          || lst.get(i) instanceof LessonNode
          || lst.get(i) instanceof ModuleNode
          || lst.get(i) instanceof BookNode
          || lst.get(i) instanceof EbookEntry) {

        ((Container) lst.get(i)).setParent(parent);
        ((Container) lst.get(i)).setLevel(parent.getLevel());
        if (!lst.get(i).isLocked()) {
          target.add(lst.get(i));
          continue;
        }
        continue;
      }

      // Znalezione dziecko jest kontenerem. Rekurencyjnie:
      if (lst.get(i) instanceof TreeItem) {

        // Gałąź
        Node node = ((TreeItem) lst.get(i)).getNode();
        node.setParent(parent);
        node.setLevel(parent.getLevel());
        // Ukryty wezel pomijany jest razem z dziecmi
        if (!node.isHidden()) {
          target.add(node);
          collectItems(((TreeItem) lst.get(i)).getItems(), target, node);
        }
        continue;
      }
      // Types that are neither leaves nor TreeItems are logged and left out of the list.
      Log.e("Not supported ", lst.get(i).getClass().getName());
    }
  }

  /**
   * Needs chapters to be loaded and non-empty, since index 0 is always copied first. Top-level
   * Node and LessonNode entries are added without a lock check. For example, [course, lesson A,
   * TreeItem(node M, [B locked, C])] becomes [course, A, M, C].
   */
  public ArrayList<Lockable> buildFlatList() {

    ArrayList<Lockable> list = flatList = new ArrayList<>();

    // First is a course
    list.add(chapters.get(0));

    for (int i = 1; i < chapters.size(); i++) {

      if (chapters.get(i) instanceof Node || chapters.get(i) instanceof LessonNode) {
        list.add(chapters.get(i));
        continue;
      }

      if (chapters.get(i) instanceof TreeItem) {

        TreeItem t = (TreeItem) chapters.get(i);

        Node n = t.getNode();

        if (n != null) {
          list.add(n);
        } else {
          // A TreeItem without a node gets a placeholder Node, which is not added. It only gives
          // the children a parent and a level.
          n = new Node("");
        }

        collectItems(t.getItems(), list, n);
      }
    }

    if (tocAdapter != null) {
      tocAdapter.setItems(list);
      tocAdapter.notifyDataSetChanged();
    }

    return list;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

  }

  /**
   * Downloaded resources of this course, keyed by Report id; copyResourceInfo reads this map for
   * ebook lessons.
   */
  private Map<String, Report> loadDownloadedResources() {

    ResourceRequest resRequest = new ResourceRequest(this, new CourseResourceQuery(courseItem.getCourseId()));

    ItemList downloaded = (ItemList) resRequest.fetch(false);
    return toResourceMap(downloaded);
  }

  /**
   * Lesson resources of this course, keyed by Report id; copyResourceInfo reads this map for every
   * LessonNode that is not an ebook.
   */
  private Map<String, Report> loadOtherResources() {

    ResourceRequest resRequest = new ResourceRequest(this, new CourseLessonQuery(courseItem.getCourseId()));

    ItemList other = (ItemList) resRequest.fetch(false);
    return toResourceMap(other);
  }

  /*
   * State preservation
   */
  private void restoreCourse(Bundle inState) {

    // A null bundle means a fresh start, so the Course comes from the launching intent. Otherwise
    // it is the copy stored by onSaveInstanceState.
    if (inState == null) {
      Intent intent = this.getIntent();
      courseItem = (Course) intent.getSerializableExtra(Course.EXTRA_COURSE);
    } else {
      courseItem = (Course) inState.getSerializable("key.screen2.chapters.state");
      AppLog.debug("MLIBRO", "instance_state_restored: courseItem");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppConfig.init(this);
    super.onCreate(savedInstanceState);

    try {

    // Only when both extras are present and the record exists is Screen4Lesson started with
    // play=true. Setup here carries on, so this screen sits beneath the lesson.
    String course = getIntent().getStringExtra("cross-lesson-course-id");
    String resource = getIntent().getStringExtra("cross-lesson-resource-id");

    if (course != null && resource != null) {

      Lesson lesson = SyncManager.getTableRecord(this, course, resource);
      if (lesson != null) {

        // open lesson
        Intent intent = new Intent(this, Screen4Lesson.class);
        intent.putExtra("mlibro.key.lesson.item", lesson);
        intent.putExtra("play", true);
        startActivity(intent);
      }
    }

    setContentView(R.layout.screen2_chapters_new);

    ToolbarHelper.setupToolbarWithTitleRes(this, R.string.my_content);

    // Must come before the Prefs writes and loadToc, which both dereference courseItem.
    restoreCourse(savedInstanceState);

    // Progress bar for item loading, START
    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

    // Screen4File reads "course.icon" and "course.title" back from these keys for its header.
    Prefs.putString(Screen2Table.this, "course.id", courseItem.getCourseId());
    Prefs.putString(Screen2Table.this, "course.title", courseItem.getTitle());
    Prefs.putString(Screen2Table.this, "course.icon", courseItem.getCoverUrl());
    Prefs.putString(Screen2Table.this, "course.publisher", courseItem.getGroup());
    Prefs.putString(Screen2Table.this, "course.validity", courseItem.getValidityText());

    // Built once here; onResume registers the receiver and onPause unregisters it.
    refreshReceiver = createRefreshReceiver();
    refreshFilter = createRefreshFilter();

    CourseFileStore store = (new CourseFileStore(null, courseItem.getCourseId()));
    store.getDirectory().exists();

    // Start lengthy operation in a background thread. Performs load toc()
    loadToc();
  } catch (Exception e) {
    new LoggedException(e);
  }

  }



  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.screen2_course_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /** Collects the lessons and ebooks of the tree, collapsed chapters included. */
  private void collectLessons(List<Lockable> items, ArrayList<Lesson> lessons) {
    for (Lockable item : items) {
      if (item instanceof TreeItem) {
        collectLessons(((TreeItem) item).getItems(), lessons);
      } else if (item instanceof EbookEntry) {
        lessons.add(((EbookEntry) item).getEbookLesson());
      } else if (item instanceof LessonNode) {
        lessons.add(((LessonNode) item).getLesson());
      }
    }
  }

  /**
   * Lists the course's lessons and ebooks; Install and Uninstall hand the ticked ones to
   * CourseInstaller.
   */
  private void showCourseInstallDialog() {
    ArrayList<Lesson> lessons = new ArrayList<>();
    // Takes every lesson and ebook from chapters, locked or hidden included; chapters is set only
    // by ChapterLoader.
    collectLessons(chapters, lessons);
    final LessonSelectAdapter adapter = new LessonSelectAdapter(this, R.layout.screen2_lesson_select_item, lessons);
    DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The installer is built at click time, so it gets the lessons ticked at that moment. The
        // positive button installs them and the negative button uninstalls them.
        CourseInstaller installer = new CourseInstaller(Screen2Table.this, adapter.getSelectedLessons(), courseItem.getCourseId());
        if (which == DialogInterface.BUTTON_POSITIVE) {
          installer.confirmInstall();
        } else {
          installer.confirmUninstall();
        }
      }
    };
    new AlertDialog.Builder(this).setAdapter(adapter, null)
        .setPositiveButton(R.string.install, choice)
        .setNegativeButton(R.string.uninstall, choice).show();
  }

  /**
   * Obsluga przycisku powrotu w pasku akcji.
   *
   * @param item obiekt menu
   * @return zwracana wartosc
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return false;
      case R.id.course_install:
        showCourseInstallDialog();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Przy zakonczeniu pracy lub przerwy wyrejestruj odbiorniki zdarzen.
   */
  @Override
  public void onPause() {
    super.onPause();

    AndroidUtils.unregisterReceiver(Screen2Table.this, refreshReceiver);
  }

  /**
   * Zarejestruj sluchaczy rozmaitych zdarzen.
   */
  @Override
  public void onResume() {
    super.onResume();

    // Broadcasts are received only between onResume and onPause. The table and its report data are
    // fetched again on every resume.
    AndroidUtils.registerReceiver(Screen2Table.this, refreshReceiver, refreshFilter);

    loadToc();
  }

  /**
   * Zapamietaj wlasciwosci stanu.
   *
   * @param outState zbior "bundle"
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The key must match the one restoreCourse reads.
    outState.putSerializable("key.screen2.chapters.state", courseItem);
  }
}
