/*
 * Shows one lesson's details and page statistics on two swipeable tabs, and drives its download,
 * install, update, uninstall and playback through LessonController. The lesson comes from the
 * intent or from saved state. onCreate builds from it the SyncItem that the controller and the
 * SynchroTask syncer share. initScreen wires the details tab and starts a background sync that
 * ends by either starting the lesson offline or redrawing its score and pages. initPageList wires
 * the page list. While the activity is resumed, a broadcast receiver follows sync and install
 * events for this lesson's id and redraws the progress area and buttons.
 */
package pl.garrevo.sajer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sejer.biblioexos.R;

import java.util.ArrayList;

import app.request.DownloadRequest;
import app.error.LoggedException;
import app.util.ImageLoader;
import app.util.AndroidUtils;
import app.util.AppLog;
import app.util.HttpHelper;
import app.util.Prefs;
import app.util.DateUtils;
import pl.garrevo.lib.ui.PercentageView;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.adapter.LessonDownloadTask;
import pl.garrevo.sajer.adapter.PageStatsAdapter;
import pl.garrevo.sajer.model.ContentType;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.model.Report;
import pl.garrevo.sajer.model.ReportPage;
import pl.garrevo.sajer.model.SyncItem;
import pl.garrevo.sajer.sync.LessonController;
import pl.garrevo.sajer.sync.ScoreSync;
import pl.garrevo.sajer.sync.SyncGuard;
import pl.garrevo.sajer.sync.SynchroTask;

public class Screen4Lesson extends AppCompatActivity {
	private ProgressBar progressBar;
	private LinearLayout progressLayout;
	private ViewPager viewPager;
	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;
	/**
	 * Created in onCreate from lessonItem and syncItem, and used by every button handler and by
	 * the download task started from the start button.
	 */
	public LessonController controller;
	/**
	 * Source of the stored Report for this lesson through fetchDownloadedData, read by the score,
	 * page-list and score-saving paths. It also runs syncAll.
	 */
	private SynchroTask syncer;
	private Lesson lessonItem;
	private SyncItem syncItem;
	/**
	 * Gates the offline synchro menu item. It is cleared when a full sync starts from the menu and
	 * set again by the all-data-finished broadcast; invalidateOptionsMenu makes
	 * onPrepareOptionsMenu read it.
	 */
	private boolean offlineSynchroEnabled=true;

