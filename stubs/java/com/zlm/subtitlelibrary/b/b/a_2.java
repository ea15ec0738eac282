/* Stand-in for the subtitle library's (com.zlm.subtitlelibrary) .srt parser: "start --> end" then text lines up to a blank line. */
package com.zlm.subtitlelibrary.b.b;

import com.zlm.subtitlelibrary.a.b;

import java.util.List;

public class a_2 extends com.zlm.subtitlelibrary.b.a_2 {
    @Override
    protected void parse(List<String> lines, List<b> out) {
        for (int i = 0; i < lines.size(); i++) {
            String[] times = lines.get(i).split("-->");
            if (times.length != 2) continue;
            StringBuilder text = new StringBuilder();
            while (++i < lines.size() && !lines.get(i).trim().isEmpty()) {
                text.append(text.length() > 0 ? "<br>" : "").append(lines.get(i));
            }
            out.add(new b(time(times[0]), time(times[1]), text.toString()));
        }
    }
}
