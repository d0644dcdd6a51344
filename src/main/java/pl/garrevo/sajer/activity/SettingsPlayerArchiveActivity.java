/*
 * Lists the available player archives and lets the user install one. On create, loadPlayers
 * fetches an OptionList off the main thread through ResourceRequest with ArchiveReader and fills
 * the list with it. A click asks for confirmation and, on OK, hands the chosen option's name to
 * SyncLauncher.startPlayerArchive. The listMessage view is shown while no adapter is set or the
 * fetch gives nothing.
 */
package pl.garrevo.sajer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.sejer.biblioexos.R;

import pl.garrevo.lib.ui.DialogUtils;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.reader.ArchiveReader;
import pl.garrevo.sajer.net.ResourceRequest;
import pl.garrevo.sajer.model.Option;
import pl.garrevo.sajer.model.OptionList;
import pl.garrevo.sajer.service.SyncLauncher;
import app.error.LoggedException;

public class SettingsPlayerArchiveActivity extends BaseActivity {

  public void loadPlayers() {
    new AsyncTask<Void, Void, OptionList>() {

      @Override
      protected OptionList doInBackground(Void... params) {
        // Runs on a background thread; the result is cast to OptionList, so the reader must
        // produce that type.
        return (OptionList) new ResourceRequest(SettingsPlayerArchiveActivity.this, new ArchiveReader()).fetch(true);
      }

      @Override
      protected void onPostExecute(OptionList result) {
        // A null result leaves the adapter null, which clears the list and shows the empty view
        // set in onCreate.
        ArrayAdapter<Option> adapter = null;
        if (result != null) {
          adapter = new ArrayAdapter<>(SettingsPlayerArchiveActivity.this, android.R.layout.simple_list_item_1, result.getItems());
        }
        setListAdapter(adapter);
      }
    }.execute();
  }

  @Override
  public void onBackPressed() {
    startActivity(new Intent(this, SettingsActivity.class));
  }

  @Override
  public void onCreate(Bundle bundle) {
    AppConfig.init(this);
    super.onCreate(bundle);
    try {

      setContentView(R.layout.settings_player_archive_list);
      ToolbarHelper.setupToolbarWithTitleRes(this, R.string.pref_label_player_archive);

      // Attached before loading starts so the message is visible while the fetch is still running.
      getListView().setEmptyView(findViewById(R.id.listMessage));
      loadPlayers();
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    try {
      Option option = (Option) parent.getItemAtPosition(pos);

      DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The option is captured from the click, and its name, not its label, identifies the
          // archive to install; the label is used only in the question text.
          SyncLauncher.startPlayerArchive(SettingsPlayerArchiveActivity.this, option.getName());
        }
      };

      DialogUtils
          .createOkCancelDialog(this, getString(R.string.pref_label_player_archive),
              String.format(getString(R.string.pref_label_player_archive_install_question), option.getLabel()), ok, null)
          .show();
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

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

}
