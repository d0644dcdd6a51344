/*
 * Shows a lesson or ebook in a WebView and moves its state and score between the page and local
 * sync storage. onCreate reads the start URL, page data and SyncItem from the intent or the saved
 * bundle. It then builds JsBridge, which loads the stored state document and report through
 * SynchroTask, and exposes it to page scripts as AndroidInterface before loading the URL. The page
 * reads its start page, page list, state and view type through the bridge, and reports back
 * through hideProgress, setStateForAndroid, setScoreForAndroid and setEventDataForAndroid. When
 * the activity is destroyed after an enabled item has loaded, it asks the page for its state and
 * score, and a sync runs once both have arrived.
 */
package pl.garrevo.sajer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sejer.biblioexos.R;

import java.util.ArrayList;

import app.error.LoggedException;
import app.util.AndroidUtils;
import app.util.AppLog;
import app.util.HttpHelper;
import lib.mobile.core.web.FullscreenChromeClient;
import app.permission.AudioPermissions;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.assignment.CrossModelParser;
import pl.garrevo.sajer.data.CourseResourceRef;
import pl.garrevo.sajer.data.SessionUser;
import pl.garrevo.sajer.entity.RedirectInfo;
import pl.garrevo.sajer.model.ContentType;
import pl.garrevo.sajer.model.Report;
import pl.garrevo.sajer.model.ReportPage;
import pl.garrevo.sajer.model.StateDocument;
import pl.garrevo.sajer.model.SyncItem;
import pl.garrevo.sajer.sync.ServerCheck;
import pl.garrevo.sajer.sync.ServerPusher;
import pl.garrevo.sajer.sync.SyncManager;
import pl.garrevo.sajer.sync.SynchroTask;
import pl.garrevo.sajer.sync.UserSession;
import pl.garrevo.sajer.webview.WebViewConfigurator;

public class Screen5Web extends AppCompatActivity {

    private WebView webView;
    private String startUrl, startPage;
    private String pages;
    private ProgressBar progressBar;
    private FullscreenChromeClient chromeClient;
    /**
     * Item being viewed. restoreState must fill it before JsBridge and setupResourcesPanel run.
     * isEnabled() chooses edit mode, where state and score are saved, over preview.
     */
    private SyncItem synchroItem;
    /**
     * Set false by loadPage and true only when the page calls hideProgress; onDestroy asks for
     * state and score only when it is true.
     */
    private boolean pageLoaded;
    private JsBridge jsBridge;
    /**
     * Handed to the page through getViewType; onCreate sets DEFAULT and no shown code changes it
     * afterwards.
     */
    private ViewType viewType;
    private ResourcesPanel resourcesPanel;
    /**
     * Time at which loadPage started, used by hideProgress to log the rendering time.
     */
    private long loadStartMillis;
    private String lessonId;

    /**
     * The string values are what getViewType returns to page scripts.
     */
    private enum ViewType {
        DEFAULT("default"),
        BOOK("book"),
        BOOKCOVER("bookcover");

        private String value;

