/* Stand-in for the subtitle library's (com.zlm.subtitlelibrary) parsed subtitle: its timed lines. */
package com.zlm.subtitlelibrary.a;

import java.util.List;

public class a_2 {
    private final List<b> lines;

    public a_2(List<b> lines) {
        this.lines = lines;
    }

    /** The line showing at the given ms, or null. */
    public b a(int ms) {
        for (b line : lines) {
            if (ms >= line.start && ms < line.end) return line;
        }
        return null;
    }
}
