/*
 * Shows the details of one downloadable file (a Book) and lets the user download, open or remove
 * it. The Book comes from the intent or from saved state. initViews binds the buttons, finds the
 * progress views, shows the course header and file info, and sets the buttons through
 * updateButtons. The receiver, live between onResume and onPause, handles only broadcasts carrying
 * this book's id. It shows the progress panel while a download runs, then hides it and
 * re-evaluates the buttons. A downloaded file opens in an external viewer through FileProvider;
 * removing it deletes the local file after a confirmation dialog.
 */
package pl.garrevo.sajer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.sejer.biblioexos.R;

import java.io.File;

import app.error.LoggedException;
import app.util.ImageLoader;
import app.request.DownloadRequest;
import app.util.AndroidUtils;
import app.util.AppLog;
import app.util.Prefs;
import pl.garrevo.lib.ui.DialogUtils;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.Book;
import pl.garrevo.sajer.service.SyncLauncher;
import pl.garrevo.sajer.sync.SyncGuard;

/**
 * Ekran wyswietlajacy szczegoly pliku.
 */
public class Screen4File extends AppCompatActivity {

  /** Book info. */
  private Book fileItem;

  /** Progress bar layout. */
  private LinearLayout progressLayout;

  /** Progress bar element. */
  private ProgressBar progressBar;
  /**
   * Namiar rejestracji sluchacza.
   */
  private BroadcastReceiver refreshReceiver;

  /**
   * Filtr zdarzen dla sluchacza.
   */
  private IntentFilter refreshFilter;


  /**
   * The book id is read when the receiver is built, so fileItem must already be restored.
   */
  private BroadcastReceiver createRefreshReceiver () {

    return new BroadcastReceiver() {

      // Identyfikator pliku, ktorego zdarzenia sa obslugiwane
      private String itemId = fileItem.getBookId();

      @Override
      public void onReceive (Context context, Intent intent) {

        try{

          // Nazwa zdarzenia rozgloszeniowego
          String action = intent.getAction();
          String notifyItemId = intent.getStringExtra("mlibro.key.notify.item.id");

          // Broadcasts for other files return here.
          if (!notifyItemId.equals(itemId)) return;
          if (action.equals("mlibro.action.resource.downloadScoreAndState.start")) {

            showProgress(getString(R.string.download_waiting));
          }
          // Download progress notification
          else if (action.equals("mlibro.action.download.progress")) {

            // Procent
            int progress = intent.getIntExtra("progress", 0);

            showProgress(getString(R.string.downloading));
            // The percentage comes from the "progress" extra and defaults to 0 when it is missing.
            progressBar.setProgress(progress);
          }
          // Download finished notification
          else if (action.equals("mlibro.action.resource.downloadScoreAndState.finished")) {

            // hideProgress also calls updateButtons, which brings Start and Remove back in line
            // with the downloaded state.
            hideProgress();
          }

        } catch (Exception e) {
          new LoggedException(e);
        }
      }
    };
  }

  /**
   * Pokaz naglowek kursu.
   */
  private void showCourseHeader () {

    // Course values are read from Prefs as Screen2Table stored them; an empty or missing icon URL
    // skips the image load.
    String courseIcon = Prefs.getString(Screen4File.this, "course.icon");
    if ((courseIcon != null) && (courseIcon.length() > 0)) {

      ImageView currentImageView = (ImageView) findViewById(R.id.courseIcon);
      // The image is loaded from the URL into the local file given by AppConfig.getImageFile.
      // showLessonInfo later targets the same courseIcon view, so a file cover replaces the course
      // icon whenever there is one.
      DownloadRequest req = new DownloadRequest(courseIcon, AppConfig.getImageFile(courseIcon));
      ImageLoader.getInstance(this).load(req, currentImageView);
    }
    String courseName = Prefs.getString(Screen4File.this, "course.title");
    TextView textView = (TextView) findViewById(R.id.rowCourseName);
    textView.setText(courseName);
  }

