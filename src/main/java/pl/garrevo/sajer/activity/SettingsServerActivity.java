/*
 * Lets the user pick the active server from a single-choice list and add or remove custom servers.
 * The servers index from ServerPrefs and selectedIndex are shared state: loadCurrentServer reloads
 * both, and refreshServerList redraws the list from the keys and checks selectedIndex, in that
 * order on every change path. Picking a server saves its value under pref_server, resets
 * AppConfig's server and opens the login screen; with an active session the user must confirm
 * first, and confirming also logs out.
 */
package pl.garrevo.sajer.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.sejer.biblioexos.R;

import java.util.ArrayList;
import java.util.List;

import app.error.LoggedException;
import app.util.Prefs;
import pl.garrevo.lib.ui.DialogUtils;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.model.TranslationIndex;
import pl.garrevo.sajer.sync.ServerPrefs;
import pl.garrevo.sajer.sync.UserSession;

public class SettingsServerActivity extends BaseActivity {

  /**
   * The code treats getKeys() and getValues() as index-aligned: list position i shows key i and
   * selecting it stores value i.
   */
  private TranslationIndex servers;
  /**
   * Position of the current server in servers; restored as the checked row when a switch is
   * cancelled.
   */
  private int selectedIndex;

  @SuppressLint("DefaultLocale")
  private String normalizeUrl(String url) {
    // Only the scheme and host are lowercased; the path keeps its case.
    String normalized = url.trim();
    int pathStart = normalized.indexOf('/', normalized.indexOf("://") + 3);
    normalized = pathStart < 0 ? normalized.toLowerCase() : normalized.substring(0, pathStart).toLowerCase() + normalized.substring(pathStart);
    // Only one trailing slash is removed.
    if (normalized.endsWith("/")) {
      normalized = normalized.substring(0, normalized.length() - 1);
    }
    return normalized;
  }

  /** Odświeza listę serwerów i zaznacza obecnie aktywny. */
  private void refreshServerList() {
    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, servers.getKeys());
    setListAdapter(adapter);
    ListView lv = getListView();
    lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    lv.setItemChecked(selectedIndex, true);
  }

  private void loadCurrentServer() {
    servers = ServerPrefs.loadServers(this);
    selectedIndex = ServerPrefs.indexOfCurrentServer(servers);
  }

  /**
   * Zapisuje aktywny serwer w preferencjach i powiadamia o nim AppConfig.
   */
  private void selectServer(int index) {
    // Stores the value at the given list position, so the index must be valid for servers as
    // currently loaded.
    Prefs.putString(this, "pref_server", servers.getValues().get(index));
    AppConfig.resetServer(this);
  }

  private void showAddServerDialog() {
    final String title = getString(R.string.server_add);
    LayoutInflater inflater = getLayoutInflater();
    View view = inflater.inflate(R.layout.dialog_edittext, null);
    EditText input = (EditText) view.findViewById(R.id.edittext);
    input.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    input.setText("https://");
    input.setSelection(8);
    DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        String url = normalizeUrl(input.getText().toString());
        // The entered URL is normalised before saving, then servers is reloaded from prefs so the
        // list shows the new entry.
        ServerPrefs.addCustomServer(SettingsServerActivity.this, url);
        loadCurrentServer();
        refreshServerList();
      }
    };
    String message = null;

    DialogUtils.createViewDialog(this, title, message, view, ok).show();
  }

  private void onServerSelected(final int position) {
    try {
      if (UserSession.isLoggedIn(this)) {
        String title = getString(R.string.server_title);
        String message = getString(R.string.server_message);
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            selectServer(position);
            UserSession.logout(SettingsServerActivity.this);

            Intent intent = new Intent(SettingsServerActivity.this, Screen1Login.class);
            startActivity(intent);
          }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            ListView listView = getListView();
            // Re-checks the previous server, undoing the check that single-choice mode applied to
            // the tapped row.
            listView.setItemChecked(selectedIndex, true);
          }
        };

        DialogUtils.createOkCancelDialog(this, title, message, ok, cancel).show();
      } else {
        selectServer(position);
        Intent intent = new Intent(this, Screen1Login.class);
        startActivity(intent);
      }
    } catch (Exception e) {
      new LoggedException(e);
    }
  }

  private void showRemoveServerDialog() {
    final String title = getString(R.string.server_remove);
    // A message is set only when there are no custom servers; otherwise the dialog shows just the
    // choices.
    String message = servers.getSourceKeys().isEmpty() ? getString(R.string.server_remove_no_server) : null;
    // Passed to the dialog to collect ticked entries; the OK handler removes each name it holds.
    final List<String> selected = new ArrayList<>();
    final DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        for (String name : selected) {
          ServerPrefs.removeCustomServer(SettingsServerActivity.this, name);
        }
        loadCurrentServer();
        // After removal the current server may have moved or gone, so selectedIndex is recomputed
        // and whatever sits at that position is saved again.
        selectServer(selectedIndex);
        refreshServerList();
      }
    };

    DialogUtils.createMultiChoiceDialog(this, title, message, servers.getSourceTitles(), selected, ok).show();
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

      setContentView(R.layout.settings_server_list);
      ToolbarHelper.setupToolbarWithTitleRes(this, R.string.pref_label_server);

      loadCurrentServer();
      refreshServerList();

    } catch (Exception e) {
      new LoggedException(e);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.settings_server_view_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    onServerSelected(pos);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    switch (itemId) {
      case android.R.id.home:
        onBackPressed();
        return false;
      case R.id.server_add_view_settings:
        showAddServerDialog();
        return false;
      case R.id.server_remove_view_settings:
        showRemoveServerDialog();
        return false;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

}
