/*
 * Builds and runs the navigation drawer of a host AppCompatActivity: the constructor sets the
 * toolbar as action bar, attaches an ActionBarDrawerToggle, sets the label and fills the drawer
 * ListView. mode picks the item set: 0 gives four help, settings, about and contact items, 1 gives
 * the signed-in menu, whose length depends on whether the fetched profile has classes, and any
 * other value gives an empty list. setupList rebuilds the items when the drawer starts settling
 * from closed and on each menu selection, and selectedPosition carries the highlight across
 * rebuilds. Clicks map positions back to actions with the same userOffset rule used to build the
 * list.
 */
package pl.garrevo.sajer.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sejer.biblioexos.R;

import java.util.ArrayList;
import java.util.List;

import app.error.LoggedException;
import app.util.AndroidUtils;
import pl.garrevo.sajer.adapter.DrawerAdapter;
import pl.garrevo.sajer.data.SessionUser;
import pl.garrevo.sajer.model.LoadOptions;
import pl.garrevo.sajer.sync.ServerCheck;
import pl.garrevo.sajer.sync.UserSession;

/**
 * Side drawer helper.
 */
public class MainDrawer {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerAdapter drawerAdapter;
    private Activity activity;
    /**
     * 0 or 1 picks the menu in buildItems and in the click handler; setupLabel shows the login for
     * any mode above 0.
     */
    private int mode;
    /**
     * Index last highlighted by selectItem; -1 means none, so setupList flags nothing.
     */
    private int selectedPosition = -1;

    public MainDrawer(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;

        setupDrawer();
    }

