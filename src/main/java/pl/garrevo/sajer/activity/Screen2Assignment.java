/*
 * Shows one assignment in a pager with a details tab and a pages tab, and lets the student play
 * its lesson and send answers. onCreate takes the assignment from AssignmentsFragment on a first
 * start, or from the saved state, and builds the SyncItem, LessonController and SynchroTask that
 * every later step shares. The fragments call initScreen and initPageList once their views exist;
 * these fill the views and start PrepareAssignmentTask. The AsyncTask subclasses do network and
 * file work in the background and update views and toasts in onPostExecute, while the receiver,
 * registered between onResume and onPause, follows lesson download progress and score changes.
 */
package pl.garrevo.sajer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sejer.biblioexos.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;

import app.error.LoggedException;
import app.launch.DownloadStarter;
import app.request.DownloadRequest;
import app.util.AndroidUtils;
import app.util.DateUtils;
import app.util.HttpHelper;
import app.util.ImageLoader;
import pl.garrevo.lib.ui.PercentageView;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.adapter.PageStatsAdapter;
import pl.garrevo.sajer.assignment.AssignmentFiles;
import pl.garrevo.sajer.assignment.AssignmentSync;
import pl.garrevo.sajer.assignment.AssignmentText;
import pl.garrevo.sajer.data.Submission;
import pl.garrevo.sajer.data.SubmissionFile;
import pl.garrevo.sajer.model.Assignment;
import pl.garrevo.sajer.model.AssignmentStatus;
import pl.garrevo.sajer.model.ContentType;
import pl.garrevo.sajer.model.Lesson;
import pl.garrevo.sajer.model.Report;
import pl.garrevo.sajer.model.ReportPage;
import pl.garrevo.sajer.model.SyncItem;
import pl.garrevo.sajer.request.RequestFactory;
import pl.garrevo.sajer.sync.LessonController;
import pl.garrevo.sajer.sync.ServerPusher;
import pl.garrevo.sajer.sync.SyncManager;
import pl.garrevo.sajer.sync.SynchroTask;

/**
 * Assignment screen with two pager tabs, details and pages, like Screen4Lesson. It shows the
 * assignment AssignmentsFragment or a deep-link route stored before starting it. The lesson is
 * played under the assignment's SyncItem, so its state and score belong to the assignment. Status,
 * essay and file go to the server when online; status and essay are queued for the next
 * synchronization when offline.
 */
public class Screen2Assignment extends AppCompatActivity {
	/**
	 * Request code that matches the document picker's result in onActivityResult to this screen's
	 * file button.
	 */
	private static final int REQUEST_FILE = 1;

	private ViewPager viewPager;
	private ProgressBar progressBar;
	private LinearLayout progressLayout;
	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;
	/**
	 * Serialized into the saved state, so a recreated screen keeps any status changed during this
	 * session.
	 */
	private Assignment assignment;
	private Lesson lessonItem;
	/**
	 * The same object is given to controller and syncer; its enabled flag is recomputed whenever
	 * the status changes.
	 */
	private SyncItem syncItem;
	private LessonController controller;
	/**
	 * Reads the locally stored report for syncItem; the progress figures, the page list and the
	 * receiver all go through it.
	 */
	private SynchroTask syncer;

	/**
	 * Fetches the assignment details, state and score when online, then reads the stored details.
	 */
	private class PrepareAssignmentTask extends AsyncTask<Void, Void, Submission> {
		@Override
		protected Submission doInBackground(Void... params) {
			try {
				// Offline, only the stored details are read, so the screen still opens with the
				// last synchronized data.
				if (HttpHelper.isOnline(Screen2Assignment.this, false)) {
					// The push runs before syncAll, so changes queued while offline reach the
					// server before fresh data is fetched.
					new ServerPusher(Screen2Assignment.this).pushAssignment(assignment.getAssignmentId());
					syncer.syncAll();
				}
				return SyncManager.parseAssignmentDetails(Screen2Assignment.this, assignment.getAssignmentId());
			} catch (Exception e) {
				new LoggedException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Submission submission) {
			try {
				// A null result means the details could not be read: the essay and file fields
				// stay as they are, but the figures are still refreshed.
				if (submission != null) {
					((EditText) findViewById(R.id.assignmentEssay)).setText(submission.getText());
					// Only the first submitted file is shown.
					if (!submission.getFiles().isEmpty()) {
						((TextView) findViewById(R.id.assignmentFileName)).setText(submission.getFiles().get(0).getName());
					}
				}
				refreshProgressInfo();
				refreshPageList();
			} catch (Exception e) {
				new LoggedException(e);
			}
		}
	}

