/*
 * Checks the Songs page under Robolectric: its list of home-folder audio, the prompt shown when
 * there are no songs, the ringtone link and the remove-ads button. Billing state lives in
 * BillingService's static set, which persists between tests, so each test resets it to unbought
 * afterwards.
 */
package grant.audio.cutter.and.joiner.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.vending.billing.BillingService;

import grant.audio.cutter.and.joiner.HomeActivity;
import grant.audio.cutter.and.joiner.InAppBillingActivity;
import grant.audio.cutter.and.joiner.R;
import grant.audio.cutter.and.joiner.Screen;
import grant.audio.cutter.and.joiner.utility.FileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongsFragmentTest {

    ActivityController<HomeActivity> controller;

    /**
     * Starts a fresh activity and sets controller, so it must run before controller is used.
     */
    View songsPage() {
        controller = Screen.start();
        return ((SongsFragment) controller.get().getSupportFragmentManager().getFragments().get(0)).view;
    }

    @After
    public void unpaid() {
        BillingService.setBought("remove_ads", false);
    }

    @Test
    public void listsTheHomeFolderAudioFilesOnly() throws Exception {
        FileManager.createDefaultFolder();
        // The files are created in the order b, then a, so the list's order must come from
        // sorting; notes.txt and vk.log are not audio.
        for (String name : new String[]{"b.wav", "a.mp3", "notes.txt", "vk.log"})
            assertTrue(new File(FileManager.getHOME() + name).createNewFile());

        View page = songsPage();

        // a.mp3 comes before b.wav by name, and the other two files are left out.
        assertEquals(Arrays.asList("a.mp3", "b.wav"), Screen.rows(page.findViewById(R.id.rv)));
        assertEquals(View.GONE, page.findViewById(R.id.no_media_prompt).getVisibility());
    }

    @Test
    public void showsThePromptWithoutSongs() {
        View page = songsPage();

        assertEquals(0, Screen.rows(page.findViewById(R.id.rv)).size());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_media_prompt).getVisibility());
    }

    @Test
    public void getBestRingtonesOpensTheLink() {
        Screen.click(songsPage().findViewById(R.id.get_best_ringtones));

        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(controller.get().getString(R.string.ringtone_link)), intent.getData());
    }

    @Test
    public void removeAdsIsNotBoughtFromTheStore() {
        View page = songsPage();
        Screen.click(page.findViewById(R.id.remove_ads));

        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(InAppBillingActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity runs its purchase, which fails while the item is unbought; the
        // activity then shows a toast and finishes.
        InAppBillingActivity billing = Robolectric.buildActivity(InAppBillingActivity.class, intent).setup().get();
        assertEquals("The purchase was not made.", ShadowToast.getTextOfLatestToast());
        assertTrue(billing.isFinishing());

        // Pausing and resuming brings the page back after billing; remove_ads still shows because
        // nothing was bought.
        controller.pause().resume();
        assertTrue(InAppBillingActivity.showAd(controller.get()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.remove_ads).getVisibility());
    }

    @Test
    public void verifiedPurchaseHidesRemoveAds() {
        View page = songsPage();
        // Marks the item as owned in BillingService only; nothing is stored in the preferences
        // yet.
        BillingService.setBought("remove_ads", true);

        controller.pause().resume();

        // After the resume the button is hidden, which shows the page picked up the ownership.
        assertEquals(View.GONE, page.findViewById(R.id.remove_ads).getVisibility());
    }
}