    /**
     * The drawer closes 200 ms after the call; Handler() binds to the calling thread's looper,
     * here the UI thread where clicks arrive.
     */
    private void closeDrawerDelayed() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawers();
                }
            }, 200);
        } catch (Exception e) {
            new LoggedException(e);
        }
    }

    private List<LoadOptions> buildItems() {
        ArrayList<LoadOptions> items = new ArrayList<>();

        SessionUser user = ServerCheck.fetchProfile(activity);
        // 0 when the profile has classes, -1 otherwise; in mode 1 this decides whether the classes
        // item is added, which shifts every later item by one.
        int userOffset = (user != null && user.hasClasses()) ? 0 : -1;

        LoadOptions drawerItem;
        switch (mode) {
            case 0:
                drawerItem = new LoadOptions(R.string.help, AndroidUtils.getThemeAttrData(activity, R.attr.iconHelp), false, true);
                drawerItem.withSectionLabel(R.string.drawer_label_support);
                drawerItem.enableDivider();
                items.add(drawerItem);

                drawerItem = new LoadOptions(R.string.settings, AndroidUtils.getThemeAttrData(activity, R.attr.iconPreferences));
                drawerItem.enableDivider();
                items.add(drawerItem);

                drawerItem = new LoadOptions(R.string.about, AndroidUtils.getThemeAttrData(activity, R.attr.iconAbout), true);
                drawerItem.withSectionLabel(R.string.drawer_label_editor);
                drawerItem.enableDivider();
                items.add(drawerItem);

                drawerItem = new LoadOptions(R.string.contact, AndroidUtils.getThemeAttrData(activity, R.attr.iconContact), true);
                drawerItem.enableDivider();
                items.add(drawerItem);
                return items;
            case 1:
                items.add(new LoadOptions(R.string.modules, AndroidUtils.getThemeAttrData(activity, R.attr.iconModules), false, true));

                // The assignments item gets hasClasses as an extra constructor argument only when
                // a profile exists; without one the four-argument form is used.
                if (ServerCheck.fetchProfile(activity) != null) {
                    items.add(new LoadOptions(R.string.my_assignments, AndroidUtils.getThemeAttrData(activity, R.attr.iconAssignments), false, false, ServerCheck.fetchProfile(activity).hasClasses()));
                } else {
                    items.add(new LoadOptions(R.string.my_assignments, AndroidUtils.getThemeAttrData(activity, R.attr.iconAssignments), false, false));
                }

                items.add(new LoadOptions(R.string.messenger, AndroidUtils.getThemeAttrData(activity, R.attr.iconMessenger), true));

                // Example: with classes the positions are modules 0, assignments 1, messenger 2,
                // classes 3, help 4 and so on up to logout 10; without classes help is 3 and
                // logout 9.
                if (userOffset == 0) {
                    drawerItem = new LoadOptions(R.string.classes, AndroidUtils.getThemeAttrData(activity, R.attr.iconClasses), true);
                    items.add(drawerItem);
                }

                drawerItem = new LoadOptions(R.string.help, AndroidUtils.getThemeAttrData(activity, R.attr.iconHelp));
                drawerItem.withSectionLabel(R.string.drawer_label_support);
                drawerItem.enableDivider();
                items.add(drawerItem);

                items.add(new LoadOptions(R.string.settings, AndroidUtils.getThemeAttrData(activity, R.attr.iconPreferences)));
                items.add(new LoadOptions(R.string.synchronization_data, AndroidUtils.getThemeAttrData(activity, R.attr.iconSync), true));
                items.add(new LoadOptions(R.string.player_update, AndroidUtils.getThemeAttrData(activity, R.attr.iconPlayer), true));

                drawerItem = new LoadOptions(R.string.about, AndroidUtils.getThemeAttrData(activity, R.attr.iconAbout), true);
                drawerItem.withSectionLabel(R.string.drawer_label_editor);
                drawerItem.enableDivider();
                items.add(drawerItem);

                items.add(new LoadOptions(R.string.contact, AndroidUtils.getThemeAttrData(activity, R.attr.iconContact), true));

                drawerItem = new LoadOptions(R.string.logout, AndroidUtils.getThemeAttrData(activity, R.attr.iconLogout));
                items.add(drawerItem);
                return items;
            default:
                return items;
        }
    }

    private void setupDrawer() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);

        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) activity).getSupportActionBar().setHomeButtonEnabled(true);

        drawerLayout = activity.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Drawer toggle
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerStateChanged(int newState) {
                // Rebuilds only when settling starts while the drawer is not open, so the list is
                // refreshed as the drawer begins to open.
                if (newState == DrawerLayout.STATE_SETTLING && !isDrawerOpen()) {
                    setupList();
                }
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        drawerToggle.syncState();

        setupLabel();
        setupList();
    }

    /**
     * Each call replaces the adapter with freshly built items. The item selectItem flagged last is
     * flagged again.
     */
    private void setupList() {
        drawerAdapter = new DrawerAdapter(activity, R.layout.common_drawer_item, buildItems());
        // The highlight is reapplied by index, so whatever item sits at that index in the rebuilt
        // list gets it.
        if (selectedPosition >= 0) drawerAdapter.getItem(selectedPosition).setHighlighted(true);
        ListView listView = activity.findViewById(R.id.left_drawer);
        listView.setAdapter(drawerAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scheduled for every click, including ones the checks below then ignore.
                closeDrawerDelayed();

                // Online-only items do nothing while the adapter reports being offline.
                if (drawerAdapter.getItem(position).isOnlineOnly() && !drawerAdapter.isOnline()) {
                    return;
                }

                SessionUser user = ServerCheck.fetchProfile(activity);
                // Recomputed with the same rule as buildItems, so positions line up as long as
                // hasClasses has not changed since setupList last ran.
                int userOffset = (user != null && user.hasClasses()) ? 0 : -1;

                switch (mode) {
                    case 0:
                        switch (position) {
                            case 0:
                                ToolbarHelper.openHelp(activity);
                                return;
                            case 1:
                                ToolbarHelper.openSettings(activity);
                                return;
                            case 2:
                                ToolbarHelper.openAboutUs(activity);
                                return;
                            case 3:
                                ToolbarHelper.openContactUs(activity);
                                return;
                            default:
                                return;
                        }
                    case 1:
                        // Positions 0 and 1 switch pages of the host, which must be a Screen1Tabs
                        // in mode 1, and move the highlight to the tapped item.
                        if (position == 0) {
                            ((Screen1Tabs) activity).selectPage(0);
                            selectItem(0);
                            drawerLayout.closeDrawers();
                            return;
                        } else if (position == 1) {
                            SessionUser profile = ServerCheck.fetchProfile(activity);
                            // Without a profile, or with no assignments, the tap does nothing
                            // beyond the delayed close scheduled above.
                            if (profile == null || !profile.hasAssignments()) {
                                return;
                            }
                            ((Screen1Tabs) activity).selectPage(1);
                            selectItem(1);
                            drawerLayout.closeDrawers();
                            return;
                        } else if (position == 2) {
                            ToolbarHelper.openMessages(activity);
                            return;
                        } else if (position == userOffset + 3) {
                            ToolbarHelper.openClasses(activity);
                            return;
                        } else if (position == userOffset + 4) {
                            ToolbarHelper.openHelp(activity);
                            return;
                        } else if (position == userOffset + 5) {
                            ToolbarHelper.openSettings(activity);
                            return;
                        } else if (position == userOffset + 6) {
                            ToolbarHelper.syncAllData(activity);
                            return;
                        } else if (position == userOffset + 7) {
                            ToolbarHelper.updatePlayer(activity);
                            return;
                        } else if (position == userOffset + 8) {
                            ToolbarHelper.openAboutUs(activity);
                            return;
                        } else if (position == userOffset + 9) {
                            ToolbarHelper.openContactUs(activity);
                            return;
                        } else if (position == userOffset + 10) {
                            ToolbarHelper.confirmLogout(activity);
                            return;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            }
        });
    }

    private void setupLabel() {
        // Mode 0 hides the label; higher modes show the stored login.
        if (mode > 0) {
            TextView drawerLabel = activity.findViewById(R.id.drawerLabel);
            drawerLabel.setText(UserSession.getLogin(activity));
        } else {
            activity.findViewById(R.id.drawerLabel).setVisibility(View.GONE);
        }
    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * The list is rebuilt before the toggle handles the item, which for the home button opens or
     * closes the drawer.
     */
    public void onMenuItemSelected(MenuItem item) {
        setupList();

        // Pass to drawerToggle
        drawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Clears every highlight, sets the one at position and stores it for setupList; position
     * indexes the current adapter.
     */
    public void selectItem(int position) {
        for (int i = 0; i < drawerAdapter.getCount(); i++) {
            drawerAdapter.getItem(i).setHighlighted(false);
        }
        drawerAdapter.getItem(position).setHighlighted(true);
        selectedPosition = position;
        // Redraws the rows with the new flags.
        drawerAdapter.notifyDataSetChanged();
    }
}
