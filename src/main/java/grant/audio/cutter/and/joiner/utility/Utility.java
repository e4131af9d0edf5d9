package grant.audio.cutter.and.joiner.utility;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Utility {

    static final String[] AUDIO_EXTENSIONS = {".mp3", ".wav", ".m4a", ".ogg", ".aac"};

    /**
     * The paths of the audio files saved in the home folder, by name.
     */
    public static ArrayList<String> getUserPlayList() {
        ArrayList<String> songs = new ArrayList<>();
        File[] files = new File(FileManager.getHOME()).listFiles();
        if (files == null)
            return songs;
        Arrays.sort(files);
        for (File file : files) {
            if (!file.isFile())
                continue;
            for (String extension : AUDIO_EXTENSIONS) {
                if (file.getName().endsWith(extension))
                    songs.add(file.getPath());
            }
        }
        return songs;
    }

    /**
     * Joins the songs, in order, into the home folder under audio_name with ffmpeg's concat
     * filter. True only when ffmpeg succeeded and the joined file was written.
     */
    public static boolean joinMp3Files(Context context, LoadJNI vk, ArrayList<String> songs, String audio_name) {
        File output = new File(FileManager.getHOME() + audio_name);
        ArrayList<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y"));
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < songs.size(); i++) {
            command.add("-i");
            command.add(songs.get(i));
            filter.append("[").append(i).append(":a:0]");
        }
        filter.append("concat=n=").append(songs.size()).append(":v=0:a=1[out]");
        command.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "[out]", output.getPath()));
        try {
            vk.run(command.toArray(new String[0]), FileManager.getHOME(), context);
            return output.length() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            output.delete();
            return false;
        }
    }

    public static void clearUpLogFiles() {
        new File(FileManager.getHOME() + "vk.log").delete();
    }

    /**
     * Tells the media scanner about a new file, so other apps see it.
     */
    public static void updateMediaDB(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
