/*
 * Hosts the app's two pages, Songs at position 0 and Joiner at 1, in a Pager tied to a TabLayout.
 * onCreate first records the activity in ActivityContext, then builds the adapter, whose
 * instantiateItem stores the live fragments in songsFragment and joinerFragment. openHome and the
 * options menu reach the pages through those fields, so the pages must be instantiated first. The
 * pager takes no swipes until enableFlip turns flip on, but tab taps still change pages.
 */
package grant.audio.cutter.and.joiner;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;

import grant.audio.cutter.and.joiner.cache.ActivityContext;
import grant.audio.cutter.and.joiner.fragment.JoinerFragment;
import grant.audio.cutter.and.joiner.fragment.SongsFragment;

/**
 * The launcher: the Songs (home) and Joiner pages in a ViewPager with tabs.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * These are the menu item ids that onOptionsItemSelected checks, and the tests click the items
     * by these values.
     */
    static final int RATE_US = 1;
    static final int MORE_APPS = 2;

    Pager pager;
    SongsFragment songsFragment;
    JoinerFragment joinerFragment;

    /**
     * A ViewPager that swipes between its pages only once flip is on.
     */
    public static class Pager extends ViewPager {
        /**
         * False by default, so a new pager ignores swipes until enableFlip sets it.
         */
        boolean flip;

        public Pager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // With flip off, both methods return false, so the pager neither takes a drag from its
            // children nor scrolls on it, while setCurrentItem can still move it.
            return flip && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return flip && super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate, which may recreate saved fragments.
        ActivityContext.instance().activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The fragment manager calls this only when it holds no fragment for the position,
                // and any position other than 0 yields the Joiner.
                return position == 0 ? new SongsFragment() : new JoinerFragment();
            }

            // Keeps the fragments the pager shows, also those restored from a saved state.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0)
                    songsFragment = (SongsFragment) fragment;
                else
                    joinerFragment = (JoinerFragment) fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Songs" : "Joiner";
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    public void enableFlip() {
        pager.flip = true;
    }

    /**
     * Shows the Songs page with its list reloaded.
     */
    public void openHome() {
        // Requires that instantiateItem has already set songsFragment.
        pager.setCurrentItem(0);
        songsFragment.refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, RATE_US, Menu.NONE, "Rate us");
        menu.add(Menu.NONE, MORE_APPS, Menu.NONE, "More apps");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items go to joinerFragment, so it must already be instantiated; with two pages, the
        // default offscreen limit of one keeps both pages created.
        if (item.getItemId() == RATE_US)
            joinerFragment.rateUs();
        else if (item.getItemId() == MORE_APPS)
            joinerFragment.moreApps();
        else
            return super.onOptionsItemSelected(item);
        return true;
    }
}
