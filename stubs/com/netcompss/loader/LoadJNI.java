package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for ffmpeg4android's LoadJNI, which no registry serves: runs an ffmpeg command line
 * with the machine's ffmpeg program, writing its log to vk.log in the work folder.
 */
public class LoadJNI {

    private volatile Process process;

    /**
     * Runs the command (its first word is "ffmpeg") in the work folder and waits for it. Throws
     * when ffmpeg fails or the wait is interrupted; the run is then ended.
     */
    public void run(String[] command, String workFolder, Context context) throws IOException, InterruptedException {
        process = new ProcessBuilder(command)
                .directory(new File(workFolder))
                .redirectErrorStream(true)
                .redirectOutput(new File(workFolder, "vk.log"))
                .start();
        process.getOutputStream().close();
        try {
            int exit = process.waitFor();
            if (exit != 0)
                throw new IOException("ffmpeg exited with " + exit + ", see " + workFolder + "vk.log");
        } finally {
            process.destroy();
        }
    }

    /**
     * Ends the run in progress, if any.
     */
    public void fExit(Context context) {
        if (process != null)
            process.destroy();
    }
}