	/**
	 * Sends a status code. Offline it is queued for the next synchronization instead.
	 */
	private class StatusTask extends AsyncTask<AssignmentStatus, Void, Integer> {
		private String code;

		@Override
		protected Integer doInBackground(AssignmentStatus... params) {
			// The code is kept in a field so onPostExecute can apply it to the assignment once the
			// save succeeds.
			code = params[0].getCode();
			AssignmentSync assignmentSync = new AssignmentSync(Screen2Assignment.this, assignment.getAssignmentId());
			// Offline, the status is queued and counts as saved. Online, any reply other than 200
			// returns here, before anything is stored locally.
			if (!HttpHelper.isOnline(Screen2Assignment.this, false)) {
				assignmentSync.saveStatusLocal(code);
			} else if (assignmentSync.sendStatus(code) != HttpURLConnection.HTTP_OK) {
				return R.string.synchronization_problem;
			}
			// Written to the local assignment list in both saved cases.
			assignmentSync.saveAssignmentStatus(code);
			return R.string.assignment_saved;
		}

		@Override
		protected void onPostExecute(Integer message) {
			try {
				// Only a saved status changes the screen; a failure just shows its toast.
				if (message == R.string.assignment_saved) {
					assignment.setStatus(code);
					// Editability is recomputed from the new status before the buttons are
					// redrawn.
					syncItem.setEnabled(isEditable());
					((TextView) findViewById(R.id.assignmentState)).setText(assignment.getStatusLabel());
					updateButtons();
				}
				showToast(getString(message));
			} catch (Exception e) {
				new LoggedException(e);
			}
		}
	}

	/**
	 * Stores the essay and sends it. Offline it is queued for the next synchronization instead.
	 */
	private class TextTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			AssignmentText assignmentText = new AssignmentText(Screen2Assignment.this, assignment.getAssignmentId());
			// The essay is stored locally before any send, so it survives a failed send even when
			// the toast reports a problem.
			assignmentText.saveAssignmentText(params[0]);
			if (!HttpHelper.isOnline(Screen2Assignment.this, false)) {
				assignmentText.saveTextLocal(params[0]);
				return R.string.assignment_saved;
			}
			// Online, the result depends only on the server's status code; 200 counts as saved.
			return assignmentText.sendText(params[0]) == HttpURLConnection.HTTP_OK ? R.string.assignment_saved : R.string.synchronization_problem;
		}

