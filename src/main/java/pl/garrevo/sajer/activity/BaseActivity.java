/*
 * Gives list-based screens a lazily bound ListView with id android.R.id.list and registers the
 * subclass as its item-click handler. setListAdapter and getUnwrappedAdapter both go through that
 * lookup, so the layout holding the list must be set before either is called.
 */
package pl.garrevo.sajer.activity;

import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

  private ListView listView;

  /**
   * Strips the wrapper ListView adds once headers or footers exist, so callers get back the
   * adapter they set.
   */
  protected ListAdapter getUnwrappedAdapter() {
    ListAdapter adapter = getListView().getAdapter();
    if (adapter instanceof HeaderViewListAdapter) {
      return ((HeaderViewListAdapter)adapter).getWrappedAdapter();
    }
    return adapter;
  }

  /** Looks up the list view once and registers this activity as its click listener. */
  protected ListView getListView() {
    if (listView == null) {
      listView = (ListView) findViewById(android.R.id.list);
      listView.setOnItemClickListener(this);
    }
    return listView;
  }

  protected void setListAdapter(ListAdapter adapter) {
    getListView().setAdapter(adapter);
  }

}
