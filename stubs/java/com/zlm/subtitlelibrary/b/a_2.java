/* Stand-in for the subtitle library's (com.zlm.subtitlelibrary) parser base: b(File) reads a UTF-8
 * subtitle file into timed lines; b.a.a_2 parses .ass, b.b.a_2 parses .srt. */
package com.zlm.subtitlelibrary.b;

import com.zlm.subtitlelibrary.a.b;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class a_2 {
    public com.zlm.subtitlelibrary.a.a_2 b(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) lines.add(line.replace("\uFEFF", ""));
        }
        List<b> out = new ArrayList<>();
        parse(lines, out);
        return new com.zlm.subtitlelibrary.a.a_2(out);
    }

    protected abstract void parse(List<String> lines, List<b> out);

    /** "H:MM:SS,mmm" (srt) or "H:MM:SS.cc" (ass) to ms. */
    protected static int time(String text) {
        String[] p = text.trim().split("[:.,]");
        return ((Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1])) * 60 + Integer.parseInt(p[2])) * 1000
                + Integer.parseInt((p[3] + "00").substring(0, 3));
    }
}
