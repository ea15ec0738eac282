/* Stand-in for the MaterialDialogs library: the dialog's buttons. */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEGATIVE, NEUTRAL
}