  /**
   * Ustaw filtr zdarzen dla Broadcast
   */
  private IntentFilter createRefreshFilter() {

    IntentFilter filter = new IntentFilter();
    filter.addAction("mlibro.action.decompress.started");
    filter.addAction("mlibro.action.decompress.finished");
    filter.addAction("mlibro.action.download.progress");
    filter.addAction("mlibro.action.resource.downloadScoreAndState.start");
    filter.addAction("mlibro.action.resource.downloadScoreAndState.finished");
    return filter;
  }

  /**
   * Pokaz informacje o pliku.
   */
  private void showLessonInfo() {
    // Load icon if possible
    String iconUrl = fileItem.getCoverUrl();
    if ((iconUrl != null) && (iconUrl.length() > 0)) {

      ImageView iv = (ImageView) findViewById(R.id.courseIcon);
       DownloadRequest req = new DownloadRequest(iconUrl, AppConfig.getImageFile(iconUrl));
         ImageLoader.getInstance(this).load(req, iv);
    }
    // Lesson name
    TextView textView = (TextView) findViewById(R.id.lessonTitle);
    textView.setText(fileItem.getTitle());

    // Lesson description
    String description = fileItem.getDescription();
    textView = (TextView) findViewById(R.id.lessonDescription);
    // An empty description hides the view, so it leaves no blank gap.
    if (!description.isEmpty()) textView.setText(description);
    else textView.setVisibility(View.GONE);
  }

  /**
   * Otworz plik w zewnetrznej aplikacji.
   */
  private void openFile() {

    File localFile = fileItem.getFile();
    String mime = fileItem.getFormat();
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // The authority string has to match a FileProvider declared by the app. The read grant lets
    // the external viewer open the file.
    intent.setDataAndType(FileProvider.getUriForFile(this, "com.sejer.biblioexos.files", localFile), mime);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(intent);
  }