	/**
	 * Runs syncAll off the main thread, and only when online. onPostExecute then runs on the main
	 * thread, so the view calls in it are allowed there. An exception in doInBackground is logged
	 * and null is still returned, so onPostExecute runs even after a failed sync.
	 */
	private class PrepareLessonTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				boolean online = HttpHelper.isOnline(Screen4Lesson.this, false);
				if (online){
					syncer.syncAll();
				}
			} catch (Exception e) {
				new LoggedException(e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// A downloaded lesson is handed straight to the controller to start offline.
				// Otherwise the score and page list are redrawn from whatever report the sync
				// stored.
				if (lessonItem.isDownloaded()) {
					controller.startLessonOffline();
				} else {
					refreshProgressInfo();
					refreshPageList();
				}
			} catch (Exception e) {
				new LoggedException(e);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppConfig.init(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppConfig.init(this);

		super.onCreate(savedInstanceState);

		try {
			// Read before any setup, but acted on only at the end, once the controller exists.
			boolean startLesson = getIntent().getBooleanExtra("play", false);

			setContentView(R.layout.common_view_pager_no_drawer);

			ToolbarHelper.setupToolbarWithTitleRes(this,R.string.my_content);
			setupPager();

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// Must run before the SyncItem, controller, syncer and receiver are built, since each
			// reads lessonItem. If neither source holds the lesson, lessonItem stays null, the
			// next line throws, and the catch only logs it.
			restoreLessonItem(savedInstanceState);

			syncItem = new SyncItem(lessonItem.getContentType(), lessonItem.getId());

			controller = new LessonController(this, lessonItem, syncItem);

			syncer = new SynchroTask(this, syncItem);

			// The receiver is built here but registered only in onResume, so it receives nothing
			// until the activity is resumed.
			receiver = createReceiver();

			intentFilter = createIntentFilter();

			// With play=true and page "3" on an extracted lesson, the player opens at page "3".
			// With play=true and no page, or an empty one, the lesson's start page opens. With
			// play=true on a lesson not yet extracted, only a toast appears.
			if (startLesson) {
				if (lessonItem.isExtracted()) {
					String pageId = getIntent().getStringExtra("page");
					if (pageId != null && pageId.length() > 0) {
						controller.launchPlayer(pageId);
					} else {
						controller.startLessonPage();
					}
				} else {
					showToast(getBaseContext().getString(R.string.lesson_must_be_downloaded_to_play));
				}

			}
		} catch (Exception e) {
			new LoggedException(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistered here and registered again in onResume, so broadcasts sent while paused are
		// never received. onResume shows the install state as it is then.
		AndroidUtils.unregisterReceiver(this, receiver);
	}

	@Override
	protected void onResume(){
		super.onResume();
		Log.d(Screen4Lesson.class.getName(), "On resume");
		AndroidUtils.registerReceiver(this, receiver, intentFilter);
		// null until the details page has run initScreen.
		if (progressLayout != null) updateInstallState();

		// Refresh progress after a delay
		final Handler handler = new Handler();
		// The Handler belongs to the main thread, since onResume runs there. One second after
		// resume it redraws the score from the stored report, and any error is only printed.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					refreshProgressInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);

		// Re-enables the start button that its click listener disabled when the download task
		// began. The button is null when the details views are not in the hierarchy.
		Button startButton=findViewById(R.id.lessonStartButton);
		if (startButton!=null)startButton.setEnabled(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saved under the key restoreLessonItem reads, so in-memory changes such as the selected
		// flag survive recreation instead of being reloaded from the intent.
		savedInstanceState.putSerializable("key.screen4.lesson.state", lessonItem);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		android.view.MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.common_synchro_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return false;
			case R.id.webconf_advanced:
				ToolbarHelper.openWebconf(this);
				return false;
			// The item is disabled and the menu redrawn before the full sync starts. The
			// all-data-finished branch of the receiver re-enables it.
			case R.id.offline_synchro:
				offlineSynchroEnabled=false;
				invalidateOptionsMenu();
				ToolbarHelper.syncAllData(this);
				return false;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem offlineSynchroItem=menu.findItem(R.id.offline_synchro);
		offlineSynchroItem.setEnabled(offlineSynchroEnabled);
		// A disabled icon is drawn at 85 of 255 alpha, about one third opacity.
		offlineSynchroItem.getIcon().setAlpha(offlineSynchroEnabled ? 255:85);
		return true;
	}

	private BroadcastReceiver createReceiver() {
		return new BroadcastReceiver() {
			// Captured when the receiver is created, so the receiver compares events against the
			// id the lesson had at that time.
			private String lessonId = lessonItem.getId();

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String action = intent.getAction();

					String notifyItemId = intent.getStringExtra("mlibro.key.notify.item.id");
					Button cancelButton = findViewById(R.id.lessonCancelButton);

					// The two sync-finished actions are matched first, for any item. Every other
					// action counts only when its notify item id equals this lesson's id.
					// synchro_end also saves the fetched report as the lesson's score through
					// requestLessonData.
					if (action.equals("synchro_end")) {
						refreshProgressInfo();
						refreshPageList();
						requestLessonData();
					} else if (action.equals("mlibro.action.synchro.all.data.finished")) {
						refreshProgressInfo();
						refreshPageList();
						offlineSynchroEnabled=true;
						invalidateOptionsMenu();
					} else if (notifyItemId.equals(lessonId)) {
						// show appropriate progress bar info etc.
						if (action.equals("mlibro.action.lesson.install.start")) {
							cancelButton.setVisibility(View.VISIBLE);
							showProgressMessage(getString(R.string.download_waiting));
							findViewById(R.id.lessonDownloadButton).setVisibility(View.GONE);
						} else if (action.equals("mlibro.action.download.progress")) {
							cancelButton.setVisibility(View.VISIBLE);
							findViewById(R.id.lessonDownloadButton).setVisibility(View.GONE);
							showProgressMessage(getString(R.string.downloading));
							progressBar.setProgress(intent.getIntExtra("progress", 0));
							// The indeterminate mode is changed only when the broadcast's flag
							// differs from the bar's current mode. A missing extra means
							// determinate.
							if (progressBar.isIndeterminate() != intent.getBooleanExtra("indeterminate", false)) {
								progressBar.setIndeterminate(intent.getBooleanExtra("indeterminate", false));
							}
						} else if (action.equals("mlibro.action.decompress.progress")) {
							showProgressMessage(getString(R.string.installing));
							progressBar.setProgress(intent.getIntExtra("progress", 0));
							if (progressBar.isIndeterminate()) {
								progressBar.setIndeterminate(false);
							}
						} else if (action.equals("mlibro.action.lesson.install.finished")) {
							// Clearing selected before updateButtons runs sends it to the
							// extracted or archive branch instead of the downloading one.
							lessonItem.selected = false;
							hideProgress();
							updateButtons();
						}
					}
				} catch (Exception e) {
					new LoggedException(e);
				}
			}
		};
	}

	private IntentFilter createIntentFilter() {
		// Registered with the receiver in onResume and unregistered in onPause.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("synchro_end");
		intentFilter.addAction("mlibro.action.decompress.started");
		intentFilter.addAction("mlibro.action.decompress.finished");
		intentFilter.addAction("mlibro.action.download.progress");
		intentFilter.addAction("mlibro.action.decompress.started");
		intentFilter.addAction("mlibro.action.decompress.finished");
		intentFilter.addAction("mlibro.action.decompress.progress");
		intentFilter.addAction("mlibro.action.lesson.install.start");
		intentFilter.addAction("mlibro.action.lesson.install.finished");
		intentFilter.addAction("mlibro.action.synchro.all.data.finished");
		return intentFilter;
	}

	/**
	 * The progress views are looked up first because updateButtons, showProgressMessage and the
	 * receiver all use progressLayout and progressBar. The background sync is skipped while the
	 * lesson is already downloading. updateInstallState comes last, so the buttons reflect the
	 * lesson's state after the header and score are filled.
	 */
	public void initScreen() {
		try {
			progressLayout = findViewById(R.id.lessonProgressLayout);
			progressBar = findViewById(R.id.lessonProgress);

			setupButtons();

			if (!lessonItem.isDownloading()) {
				new PrepareLessonTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			findViewById(R.id.pagesDetails).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Index 1 is the pages tab in LessonPagerAdapter.
					viewPager.setCurrentItem(1);
				}
			});

			loadCourseHeader();
			showLessonInfo();

			refreshProgressInfo();
			updateInstallState();
		} catch (Exception e) {
			new LoggedException(e);
		}

	}

	public void initPageList() {
		try {
			setupPageClickListener();
			refreshPageList();
		} catch (Exception e) {
			new LoggedException(e);
		}
	}

	/**
	 * Hides all five buttons, then picks a state in this order. A selected lesson, meaning a
	 * download in progress, shows only cancel and a downloading message. An extracted lesson shows
	 * start and uninstall, or, when an update is needed, a download button labelled as an update
	 * plus uninstall. Anything else shows install when the archive is complete and download when
	 * it is not.
	 */
	public void updateButtons() {
		Button startButton = (Button) findViewById(R.id.lessonStartButton);
		Button updateButton = (Button) findViewById(R.id.lessonUpdateButton);
		Button deleteButton = (Button) findViewById(R.id.lessonUninstallButton);
		Button downloadButton = (Button) findViewById(R.id.lessonDownloadButton);
		Button cancelButton = (Button) findViewById(R.id.lessonCancelButton);

		hideAllButtons();

		boolean isExtracted = lessonItem.isExtracted();

		// An extracted lesson that needs an update always leaves this block unselected. For
		// example, extracted, update needed and selected=true gives the update-labelled download
		// button and uninstall, not cancel.
		if (controller.isUpdateNeeded()) {
			if (isExtracted) {
				lessonItem.selected = false;
			}
		}

		if (lessonItem.selected) {
			downloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			showProgressMessage(getString(R.string.downloading));
		} else if (isExtracted) {
			progressLayout.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			if (!controller.isUpdateNeeded()) {
				updateButton.setVisibility(View.GONE);
				startButton.setVisibility(View.VISIBLE);
				startButton.setText(getStartLabel());
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				// The update is offered through the download button, whose handler calls
				// downloadLesson, the same call the update button makes. The update button itself
				// stays hidden.
				downloadButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				// The size text is parsed as an archive size in bytes. A non-numeric value throws
				// NumberFormatException. Zero or below gives a label without a size.
				int archiveSize=Integer.parseInt(lessonItem.getSizeText());
				// For example, size text "2048" gives the update label followed by
				// AndroidUtils.formatBytes(2048).
				if (archiveSize>0){
					String label=getString(R.string.update)+" "+AndroidUtils.formatBytes(Integer.parseInt(lessonItem.getSizeText()));
					downloadButton.setText(label);
				} else{
					downloadButton.setText(getString(R.string.update));
				}
			}
		} else {
			// A complete archive that is not yet extracted only needs installing, so the start
			// button is shown with the install label.
			if (lessonItem.isArchiveComplete()) {
				progressLayout.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				startButton.setVisibility(View.VISIBLE);
				startButton.setText(getString(R.string.install));
			} else {
				downloadButton.setVisibility(View.VISIBLE);
				// Parsed as in the update branch: non-numeric size text throws
				// NumberFormatException out of updateButtons, and zero or below drops the size
				// from the label.
				int archiveSize=Integer.parseInt(lessonItem.getSizeText());
				if (archiveSize>0){
					String label=getString(R.string.download)+" "+AndroidUtils.formatBytes(Integer.parseInt(lessonItem.getSizeText()));
					downloadButton.setText(label);
				} else{
					downloadButton.setText(getString(R.string.download));
				}
			}
		}
	}

	// Buttons
	private void hideAllButtons() {
		findViewById(R.id.lessonStartButton).setVisibility(View.GONE);
		findViewById(R.id.lessonUpdateButton).setVisibility(View.GONE);
		findViewById(R.id.lessonUninstallButton).setVisibility(View.GONE);
		findViewById(R.id.lessonDownloadButton).setVisibility(View.GONE);
		findViewById(R.id.lessonCancelButton).setVisibility(View.GONE);
	}

	/**
	 * After hiding the bar, updateInstallState shows it again if SyncGuard still has the lesson
	 * pending.
	 */
	private void hideProgress() {
		progressLayout.setVisibility(View.GONE);
		updateInstallState();
	}

	private void setupButtons() {
		final Button startButton=findViewById(R.id.lessonStartButton);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled until onResume enables it again, so repeated taps before then start no
				// further download tasks.
				startButton.setEnabled(false);
				new LessonDownloadTask(syncer,controller).execute();
			}
		});

		findViewById(R.id.lessonUpdateButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUpdateButtonClick(v);
			}
		});
		findViewById(R.id.lessonUninstallButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUninstallButtonClick(v);
			}
		});
		findViewById(R.id.lessonDownloadButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDownloadButtonClick(v);
			}
		});

	}

	public void onCancelButtonClick(View view) {
		try {
			controller.cancelDownload();
			// Redraws the buttons as soon as the cancel call returns, without waiting for a
			// broadcast.
			updateButtons();
		} catch (Exception e) {
			new LoggedException(e);
		}
	}

	/**
	 * Unlike the download handler, this does not call updateButtons. The buttons stay as they are
	 * until a broadcast or another redraw changes them.
	 */
	public void onUpdateButtonClick(View view) {
		try {
			controller.downloadLesson();
		} catch (Exception e) {
			new LoggedException(e);
		}
	}

	public void onUninstallButtonClick(View view) {
		try {
			controller.confirmUninstall();
			// Runs as soon as confirmUninstall returns, using the lesson's state at that moment.
			updateButtons();
		} catch (Exception e) {
			new LoggedException(e);
		}
	}

	public void onDownloadButtonClick(View view) {
		try {
			controller.downloadLesson();
			updateButtons();
		} catch (Exception e) {
			new LoggedException(e);
		}
	}

	/**
	 * An extracted lesson is synced on the calling thread before it starts. Otherwise the lesson
	 * is downloaded and the buttons redrawn, as in onDownloadButtonClick.
	 */
	public void onStartButtonClick(View view) {
		try {
			if (lessonItem.isExtracted()) {
				syncer.syncAll();
				controller.startLessonPage();
			} else {
				controller.downloadLesson();
				updateButtons();
			}
		} catch (Exception e) {
			new LoggedException(e);
		}
	}

	// Screen utils
	private void loadCourseHeader() {
		// Course header values come from preferences. The icon is requested only when a non-empty
		// name is stored; otherwise the image view keeps whatever it shows.
		String iconName = Prefs.getString(this, "course.icon");
		if (iconName != null && iconName.length() > 0) {
			ImageView iconView = ((ImageView) findViewById(R.id.courseIcon));
			DownloadRequest iconRequest = new DownloadRequest(iconName, AppConfig.getImageFile(iconName));
			ImageLoader.getInstance(this).load(iconRequest, iconView);
		}
		String courseTitle = Prefs.getString(this, "course.title");
		TextView titleView = ((TextView) findViewById(R.id.rowCourseName));
		titleView.setText(courseTitle);

		String courseValidity = Prefs.getString(this, "course.validity");
		TextView validityView = ((TextView) findViewById(R.id.rowCourseValidity));
		validityView.setText(courseValidity);

		String coursePublisher = Prefs.getString(this, "course.publisher");
		TextView publisherView = ((TextView) findViewById(R.id.rowCoursePublisher));
		publisherView.setText(coursePublisher);
	}

	private void showLessonInfo() {
		findViewById(R.id.lessonPerentageView).setVisibility(View.VISIBLE);
		// Fill lesson view
		String iconName = Prefs.getString(this, "course.icon");
		if (iconName != null && iconName.length() > 0) {
			ImageView iconView = ((ImageView) findViewById(R.id.courseIcon));
			DownloadRequest iconRequest = new DownloadRequest(iconName, AppConfig.getImageFile(iconName));
			ImageLoader.getInstance(this).load(iconRequest, iconView);
		}

		String titleLabel = lessonItem.getName();
		((TextView) findViewById(R.id.lessonTitle)).setText(titleLabel);

		String descriptionLabel = lessonItem.getDescription();
		TextView descriptionView = (TextView) findViewById(R.id.lessonDescription);
		// getDescription must not return null here. An empty description hides the view instead of
		// showing a blank line.
		if (!descriptionLabel.isEmpty()) {
			descriptionView.setText(descriptionLabel);
			descriptionView.setVisibility(View.VISIBLE);
		} else {
			descriptionView.setVisibility(View.GONE);
		}
	}

	private String getStartLabel() {
		// Any score above zero labels the button continue; zero or less labels it start.
		return getString((lessonItem.getScore() > 0 ? R.string.continuation : R.string.start));
	}

	private void setupPager() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new LessonPagerAdapter());
	}

	private void setupPageClickListener() {

		ListView pageList = (ListView) findViewById(R.id.pageList);
		// When the pages view is absent, no listener is set and rows cannot be tapped.
		if (pageList != null) {
			pageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The player opens at the row's getPreviousNumber id, and only for an
					// extracted lesson; taps on other lessons are ignored.
					ReportPage reportPage = (ReportPage) parent.getAdapter().getItem(position);
					String pageId = reportPage.getPreviousNumber();
					if (lessonItem.isExtracted()) {
						controller.launchPlayer(pageId);
					}
				}
			});
		}
	}

	/**
	 * Sets the message and makes the progress area visible, then hides every button except cancel.
	 * It therefore overrides whatever updateButtons last showed.
	 */
	private void showProgressMessage(String message) {
		Button cancelButton = (Button) findViewById(R.id.lessonCancelButton);
		if (progressLayout.getVisibility() == View.GONE) {
			((TextView) findViewById(R.id.progressDownloadBar)).setText(message);
			progressLayout.setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.progressDownloadBar)).setText(message);
		}
		hideAllButtons();
		cancelButton.setVisibility(View.VISIBLE);
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void updateInstallState() {
		// A lesson that SyncGuard reports as pending shows the waiting message instead of the
		// normal buttons.
		if (SyncGuard.isPending(lessonItem.getId())) {
			showProgressMessage(getString(R.string.download_waiting));
		} else {
			updateButtons();
		}
	}

	private void requestLessonData() {
		// The score is saved under the course id from preferences. LESSON content goes through
		// saveLessonScore, and every other content type through saveEbookScore.
		String courseId = Prefs.getString(this, "course.id");
		String lessonId = lessonItem.getId();
		ScoreSync scoreSync;
		Report lessonReport = syncer.fetchDownloadedData();
		scoreSync = new ScoreSync(this, courseId);
		if (lessonItem.getContentType() == ContentType.LESSON) {

			scoreSync.saveLessonScore(lessonId, lessonReport);
		} else {
			scoreSync.saveEbookScore(lessonId, lessonReport);
		}
	}

	private void refreshPageList() {
		ListView pageList = (ListView) findViewById(R.id.pageList);
		Report lessonReport = syncer.fetchDownloadedData();

		// A null report or an empty page list leaves any earlier adapter in place and only sets
		// the empty-state view.
		if (lessonReport != null) {
			ArrayList<ReportPage> items = lessonReport.getPages();
			if (!items.isEmpty()) {
				pageList.setAdapter(new PageStatsAdapter(this, R.layout.common_pages_item, items));
				return;
			}
		}
		pageList.setEmptyView(findViewById(R.id.pagesMessage));
	}

	private void refreshProgressInfo() {
		Report lessonReport = syncer.fetchDownloadedData();
		// Prefers the stored report. Without one, the score and counts come from lessonItem and
		// the time shows as zero.
		if (lessonReport != null) {
			((PercentageView) findViewById(R.id.lessonPerentageView)).setProgress(lessonReport.getScorePercent());
			((TextView) findViewById(R.id.lessonHints)).setText(lessonReport.getChecksCount());
			((TextView) findViewById(R.id.lessonErrors)).setText(lessonReport.getErrorsCount());
			((TextView) findViewById(R.id.lessonMistakes)).setText(lessonReport.getMistakeCount());
			((TextView) findViewById(R.id.lessonTime)).setText(DateUtils.formatTime(lessonReport.getTime()));
		} else {
			((PercentageView) findViewById(R.id.lessonPerentageView)).setProgress(lessonItem.getScore());
			((TextView) findViewById(R.id.lessonHints)).setText(lessonItem.getChecksCount());
			((TextView) findViewById(R.id.lessonErrors)).setText(lessonItem.getErrorsCount());
			((TextView) findViewById(R.id.lessonMistakes)).setText(lessonItem.getMistakeCount());
			((TextView) findViewById(R.id.lessonTime)).setText(DateUtils.formatTime(0L));
		}
	}

	// save state instance
	private void restoreLessonItem(Bundle savedInstanceState) {
		// A null bundle means a fresh start, so the lesson comes from the intent extra. Otherwise
		// the copy saved in onSaveInstanceState is used.
		if (savedInstanceState == null) {
			lessonItem = (Lesson) getIntent().getSerializableExtra("mlibro.key.lesson.item");
		} else {
			lessonItem = (Lesson) savedInstanceState.getSerializable("key.screen4.lesson.state");
			AppLog.debug("MLIBRO", "instance_state_restored: lessonItem");
		}
	}

	// Pager adapter
	private class LessonPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
		/**
		 * Two fixed tabs: 0 is details and 1 is pages. Any other position returns the details
		 * fragment and an empty title.
		 */
		private int pageCount = 2;
		private LessonDetailsFragment detailsFragment;
		private LessonPagesFragment pagesFragment;

		public LessonPagerAdapter() {
			super(Screen4Lesson.this.getSupportFragmentManager());
			// Both fragments are created once with the adapter, and getItem returns these same
			// instances each time.
			detailsFragment = new LessonDetailsFragment();
			pagesFragment = new LessonPagesFragment();
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getString(R.string.details).toUpperCase();
				case 1:
					return getString(R.string.pages).toUpperCase();
				default:
					return "";
			}
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return detailsFragment;
				case 1:
					return pagesFragment;
				default:
					return detailsFragment;
			}
		}
	}

}
