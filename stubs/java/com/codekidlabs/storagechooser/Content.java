/* Stand-in for the StorageChooser library: the texts of the picker dialog (setter names as the callers use them). */
package com.codekidlabs.storagechooser;

public class Content {
    String selectLabel = "Select", cancelLabel = "Cancel", heading, internalStorageText, freeSpaceText = "%s free";

    /** Select button text. */
    public void a(String text) {
        selectLabel = text;
    }

    /** Cancel button text. */
    public void d(String text) {
        cancelLabel = text;
    }

    /** Dialog heading. */
    public void e(String text) {
        heading = text;
    }

    /** Name shown for the internal storage root. */
    public void f(String text) {
        internalStorageText = text;
    }

    /** Free-space format, %s is the size. */
    public void g(String text) {
        freeSpaceText = text;
    }
}