  private void confirmRemoveFile() {

    try {
    DialogUtils.createOkCancelDialog(this,
        "Remove file",
        "Do you want to remove this file?",
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {

            // After the file is deleted, updateButtons redraws the buttons from
            // fileItem.isDownloaded().
            File localFile = fileItem.getFile();
            localFile.delete();
            AppLog.debug("MLIBRO_LIB", "FILE delete: " + localFile.getName());

              try {
                  updateButtons();
              } catch (LoggedException e) {
                  new LoggedException(e);
              }
          }
        },
        null).show();
        } catch (Exception e) {
    new LoggedException(e);
  }
  }

  /**
   * Ukryj wszystkie przyciski akcji.
   */
  private void hideActionButtons() {

    // The play button is not hidden; during a download it opens nothing.
    findViewById(R.id.lessonStartButton).setVisibility(View.GONE);
    findViewById(R.id.lessonUninstallButton).setVisibility(View.GONE);
  }

  /**
   * Schowaj progress bar
   */
  private void hideProgress() throws LoggedException {

    // Hides the panel and then restores the action buttons, or shows the panel again if the file
    // is still pending.
    progressLayout.setVisibility(View.GONE);
    updateButtons();
  }

  /**
   * Przypasuj zdarzenia do przycisków interfejsu.
   */
  private void bindButtons() {

    View.OnClickListener openHandler = new View.OnClickListener() {
      @Override
      public void onClick (View v) {
        // Opens the file only when it is downloaded and SyncGuard reports no pending job for this
        // book id.
        if (fileItem.isDownloaded() && !SyncGuard.isPending(fileItem.getBookId())) openFile();
      }
    };

    // The play button opens the file only once it is downloaded, as Start does.
    findViewById(R.id.lessonPlayButton).setOnClickListener(openHandler);

    findViewById(R.id.lessonUninstallButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (View v) {
        onUninstallButtonClick(v);
      }
    });
  }

  /** Wczytaj stan poprzedni lub ustaw stan inicjalny
   *
   * @param inState zapamietany stan lub null
   */
  private void restoreFile (Bundle inState) {

    if (inState == null) {

      // Get resource data
      Intent intent = this.getIntent();
      fileItem = (Book) intent.getSerializableExtra("mlibro.key.file.item");
    } else {
      fileItem = (Book) inState.getSerializable("key.screen4.file.state");
      AppLog.debug("MLIBRO", "instance_state_restored: resouceItem");
    }
  }

  /** Pokaz progress bar
   *
   * @param message tekst komunikatu
   */
  private void showProgress (String message) {

    ((TextView)findViewById(R.id.progressDownloadBar)).setText(message);
    // Buttons are hidden only when the panel turns visible. Later progress broadcasts just update
    // the text and the bar.
    if (progressLayout.getVisibility() == View.GONE) {
      progressLayout.setVisibility(View.VISIBLE);
      hideActionButtons();
    }
  }

  /**
   * Aktualizuj zawartosc stanu przyciskow oraz progress
   */
  private void updateButtons() throws LoggedException {

    // Check if the file is being downloaded
    if (SyncGuard.isPending(fileItem.getBookId())) {
      showProgress(getString(R.string.download_waiting));
    }
    // Not downloading: update buttons
    else {
      showDownloadOrStart();
    }
  }

  /**
   * Pokaz przycisk pobierania lub startu.
   */
  private void showDownloadOrStart() {

    Button startButton = (Button) findViewById(R.id.lessonStartButton);
    Button uninstallButton = (Button) findViewById(R.id.lessonUninstallButton);

    // Set Start button visible
    startButton.setVisibility(View.VISIBLE);
    // If file already downloaded change text for Start
    if (fileItem.isDownloaded()) {
      startButton.setText(R.string.start);
      // Show Remove button
      uninstallButton.setVisibility(View.VISIBLE);
    } else {
      // set button label with file size
      String size = AndroidUtils.formatBytes(Integer.parseInt(fileItem.getSize()));
        startButton.setText(getString(R.string.download) + " " + size);

        // Hide uninstall button
      uninstallButton.setVisibility(View.GONE);

    }
  }

  public void initViews() {
    try {

      bindButtons();

      // These views must be found before updateButtons, which calls showProgress and reads
      // progressLayout.
      progressLayout = (LinearLayout) findViewById(R.id.lessonProgressLayout);
      progressBar = (ProgressBar) findViewById(R.id.lessonProgressBar);

      showCourseHeader();
      showLessonInfo();

      // Update button view and progress
      updateButtons();
    } catch (Exception e) {
        new LoggedException(e);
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

    setContentView(R.layout.screen4_file_details);

    ToolbarHelper.setupToolbarWithTitleRes(this, R.string.my_content);

    // Restore resource data
    restoreFile(savedInstanceState);

    // Built after restoreFile, because the receiver reads fileItem's book id when it is
    // constructed.
    refreshReceiver = createRefreshReceiver();
    refreshFilter = createRefreshFilter();

    initViews();
      } catch (Exception e) {
          new LoggedException(e);
      }
  }

  /**
   * Obsluga przycisku powrotu w pasku akcji.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {

      case android.R.id.home:
        onBackPressed();
        return false;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Przy zakonczeniu pracy lub przerwie wyrejestruj odbiorniki zdarzen.
   */
  @Override
  protected void onPause() {
    super.onPause();
    AndroidUtils.unregisterReceiver(this, refreshReceiver);
  }

  /**
   * Zarejestruj sluchacza zdarzen
   */
  @Override
  protected void onResume() {
    super.onResume();
    AndroidUtils.registerReceiver(
        this, refreshReceiver,
        refreshFilter);
  }

  /**
   * Zapamietaj wlasciwosci stanu.
   *
   * @param outState zbior "bundle"
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The key must match the one restoreFile reads.
    outState.putSerializable("key.screen4.file.state", fileItem);
  }

  /**
   * Wywoływane przez wybór przycisku.
   *
   * @param view przycisk
   */
  public void onStartButtonClick(View view) {

    try {
    // If the file is not downloaded, a download is started; its progress then comes back through
    // the receiver's broadcasts.
    if (fileItem.isDownloaded()) {
      openFile();
    } else {
        SyncLauncher.startResourceDownload(Screen4File.this, fileItem);
    }
    } catch (Exception e) {
    new LoggedException(e);
  }
  }

  public void onUninstallButtonClick(View view) {
    try {
     confirmRemoveFile();
    } catch (Exception e) {
        new LoggedException(e);
    }
  }
}
