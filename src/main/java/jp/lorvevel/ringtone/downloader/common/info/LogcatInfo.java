/*
 * Collects a recent log snapshot into a list, which BaseInfo serializes as "lines".
 */
package jp.lorvevel.ringtone.downloader.common.info;

import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The most recent log lines, read from logcat when the info is made. Where logcat cannot be run
 * the list stays empty.
 */
public class LogcatInfo extends BaseInfo {
    /**
     * "-d" dumps the buffer and exits, "-t 200" keeps the last 200 lines, and "-v time" adds
     * timestamps.
     */
    private static final String COMMAND = "logcat -d -v time -t 200";

    @SerializedName("lines")
    private List<String> lines = new ArrayList<String>();

    public LogcatInfo() {
        try {
            Process process = Runtime.getRuntime().exec(COMMAND);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // The loop ends when logcat exits and its output reaches end of stream, and lines read
            // before an IOException are kept.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
