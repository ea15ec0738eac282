/* Stand-in for Meituan's Logan log library: appends plain lines to one file in the app's files dir. */
package com.dianping.logan;

import com.selnedor.download.DownloadApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class Logan {

    public static synchronized void w(String log, int type) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(getLogFile(), true), StandardCharsets.UTF_8)) {
            out.write(String.format("%tF %<tT [%d] %s%n", System.currentTimeMillis(), type, log));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The log file, for feedback uploads. */
    public static File getLogFile() {
        return new File(DownloadApplication.getAppInstance().getFilesDir(), "logan.log");
    }
}
