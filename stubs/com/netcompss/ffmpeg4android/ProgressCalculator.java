package com.netcompss.ffmpeg4android;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ffmpeg4android's ProgressCalculator, which no registry serves: reads an ffmpeg
 * log for how far the run has come.
 */
public class ProgressCalculator {

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    private final String logPath;
    private int start = 0;

    public ProgressCalculator(String logPath) {
        this.logPath = logPath;
    }

    /**
     * The percent done, 0 to 100: the time written so far against the total duration of the
     * inputs. Throws once the log is gone.
     */
    public int calcProgress() throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get(logPath));
        int from = Math.min(start, bytes.length);
        String log = new String(bytes, from, bytes.length - from, StandardCharsets.UTF_8);
        double total = 0;
        double time = 0;
        Matcher m = DURATION.matcher(log);
        while (m.find())
            total += seconds(m);
        m = TIME.matcher(log);
        while (m.find())
            time = seconds(m);
        return total <= 0 ? 0 : (int) Math.min(100, time * 100 / total);
    }

    /**
     * Starts over for the next run: what the log holds now no longer counts.
     */
    public void initCalcParamsForNextInter() {
        start = (int) new File(logPath).length();
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }
}
