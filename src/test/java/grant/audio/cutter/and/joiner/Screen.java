package grant.audio.cutter.and.joiner;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do on the app's screens, as a user would.
 */
public class Screen {

    public static ActivityController<HomeActivity> start() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * Runs what the main looper has due within the buttons' delays.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * The names the list's rows show.
     */
    public static List<String> rows(View list) {
        RecyclerView rv = (RecyclerView) list;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return names;
    }

    /**
     * The message of the dialog shown last.
     */
    public static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
