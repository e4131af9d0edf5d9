/*
 * Draws HomeActivity's window at 480x800 into a bitmap and saves it as a PNG, so the first screen
 * can be checked by eye.
 */
package grant.audio.cutter.and.joiner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
/**
 * Starts the app (HomeActivity) under Robolectric and writes its first screen to target/home.png:
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HomeActivity activity = Screen.start().get();
        View root = activity.getWindow().getDecorView();
        // Measuring exactly and then laying out gives every view a size; without this step, the
        // decor view would draw at zero size.
        root.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
