/*
 * Runs HomeActivity under Robolectric and checks the tabs, the page order, the swipe switch, the
 * refresh done by openHome and the two menu links. Screen.start builds the activity through resume
 * and idles the looper, so both pages are attached before the checks run.
 */
package grant.audio.cutter.and.joiner;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import grant.audio.cutter.and.joiner.cache.ActivityContext;
import grant.audio.cutter.and.joiner.fragment.JoinerFragment;
import grant.audio.cutter.and.joiner.fragment.SongsFragment;
import grant.audio.cutter.and.joiner.utility.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsWithSongsAndJoinerPagesAndOpenHomeShowsNewSongs() throws Exception {
        HomeActivity activity = Screen.start().get();

        assertSame(activity, ActivityContext.instance().activity);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Songs", tabs.getTabAt(0).getText());
        assertEquals("Joiner", tabs.getTabAt(1).getText());
        // Index 0 is Songs and index 1 is Joiner, in the order the adapter instantiated them at
        // start.
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof SongsFragment);
        assertTrue(pages.get(1) instanceof JoinerFragment);
        assertEquals(0, activity.pager.getCurrentItem());
        // A down event at (100, 100) with zero times and no meta state; the same event is used for
        // both checks.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        // Set explicitly, so the first assertion tests the off state whatever came before.
        activity.pager.flip = false;
        assertFalse(activity.pager.onTouchEvent(down));
        activity.enableFlip();
        assertTrue(activity.pager.onTouchEvent(down));

        activity.pager.setCurrentItem(1);
        // An empty file is enough, since the test checks only the listed name.
        assertTrue(new File(FileManager.getHOME() + "mix.mp3").createNewFile());
        activity.openHome();
        // Idling lets the list lay out its new row before rows reads it.
        Screen.idle();

        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals(Arrays.asList("mix.mp3"), Screen.rows(pages.get(0).getView().findViewById(R.id.rv)));
    }

    @Test
    public void menuOpensRateUsAndMoreApps() {
        HomeActivity activity = Screen.start().get();

        // clickMenuItem returns the handler's result, which is true for both ids.
        assertTrue(shadowOf(activity).clickMenuItem(HomeActivity.RATE_US));
        assertView(activity, R.string.rate_us);
        assertTrue(shadowOf(activity).clickMenuItem(HomeActivity.MORE_APPS));
        assertView(activity, R.string.more_apps);
    }

    /**
     * link is the string resource that holds the page's address, and the next started activity
     * must be a VIEW of it.
     */
    private static void assertView(HomeActivity activity, int link) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(activity.getString(link)), intent.getData());
    }
}
