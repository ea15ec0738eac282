/* Stand-in for a shell "mv" helper: moves with File.renameTo, else copies and deletes the source;
   as mv does, a source moved onto an existing folder goes into it. */
package com.xigua.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class LinuxFileCommand {

    public LinuxFileCommand(Runtime runtime) {
    }

    public void moveFile(String source, String destination) throws IOException {
        File from = new File(source);
        File to = new File(destination);
        if (to.isDirectory()) {
            to = new File(to, from.getName());
        }
        if (from.renameTo(to)) {
            return;
        }
        copy(from, to);
        delete(from);
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File c : from.listFiles()) {
                copy(c, new File(to, c.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void delete(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        if (!f.delete()) {
            throw new IOException("cannot delete " + f);
        }
    }
}
