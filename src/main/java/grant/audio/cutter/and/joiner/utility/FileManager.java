package grant.audio.cutter.and.joiner.utility;

import android.os.Environment;

import java.io.File;

/**
 * The app's home folder on external storage, where joined songs are saved.
 */
public class FileManager {

    /**
     * The home folder's path, ending in '/'.
     */
    public static String getHOME() {
        return Environment.getExternalStorageDirectory().getPath() + "/Audio Cutter And Joiner/";
    }

    public static void createDefaultFolder() {
        new File(getHOME()).mkdirs();
    }
}