		@Override
		protected void onPostExecute(Integer message) {
			showToast(getString(message));
		}
	}

	/**
	 * Uploads the picked file and attaches it, or with a null Uri removes the attached file. Both
	 * need the network.
	 */
	private class FileTask extends AsyncTask<Uri, Void, Integer> {
		private String fileName = "";

		@Override
		protected Integer doInBackground(Uri... params) {
			try {
				// Files are never queued: offline, the task stops before touching any local
				// record.
				if (!HttpHelper.isOnline(Screen2Assignment.this, false)) {
					return R.string.connection_problems;
				}
				AssignmentFiles files = new AssignmentFiles(Screen2Assignment.this, assignment.getAssignmentId());
				Uri fileUri = params[0];
				if (fileUri == null) {
					// A null Uri means removal; the local file list is cleared only after
					// pushFiles succeeds.
					if (!files.pushFiles()) {
						return R.string.synchronization_problem;
					}
					files.clearFiles();
				} else {
					// Two steps: uploadMedia returns the server's media id, or null on failure,
					// and uploadFile then attaches that media. The local record is written only
					// when both succeed.
					String mediaId = files.uploadMedia(fileUri);
					if (mediaId == null || !files.uploadFile(fileUri, mediaId)) {
						return R.string.synchronization_problem;
					}
					files.saveFileRecord(fileUri, mediaId);
					// The name shown is the last segment of the Uri path.
					fileName = new File(fileUri.getPath()).getName();
				}
				return R.string.assignment_saved;
			} catch (Exception e) {
				new LoggedException(e);
			}
			// Reached only when an exception was caught.
			return R.string.synchronization_problem;
		}

		@Override
		protected void onPostExecute(Integer message) {
			try {
				// fileName is still "" after a removal, so the name shown is cleared.
				if (message == R.string.assignment_saved) {
					((TextView) findViewById(R.id.assignmentFileName)).setText(fileName);
				}
				showToast(getString(message));
			} catch (Exception e) {
				new LoggedException(e);
			}
		}
	}

	/**
	 * Downloads the submission's listed file (its id is the server path) and opens it in a viewer.
	 */
	private class OpenFileTask extends AsyncTask<Void, Void, File> {
		@Override
		protected File doInBackground(Void... params) {
			// The stored details are read on this background thread; no details or no listed file
			// gives null.
			Submission submission = SyncManager.parseAssignmentDetails(Screen2Assignment.this, assignment.getAssignmentId());
			if (submission == null || submission.getFiles().isEmpty()) {
				return null;
			}
			SubmissionFile listed = submission.getFiles().get(0);
			// Saved in the cache directory under its listed name.
			File file = new File(getCacheDir(), listed.getName());
			DownloadRequest request = RequestFactory.create(Screen2Assignment.this, AppConfig.getServerUrl() + listed.getId(), file);
			// Only 200 from DownloadStarter counts as success; any other status leads to the
			// synchronization toast.
			return DownloadStarter.start(Screen2Assignment.this, request, true) == HttpURLConnection.HTTP_OK ? file : null;
		}

		@Override
		protected void onPostExecute(File file) {
			if (file == null) {
				showToast(getString(R.string.synchronization_problem));
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// FileProvider turns the private cache file into a content Uri that the viewer may
			// read, with the type guessed from the file name. The authority must match the app's
			// declared FileProvider, and the read grant flag lets the viewer open the Uri.
			intent.setDataAndType(FileProvider.getUriForFile(Screen2Assignment.this, "com.sejer.biblioexos.files", file), URLConnection.guessContentTypeFromName(file.getName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// AppConfig is initialised before super.onCreate restores any fragment.
		AppConfig.init(this);
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.common_view_pager_no_drawer);
			ToolbarHelper.setupToolbarWithTitleRes(this, R.string.my_assignments);

			if (savedInstanceState == null) {
				// On a first start the assignment comes from AssignmentsFragment, so it must be
				// set there before this screen is launched.
				assignment = AssignmentsFragment.getAssignment();
			} else {
				assignment = (Assignment) savedInstanceState.getSerializable("key.screen2.assignment.state");
			}
			lessonItem = assignment.getLesson();
			syncItem = new SyncItem(ContentType.ASSIGNMENT, assignment.getAssignmentId());
			// A submitted, returned or blocked assignment plays in preview mode, which saves nothing.
			syncItem.setEnabled(isEditable());
			controller = new LessonController(this, lessonItem, syncItem);
			syncer = new SynchroTask(this, syncItem);
			// Created here but registered only while the screen is resumed.
			receiver = createReceiver();
			intentFilter = createIntentFilter();

			viewPager = (ViewPager) findViewById(R.id.pager);
			viewPager.setAdapter(new AssignmentPagerAdapter());

			// The "play" extra of the deep links starts the lesson at once, at "page" when given.
			if (getIntent().getBooleanExtra("play", false)) {
				// play needs only the objects built above, not the fragment views.
				play(getIntent().getStringExtra("page"));
			}
		} catch (Exception e) {
			new LoggedException(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Broadcasts sent while the screen is paused are missed; onRestart makes up for the score
		// update.
		AndroidUtils.unregisterReceiver(this, receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidUtils.registerReceiver(this, receiver, intentFilter);
	}

	/**
	 * The player's "synchro_end" comes while this screen is stopped and unregistered, so its work
	 * is done on the way back.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Calls the receiver directly with a synthetic synchro_end, which reloads the report and
		// the figures shown.
		receiver.onReceive(this, new Intent("synchro_end"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate.
		outState.putSerializable("key.screen2.assignment.state", assignment);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data.getData() is the picked document's Uri; a cancelled pick has a different result
		// code and is ignored.
		if (requestCode == REQUEST_FILE && resultCode == RESULT_OK && data != null) {
			new FileTask().execute(data.getData());
		}
	}

	/**
	 * Called by AssignmentDetailsFragment once its view exists.
	 */
	public void initScreen() {
		try {
			// Order matters: the views are looked up before any refresh uses them, and the
			// background task starts last, refreshing the figures again when its data arrives.
			progressLayout = findViewById(R.id.lessonProgressLayout);
			progressBar = findViewById(R.id.lessonProgress);

			showAssignmentInfo();
			setupButtons();
			updateButtons();
			refreshProgressInfo();

			// The thread pool lets this run alongside other AsyncTasks, which otherwise share one
			// serial executor.
			new PrepareAssignmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			new LoggedException(e);
		}
	}

	/**
	 * Called by AssignmentPagesFragment once its view exists.
	 */
	public void initPageList() {
		try {
			((ListView) findViewById(R.id.pageList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row's getPreviousNumber value is passed to play as the page the player
					// opens.
					play(((ReportPage) parent.getAdapter().getItem(position)).getPreviousNumber());
				}
			});
			refreshPageList();
		} catch (Exception e) {
			new LoggedException(e);
		}
	}

	/**
	 * Only a new or ongoing assignment takes answers, and not after its due date when it is
	 * blocked then.
	 */
	private boolean isEditable() {
		// Example: an ongoing assignment past its due date stays editable when it is not blocked
		// after the due date, and becomes read-only when it is.
		return (assignment.isNotStarted() || assignment.isOngoing())
				&& !(assignment.isBlockedAfterDueDate() && assignment.isExpired());
	}

	/**
	 * Starts the lesson, which must be extracted, at pageId or at its start page. A new assignment
	 * becomes ongoing.
	 */
	private void play(String pageId) {
		// A lesson that is not extracted cannot be played; the user is told, and nothing else
		// happens.
		if (!lessonItem.isExtracted()) {
			showToast(getString(R.string.lesson_must_be_downloaded_to_play));
			return;
		}
		// Only a play of an editable, not-started assignment sends ONGOING, and the player starts
		// without waiting for that task.
		if (syncItem.isEnabled() && assignment.isNotStarted()) {
			new StatusTask().execute(AssignmentStatus.ONGOING);
		}
		// An empty page id counts as none and opens the start page.
		if (pageId != null && pageId.length() > 0) {
			controller.launchPlayer(pageId);
		} else {
			controller.startLessonPage();
		}
	}

	private void showAssignmentInfo() {
		String image = lessonItem.getIconUrl();
		if (image != null && image.length() > 0) {
			// The icon goes to the file that AppConfig derives from its url, and ImageLoader
			// reuses that file when it is present.
			DownloadRequest iconRequest = new DownloadRequest(image, AppConfig.getImageFile(image));
			ImageLoader.getInstance(this).load(iconRequest, (ImageView) findViewById(R.id.assignmentIcon));
		}
		((TextView) findViewById(R.id.assignmentTitle)).setText(assignment.getTitle());
		((TextView) findViewById(R.id.assignmentDescription)).setText(assignment.getDescription());
		((TextView) findViewById(R.id.assignmentClazz)).setText(assignment.getSchoolClassName());
		((TextView) findViewById(R.id.assignmentSubject)).setText(assignment.getSubjectName());
		((TextView) findViewById(R.id.assignmentTeacher)).setText(assignment.getTeacherName());
		((TextView) findViewById(R.id.assignmentDuedate)).setText(assignment.getDueDate());
		((TextView) findViewById(R.id.assignmentState)).setText(assignment.getStatusLabel());
		// State icon as in the assignment list's row; the score text is set with the progress info.
		((ImageView) findViewById(R.id.assignmentStateIcon)).setImageResource(assignment.getStatusIcon());
		findViewById(R.id.assignmentFileLayout).setVisibility(assignment.isFileUploadAllowed() ? View.VISIBLE : View.GONE);
		findViewById(R.id.assignmentEssayLayout).setVisibility(assignment.isTextEditorEnabled() ? View.VISIBLE : View.GONE);
	}

	private void setupButtons() {
		findViewById(R.id.assignmentStartButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One button both plays and downloads: when the lesson is not extracted it starts
				// the download, and updateButtons then redraws the lesson buttons.
				if (lessonItem.isExtracted()) {
					play(null);
				} else {
					controller.downloadLesson();
					updateButtons();
				}
			}
		});
		findViewById(R.id.lessonUninstallButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.confirmUninstall();
			}
		});
		findViewById(R.id.lessonCancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.cancelDownload();
				// The progress row is hidden at once instead of waiting for a broadcast.
				progressLayout.setVisibility(View.GONE);
				updateButtons();
			}
		});
		findViewById(R.id.pagesDetails).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to the pages tab, the adapter's second item.
				viewPager.setCurrentItem(1);
			}
		});
		findViewById(R.id.assignmentSubmitButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new StatusTask().execute(AssignmentStatus.SUBMITTED);
			}
		});
		findViewById(R.id.assignmentSendButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TextTask().execute(((EditText) findViewById(R.id.assignmentEssay)).getText().toString());
			}
		});
		findViewById(R.id.assignmentFileButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any type with CATEGORY_OPENABLE lets the user pick any document that can be
				// opened as a stream, which FileTask then uploads.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, REQUEST_FILE);
			}
		});
		findViewById(R.id.assignmentFileName).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new OpenFileTask().execute();
			}
		});
		findViewById(R.id.assignmentFileRemoveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast selects the varargs form with one null element, so params[0] is null
				// and FileTask removes the file.
				new FileTask().execute((Uri) null);
			}
		});
	}

	/**
	 * A lesson being downloaded shows only cancel. Otherwise start (or download with the archive
	 * size) and, once extracted, delete. Answers can be changed only while the assignment is
	 * editable.
	 */
	private void updateButtons() {
		boolean editable = isEditable();
		// A read-only assignment hides submit and disables the essay and file buttons, but playing
		// and downloading stay available.
		findViewById(R.id.assignmentSubmitButton).setVisibility(editable ? View.VISIBLE : View.GONE);
		findViewById(R.id.assignmentSendButton).setEnabled(editable);
		findViewById(R.id.assignmentFileButton).setEnabled(editable);
		findViewById(R.id.assignmentFileRemoveButton).setEnabled(editable);

		Button startButton = findViewById(R.id.assignmentStartButton);
		// selected is the download-in-progress flag; the receiver clears it when installation
		// finishes.
		findViewById(R.id.lessonCancelButton).setVisibility(lessonItem.selected ? View.VISIBLE : View.GONE);
		findViewById(R.id.lessonUninstallButton).setVisibility(
				!lessonItem.selected && lessonItem.isExtracted() ? View.VISIBLE : View.GONE);
		// An assignment without a lesson never shows the start button.
		if (lessonItem.selected || !assignment.hasLesson()) {
			startButton.setVisibility(View.GONE);
		} else if (lessonItem.isExtracted()) {
			startButton.setVisibility(View.VISIBLE);
			startButton.setText(assignment.isNotStarted() ? R.string.start : R.string.continuation);
		} else {
			startButton.setVisibility(View.VISIBLE);
			// getSizeText must hold a plain byte count, because it is parsed as a long.
			startButton.setText(getString(R.string.download) + " " + AndroidUtils.formatBytes(Long.parseLong(lessonItem.getSizeText())));
		}
	}

	/**
	 * Shows the progress row with its message and value, and swaps start for cancel while a
	 * download or installation runs.
	 */
	private void showProgress(int message, int progress) {
		((TextView) findViewById(R.id.progressDownloadBar)).setText(message);
		progressBar.setProgress(progress);
		progressLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.assignmentStartButton).setVisibility(View.GONE);
		findViewById(R.id.lessonCancelButton).setVisibility(View.VISIBLE);
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Figures come from the assignment's report when there is one, otherwise from the assignment
	 * list.
	 */
	private void refreshProgressInfo() {
		// The stored report is read on every call, so the figures reflect the player's latest
		// save.
		Report report = syncer.fetchDownloadedData();
		PercentageView percentageView = findViewById(R.id.assignmentGeneralPercentageView);
		if (report != null) {
			percentageView.setProgress(report.getScorePercent());
			((TextView) findViewById(R.id.assignmentScoreGeneral)).setText(report.getPercentText());
			((TextView) findViewById(R.id.lessonHints)).setText(report.getChecksCount());
			((TextView) findViewById(R.id.lessonErrors)).setText(report.getErrorsCount());
			((TextView) findViewById(R.id.lessonMistakes)).setText(report.getMistakeCount());
			((TextView) findViewById(R.id.lessonTime)).setText(DateUtils.formatTime(report.getTime()));
		} else {
			// The assignment list provides no mistake count, so that field keeps its previous
			// text, and the time shows "00:00".
			percentageView.setProgress(assignment.getProgress());
			((TextView) findViewById(R.id.assignmentScoreGeneral)).setText(assignment.getProgressText());
			((TextView) findViewById(R.id.lessonHints)).setText(assignment.getChecksCount());
			((TextView) findViewById(R.id.lessonErrors)).setText(assignment.getErrorsCount());
			((TextView) findViewById(R.id.lessonTime)).setText(DateUtils.formatTime(0L));
		}
	}

	private void refreshPageList() {
		ListView pageList = (ListView) findViewById(R.id.pageList);
		Report report = syncer.fetchDownloadedData();
		if (report != null) {
			ArrayList<ReportPage> items = report.getPages();
			// A report with no pages falls through to the empty-view message, the same as a
			// missing report.
			if (!items.isEmpty()) {
				pageList.setAdapter(new PageStatsAdapter(this, R.layout.common_pages_item, items));
				return;
			}
		}
		pageList.setEmptyView(findViewById(R.id.pagesMessage));
	}

	private BroadcastReceiver createReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String action = intent.getAction();
					// synchro_end is handled for any item; the other actions are handled only when
					// their item id equals this lesson's id.
					if (action.equals("synchro_end")) {
						// The player has saved a new score: the assignment list keeps it too.
						Report report = syncer.fetchDownloadedData();
						if (report != null) {
							// Copies the player's new score into the local assignment list, so the
							// list shows the same figures.
							new AssignmentSync(Screen2Assignment.this, assignment.getAssignmentId()).saveAssignmentScore(report);
						}
						refreshProgressInfo();
						refreshPageList();
					} else if (lessonItem.getId().equals(intent.getStringExtra("mlibro.key.notify.item.id"))) {
						if (action.equals("mlibro.action.lesson.install.finished")) {
							// Clearing selected ends the download state that updateButtons reads.
							lessonItem.selected = false;
							progressLayout.setVisibility(View.GONE);
							updateButtons();
						} else if (action.equals("mlibro.action.lesson.install.start")) {
							showProgress(R.string.download_waiting, 0);
						} else if (action.equals("mlibro.action.decompress.progress")) {
							showProgress(R.string.installing, intent.getIntExtra("progress", 0));
						} else {
							// The only remaining registered action is
							// mlibro.action.download.progress.
							showProgress(R.string.downloading, intent.getIntExtra("progress", 0));
						}
					}
				} catch (Exception e) {
					new LoggedException(e);
				}
			}
		};
	}

	private IntentFilter createIntentFilter() {
		// Every action the receiver handles must be listed here; an action missing from the filter
		// never reaches the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("synchro_end");
		filter.addAction("mlibro.action.lesson.install.start");
		filter.addAction("mlibro.action.download.progress");
		filter.addAction("mlibro.action.decompress.progress");
		filter.addAction("mlibro.action.lesson.install.finished");
		return filter;
	}

	private class AssignmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Created together with the adapter; their views call back into initScreen and
		 * initPageList once they exist.
		 */
		private AssignmentDetailsFragment detailsFragment = new AssignmentDetailsFragment();
		private AssignmentPagesFragment pagesFragment = new AssignmentPagesFragment();

		AssignmentPagerAdapter() {
			super(Screen2Assignment.this.getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(position == 0 ? R.string.details : R.string.pages).toUpperCase();
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? detailsFragment : pagesFragment;
		}
	}
}
