/* Stand-in for the StorageChooser library: a plain file or folder picker. A dialog lists a folder (folders first); tapping a
   folder enters it, ".." goes up; in "file" mode a file with one of the given extensions is chosen, in "dir" mode the select
   button chooses the folder shown. The choice goes to the OnSelectListener. */
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageChooser {
    private final Builder config;
    private OnSelectListener listener;

    private StorageChooser(Builder config) {
        this.config = config;
    }

    public interface OnSelectListener {
        void onSelect(String path);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the picker at the predefined path, else at the internal storage root. */
    public void b() {
        show(config.path != null ? new File(config.path) : Environment.getExternalStorageDirectory());
    }

    private void show(File folder) {
        Content content = config.content;
        List<File> entries = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files, (x, y) -> x.isDirectory() != y.isDirectory() ? (x.isDirectory() ? -1 : 1) : x.getName().compareToIgnoreCase(y.getName()));
            for (File file : files) {
                if (file.isHidden()) continue;
                if (file.isDirectory() || "file".equals(config.type) && accepts(file.getName())) entries.add(file);
            }
        }
        File parent = folder.getParentFile();
        if (parent != null) entries.add(0, parent);
        String[] names = new String[entries.size()];
        for (int i = 0; i < names.length; i++) {
            File entry = entries.get(i);
            names[i] = entry == parent ? ".." : entry.getName() + (entry.isDirectory() ? "/" : "");
        }
        String where = folder.getPath();
        String root = Environment.getExternalStorageDirectory().getPath();
        if (content.internalStorageText != null && where.startsWith(root)) where = content.internalStorageText + where.substring(root.length());
        if (config.memoryBar) where += "  " + String.format(content.freeSpaceText, Formatter.formatFileSize(config.activity, folder.getFreeSpace()));
        AlertDialog.Builder dialog = new AlertDialog.Builder(config.activity)
                .setTitle(content.heading != null ? content.heading + "  " + where : where)
                .setItems(names, (d, which) -> {
                    File chosen = entries.get(which);
                    if (chosen.isDirectory()) show(chosen);
                    else if (listener != null) listener.onSelect(chosen.getAbsolutePath());
                })
                .setNegativeButton(content.cancelLabel, null);
        if ("dir".equals(config.type)) {
            dialog.setPositiveButton(content.selectLabel, (d, which) -> {
                if (listener != null) listener.onSelect(folder.getAbsolutePath());
            });
        }
        dialog.show();
    }

    private boolean accepts(String name) {
        if (config.extensions == null) return true;
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return config.extensions.contains(extension);
    }

    public static class Builder {
        private Activity activity;
        private Content content = new Content();
        private String type = "dir", path;
        private boolean memoryBar;
        private List<String> extensions;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** The picker is a plain dialog of the activity; no fragment manager is needed. */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder withContent(Content content) {
            this.content = content;
            return this;
        }

        /** Shows the free space of the folder in the heading. */
        public Builder a(boolean memoryBar) {
            this.memoryBar = memoryBar;
            return this;
        }

        /** Custom paths: this picker always browses folders. */
        public Builder b(boolean allowCustomPath) {
            return this;
        }

        /** "dir" picks a folder, "file" picks a file. */
        public Builder d(String type) {
            this.type = type;
            return this;
        }

        /** Option of the library's own dialog, which this picker does not have. */
        public Builder e(boolean option) {
            return this;
        }

        /** Option of the library's own dialog, which this picker does not have. */
        public Builder i(boolean option) {
            return this;
        }

        /** Option of the library's own dialog, which this picker does not have. */
        public Builder j(boolean option) {
            return this;
        }

        /** Folder the picker opens at. */
        public Builder a(String path) {
            this.path = path;
            return this;
        }

        /** File extensions (without dot) accepted in "file" mode. */
        public Builder a(List<String> extensions) {
            this.extensions = extensions;
            return this;
        }

        public StorageChooser c() {
            return new StorageChooser(this);
        }
    }
}
