/* Stand-in for the subtitle library's (com.zlm.subtitlelibrary) timed line: start and end in ms, and its HTML text (c()). */
package com.zlm.subtitlelibrary.a;

public class b {
    final int start, end;
    private final String text;

    public b(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public String c() {
        return text;
    }
}
