/*
 * Shows five help pages in a ViewPager with a dots indicator driven by a TabLayout. Back steps to
 * the previous page and leaves only from the first page. The toolbar Up button leaves from any
 * page.
 */
package pl.garrevo.sajer.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sejer.biblioexos.R;

import pl.garrevo.sajer.AppConfig;

public class HelpActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    @Override
    public boolean onSupportNavigateUp() {
        // Calls the superclass handler directly, which skips the page-stepping override, so Up
        // closes the screen even from a later page.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @SuppressWarnings("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before super.onCreate so that the locale is applied before the layout is
        // inflated.
        AppConfig.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        ToolbarHelper.setupToolbarWithTitleRes(this, R.string.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.help_viewpager);
        pagerAdapter = new HelpActivity.HelpPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.dots_layout);
        // The true argument makes the dots refresh when the adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true);
    }

    private class HelpPagerAdapter extends FragmentStatePagerAdapter {

        public HelpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The pager requests pages 0 to 4 from HelpPageFragments.newInstance.
            return 5;
        }

        @Override
        public Fragment getItem(int i) {
            return HelpPageFragments.newInstance(i);
        }
    }
}