        ViewType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Runs on every onStart and asks for RECORD_AUDIO only when it is not yet granted; if the
     * check throws, the error is logged instead of crashing the screen.
     */
    private void checkAudioPermission() {
        try {
            boolean recordAudioGranted = AudioPermissions.hasRecordAudioPermission(this);
            AppLog.debug("MLIBRO", "WebView: PERMISSION: RECORD_AUDIO permission is granted: " + recordAudioGranted);
            if (!recordAudioGranted) {
                AudioPermissions.requestRecordAudioPermission(this);
            }
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppConfig.init(this);
    }

    /**
     * Pushes a lesson to the server in the background, then opens the redirect URL that
     * SyncManager produces in an outside viewer.
     */
    private class CrossResourceTask extends AsyncTask<Void, Void, Boolean> {

        private String url;

        CrossResourceTask(String url) {
            this.url = url;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (HttpHelper.isOnline(Screen5Web.this, true)) {
                    UserSession.refreshSession(Screen5Web.this);
                    ServerPusher pusher = new ServerPusher(Screen5Web.this);
                    return pusher.pushLesson(url);
                }
            } catch (Exception e) {
                new LoggedException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (status) {
                RedirectInfo info = SyncManager.parseCrossResource(Screen5Web.this);
                if (info != null) {
                    AppLog.debug("MLIBRO", "webview_cross_resource_redirection_url: " + info.getUrl());
                    // ACTION_VIEW hands the URL to whichever installed app handles it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(info.getUrl()));
                    startActivity(browserIntent);
                }
            }
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        // AppConfig is initialised before super.onCreate, ahead of every other setup step.
        AppConfig.init(this);
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.screen5_web);
            // Must run before JsBridge and setupResourcesPanel are created, because both read
            // synchroItem.
            restoreState(savedInstanceState);
            // setupResourcesPanel reads this, so it has to be set first.
            viewType = ViewType.DEFAULT;
            progressBar = (ProgressBar) findViewById(R.id.webprogress);
            webView = (WebView) findViewById(R.id.webkit);
            chromeClient = new FullscreenChromeClient(this);
            jsBridge = new JsBridge();
            webView.setWebChromeClient(chromeClient);
            // Page scripts see the bridge as the global object AndroidInterface, and only methods
            // annotated with @JavascriptInterface can be called from them.
            webView.addJavascriptInterface(jsBridge, "AndroidInterface");
            // Passing true also removes disk cache files, so each opening fetches the content
            // again.
            webView.clearCache(true);
            WebViewConfigurator.configure(this, webView, WebViewConfigurator.WebConfigMode.WEBCONF_DEFAULT);
            setupToolbar();
            setupResourcesPanel();
            loadPage(startUrl);
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    /**
     * Only ebooks in the default view get a ResourcesPanel. Otherwise resourcesPanel stays null and
     * setPageIndex does nothing.
     */
    private void setupResourcesPanel() {
        if (synchroItem.getType().equals(ContentType.EBOOK) &&
                viewType.equals(ViewType.DEFAULT)) {
            String itemId = synchroItem.getId();
            resourcesPanel = new ResourcesPanel(this, itemId, webView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.screen5_web_view_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Preview items (isEnabled false) never save. For enabled items, the two requests go out
        // only after hideProgress has marked the page loaded, so nothing is asked of a page that
        // never reported finishing.
        super.onDestroy();
        if (synchroItem.isEnabled()) {
            if (pageLoaded) {
                requestState();
                requestScore();
            }
        } else {
            AppLog.debug("MLIBRO", "webview_synchro_not_save: preview mode");
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // freeMemory is called only on KitKat (API 19) and older.
        if (webView != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            webView.freeMemory();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items return false after acting; any other item goes to the superclass.
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home: {
                onBackPressed();
                return false;
            }

            case R.id.reset_zoom: {
                zoomOutToFit();
                return false;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Waits one second after the page reports it has loaded, then zooms out. The Handler posts to
     * the thread that calls this, which is the UI thread when the call comes from hideProgress.
     */
    private void zoomOutToFitDelayed() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.info("MLIBRO", "webview_width_fixed: " + zoomOutToFit());
                }
            }, 1000);
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so values come from the launching intent; otherwise
        // they come from the keys that onSaveInstanceState wrote. lessonId is read only from the
        // intent and is not kept in the bundle.
        if (savedInstanceState == null) {
            startUrl = getIntent().getStringExtra("mlibro.key.lesson.start_url");
            startPage = getIntent().getStringExtra("mlibro.key.lesson.start_page");
            pages = getIntent().getStringExtra("mlibro.key.lesson.pages");
            synchroItem = (SyncItem) getIntent().getSerializableExtra(SyncItem.EXTRA_SYNCHRO_ITEM);
            lessonId = getIntent().getStringExtra("lessonId");
        } else {
            startUrl = savedInstanceState.getString("key.screen5.web.state.start_url");
            AppLog.debug("MLIBRO", "instance_state_restored: startUrl");
            startPage = savedInstanceState.getString("key.screen5.web.state.start_page");
            AppLog.debug("MLIBRO", "instance_state_restored: startPage");
            pages = savedInstanceState.getString("key.screen5.web.state.pages");
            AppLog.debug("MLIBRO", "instance_state_restored: pages");
            synchroItem = (SyncItem) savedInstanceState.getSerializable("key.screen5.web.state.synchro_item");
            AppLog.debug("MLIBRO", "instance_state_restored: synchroItem");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the four values that restoreState reads back on recreation; the SyncItem goes in
        // as a Serializable.
        super.onSaveInstanceState(outState);
        outState.putString("key.screen5.web.state.start_url", startUrl);
        outState.putString("key.screen5.web.state.start_page", startPage);
        outState.putString("key.screen5.web.state.pages", pages);
        outState.putSerializable("key.screen5.web.state.synchro_item", synchroItem);
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkAudioPermission();
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Shows the Up arrow, which onOptionsItemSelected sends to onBackPressed, and hides the
        // title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void loadPage(String url) {
        // Resets pageLoaded and starts the timer so that hideProgress can measure this load. The
        // progress bar stays visible until the page calls hideProgress.
        progressBar.setVisibility(View.VISIBLE);
        pageLoaded = false;
        loadStartMillis = System.currentTimeMillis();
        AppLog.debug("MLIBRO", "webview_host: localHttpServer");
        AppLog.debug("MLIBRO", "webview_url: " + url);
        webView.loadUrl(url);
    }

    private boolean zoomOutToFit() {
        // Calls zoomOut up to 15 times and stops at the first call that returns false. The result
        // is true only if at least one step zoomed out before stopping. For example, two successes
        // then a failure logs 2 and returns true, while an immediate failure logs 0 and returns
        // false. If all 15 calls succeed, the loop ends without logging and returns false.
        boolean zoomInvoked = false;
        int i;
        for (i = 0; i < 15; i++) {
            if (webView.zoomOut()) {
                continue;
            }
            if (i != 0) {
                zoomInvoked = true;
            }
            AppLog.info("MLIBRO", "webview_zoom_out_steps: " + i);
            break;
        }
        return zoomInvoked;
    }

    private class JsBridge {

        /**
         * Set by the state and score setters; finishSyncIfReady needs both to be true before it
         * syncs.
         */
        private boolean stateReady = false;
        private boolean scoreReady = false;
        private StateDocument stateData;
        private Report scoreData;
        private SynchroTask syncer;

        @JavascriptInterface
        public String getViewType() {
            AppLog.debug("MLIBRO", "webview_view_type: " + viewType.getValue());
            return viewType.getValue();
        }

        public JsBridge() {
            // Loads the stored state document and report for synchroItem. If this throws,
            // stateData, scoreData or syncer can stay null, and the setters and
            // getStateFromAndroid then log that there is no data.
            try {
                syncer = new SynchroTask(Screen5Web.this, synchroItem);
                stateData = syncer.fetchUploadedData();
                scoreData = syncer.fetchDownloadedData();
                String mode = synchroItem.isEnabled() ? "edit" : "preview";
                AppLog.debug("MLIBRO", "webview_mode: " + mode);
                if (stateData != null) {
                    AppLog.debug("MLIBRO", "webview_state_version: " + stateData.getVersion());
                }
                if (scoreData != null) {
                    AppLog.debug("MLIBRO", "webview_score_version: " + scoreData.getVersion());
                }
            } catch (Exception e) {
                new LoggedException(e);
            }
        }

        /**
         * Syncs only after both state and score have arrived. Both flags are cleared first, so a
         * further sync needs a fresh state and a fresh score. When online the data goes to the
         * server with progress; when offline it is stored locally; the synchro_end broadcast is
         * sent in both cases.
         */
        private void finishSyncIfReady() {
            if (stateReady && scoreReady) {
                stateReady = false;
                scoreReady = false;
                if (HttpHelper.isOnline(Screen5Web.this, false)) {
                    syncer.syncWithProgress();
                } else {
                    syncer.storeLocal();
                }
                Intent syncEndIntent = new Intent("synchro_end");
                AndroidUtils.sendBroadcast(Screen5Web.this, syncEndIntent);
            }
        }

        /**
         * Parses bracketed records such as "[1;a;10;0;3;1;40][2;b;5;1;2;0;20]". The outer brackets
         * are dropped, the text is split on "][", and each record is split on ";" into page, item,
         * score, errors, checks, mistakes and time. The -1 limit keeps trailing empty fields. A
         * record with fewer than seven fields throws, and setScoreForAndroid catches that.
         */
        private ArrayList<ReportPage> parseScorePages(String pagesData) {
            ArrayList<ReportPage> list = new ArrayList<ReportPage>();
            pagesData = pagesData.substring(1, pagesData.length() - 1);
            String[] records = pagesData.split("\\]\\[");
            for (String record : records) {
                String[] fields = record.split(";", -1);
                String page = fields[0];
                String item = fields[1];
                String score = fields[2];
                String errorsCount = fields[3];
                String checksCount = fields[4];
                String mistakeCount = fields[5];
                String time = fields[6];
                ReportPage reportPage = new ReportPage(page, item, score,
                        errorsCount, checksCount,
                        mistakeCount, time);
                list.add(reportPage);
            }
            return list;
        }

        @JavascriptInterface
        public void printError(String err) {
            AppLog.error("MLIBRO", "webview_javascript_err: " + err);
        }

        @JavascriptInterface
        public void printLog(String msg) {
            AppLog.debug("MLIBRO", "webview_javascript_log: " + msg);
        }

        @JavascriptInterface
        public void setScoreForAndroid(String score, String pages) {
            try {
                AppLog.debug("MLIBRO", "webview_score_out: " + score);
                AppLog.debug("MLIBRO", "webview_score_pages_out: " + pages);
                if (scoreData != null && score.length() >= 7) {
                    score = score.substring(1, score.length() - 1);
                    String[] fields = score.split("\\;", -1);
                    String points = fields[0];
                    String errorsCount = fields[1];
                    String checksCount = fields[2];
                    String mistakeCount = fields[3];
                    String time = fields[4];
                    if (!points.isEmpty()) {
                        scoreData.setScore(points);
                    }
                    if (!errorsCount.isEmpty()) {
                        scoreData.setErrorsCount(errorsCount);
                    }
                    if (!checksCount.isEmpty()) {
                        scoreData.setChecksCount(checksCount);
                    }
                    if (!mistakeCount.isEmpty()) {
                        scoreData.setMistakeCount(mistakeCount);
                    }
                    if (!time.isEmpty()) {
                        scoreData.setTime(time);
                    }
                    if (pages.length() > 0) {
                        scoreData.setPages(parseScorePages(pages));
                    }
                    // The report is saved before scoreReady is set, so the sync that may follow
                    // works on the updated values.
                    syncer.saveDownloaded(scoreData);
                    scoreReady = true;
                    finishSyncIfReady();
                } else {
                    AppLog.warn("MLIBRO", "webview_score_out: no score data");
                }
            } catch (Exception e) {
                new LoggedException(e);
            }
        }

        @JavascriptInterface
        public void setJsonScoreForAndroid(String data) {
            AppLog.warn("MLIBRO", "webview_json_score: " + data);
        }

        @JavascriptInterface
        public void setStateForAndroid(String state) {
            try {
                if (stateData != null && state.length() > 0) {
                    AppLog.debug("MLIBRO", "webview_state_out_length: " + state.length());
                    stateData.setState(state);
                    syncer.saveUploaded(stateData);
                    stateReady = true;
                    finishSyncIfReady();
                } else {
                    AppLog.warn("MLIBRO", "webview_state_out: no state data");
                }
            } catch (Exception e) {
                new LoggedException(e);
            }
        }

        @JavascriptInterface
        public String getContextMetadataFromAndroid() {
            try {
                SessionUser user = ServerCheck.fetchProfile(Screen5Web.this);
                if (user == null) {
                    user = new SessionUser();
                }
                String meta = String.format("{\"isSchoolStudent\": %s, \"isSchoolTeacher\": %s, \"ismLibro\": true}",
                        user.isSchoolStudent(), user.isSchoolTeacher());
                AppLog.debug("MLIBRO", "WebView context_metadata: " + meta);
                return meta;
            } catch (Exception e) {
                new LoggedException(e);
            }
            return null;
        }

        @JavascriptInterface
        public String getPageNumberFromAndroid() {
            AppLog.debug("MLIBRO", "webview_page_number: " + startPage);
            return startPage;
        }

        @JavascriptInterface
        public String getPagesFromAndroid() {
            AppLog.debug("MLIBRO", "webview_pages: " + pages);
            return pages;
        }

        @JavascriptInterface
        public String getStateFromAndroid() {
            try {
                if (stateData != null) {
                    String state = stateData.getState();
                    AppLog.debug("MLIBRO", "webview_state_in: " +
                            state.length());
                    return state;
                } else {
                    AppLog.warn("MLIBRO", "webview_state_in: no state data");
                }
            } catch (Exception e) {
                new LoggedException(e);
            }
            return null;
        }

        @JavascriptInterface
        public void hideProgress() {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        pageLoaded = true;
                        zoomOutToFitDelayed();
                        final long duration = System.currentTimeMillis() - loadStartMillis;
                        AppLog.debug("MLIBRO", "webview_rendering_time: " + duration);
                    }
                });
            } catch (Exception e) {
                new LoggedException(e);
            }
        }

        @JavascriptInterface
        public void setEventDataForAndroid(String type, String data) {
            AppLog.debug("MLIBRO", "webview_event_type: " + type + "; webview_event_data: " + data);
            if (type.equalsIgnoreCase("crossLesson")) {
                String lessonId = CrossModelParser.parseLessonId(data);
                if (lessonId != null) {
                    CourseResourceRef crossLessonRef = CrossModelParser.findLessonResource(Screen5Web.this,
                            lessonId);
                    Intent intent = new Intent(Screen5Web.this, Screen1Tabs.class);
                    intent.putExtra("cross-lesson-course-id",
                            crossLessonRef.getCourseId());
                    intent.putExtra("cross-lesson-resource-id",
                            crossLessonRef.getResourceId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // finish() leads to onDestroy, which asks the page for state and score if it
                    // had loaded.
                    finish();
                }
            } else if (type.equalsIgnoreCase("__CROSS_RESOURCE_EVENT__")) {
                String resourcePath = CrossModelParser.parseResourcePath(data);
                if (resourcePath != null) {
                    new CrossResourceTask(resourcePath).execute();
                }
            }
        }

        @JavascriptInterface
        public void setCurrentPageIndex(final String name) {
            AppLog.debug("MLIBRO", "webview_page_index: " + name);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setPageIndex(name);
                    } catch (Exception e) {
                        new LoggedException(e);
                    }
                }
            });
        }
    }

    private void setPageIndex(String name) {
        if (resourcesPanel != null) {
            resourcesPanel.showGroup(name);
        }
    }

    public void requestScore() {
        // Runs the page's getScoreFromJavaScript function by loading a javascript: URL; any result
        // reaches Android only through the bridge methods.
        try {
            webView.loadUrl("javascript:getScoreFromJavaScript();");
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    public void requestState() {
        try {
            webView.loadUrl("javascript:getStateFromJavaScript();");
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (chromeClient.isCustomViewShowing()) {
                chromeClient.onHideCustomView();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (webView != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            webView.freeMemory();
        }
    }
}
