/* Stand-in for the subtitle library's (com.zlm.subtitlelibrary) .ass parser: the Dialogue lines of
 * [Events], fields placed by its Format line; override tags dropped, \N made a line break. */
package com.zlm.subtitlelibrary.b.a;

import com.zlm.subtitlelibrary.a.b;

import java.util.Arrays;
import java.util.List;

public class a_2 extends com.zlm.subtitlelibrary.b.a_2 {
    @Override
    protected void parse(List<String> lines, List<b> out) {
        boolean events = false;
        List<String> format = null;
        for (String line : lines) {
            if (line.startsWith("[")) {
                events = line.trim().equalsIgnoreCase("[Events]");
            } else if (events && line.startsWith("Format:")) {
                format = Arrays.asList(line.substring(7).replace(" ", "").split(","));
            } else if (events && format != null && line.startsWith("Dialogue:")) {
                String[] f = line.substring(9).split(",", format.size());
                String text = f[format.indexOf("Text")].replaceAll("\\{[^}]*\\}", "")
                        .replace("\\N", "<br>").replace("\\n", "<br>").replace("\\h", " ");
                out.add(new b(time(f[format.indexOf("Start")]), time(f[format.indexOf("End")]), text));
            }
        }
    }
}
