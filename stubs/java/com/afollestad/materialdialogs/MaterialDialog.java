/* Stand-in for the MaterialDialogs library: the dialog and its Builder over android.app.AlertDialog (title, content, three
   buttons with callbacks, auto-dismiss, an input field, a single-choice list). Builder names are the ones the callers use. */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Collection;

/**
 * This is a framework AlertDialog with its stock layout and buttons, while the real MaterialDialog
 * lays out its own Material views on a plain Dialog.
 */
public class MaterialDialog extends AlertDialog {
    private EditText input;

    MaterialDialog(Context context) {
        super(context);
    }

    /** The input field of an input dialog. */
    public EditText j() {
        return input;
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public static class Builder {
        private final Context context;
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final SingleButtonCallback[] callbacks = new SingleButtonCallback[3];
        private CharSequence title, content, inputHint, inputPrefill;
        private InputCallback inputCallback;
        private CharSequence[] items;
        private int selectedIndex = -1;
        private ListCallbackSingleChoice singleChoiceCallback;
        private DialogInterface.OnDismissListener dismissListener;
        private boolean cancelable = true, autoDismiss = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title. */
        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Content text. */
        public Builder b(CharSequence content) {
            this.content = content;
            return this;
        }

        /** Positive button text. */
        public Builder c(CharSequence text) {
            buttonTexts[DialogAction.POSITIVE.ordinal()] = text;
            return this;
        }

        /** Neutral button text. */
        public Builder d(CharSequence text) {
            buttonTexts[DialogAction.NEUTRAL.ordinal()] = text;
            return this;
        }

        /** Negative button text. */
        public Builder e(CharSequence text) {
            buttonTexts[DialogAction.NEGATIVE.ordinal()] = text;
            return this;
        }

        /** Cancelable by back key and outside touch. */
        public Builder f(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Auto-dismiss: a button click closes the dialog after its callback. */
        public Builder g(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /** Positive button callback. */
        public Builder a(SingleButtonCallback callback) {
            callbacks[DialogAction.POSITIVE.ordinal()] = callback;
            return this;
        }

        /** Negative button callback. */
        public Builder b(SingleButtonCallback callback) {
            callbacks[DialogAction.NEGATIVE.ordinal()] = callback;
            return this;
        }

        /** Neutral button callback. */
        public Builder c(SingleButtonCallback callback) {
            callbacks[DialogAction.NEUTRAL.ordinal()] = callback;
            return this;
        }

        public Builder a(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        /** Input field with hint and prefill; the callback gets its text on the positive button. */
        public Builder a(CharSequence hint, CharSequence prefill, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputCallback = callback;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder items(Collection<?> items) {
            // Elements must already be CharSequence, since toArray into a CharSequence array
            // throws ArrayStoreException otherwise, while the real library takes each element's
            // toString.
            return items(items.toArray(new CharSequence[0]));
        }

        /** Single-choice list; the callback gets the checked item on the positive button. */
        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            singleChoiceCallback = callback;
            return this;
        }

        /** Builds and shows the dialog. */
        public MaterialDialog i() {
            MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(content);
            dialog.setCancelable(cancelable);
            dialog.setOnDismissListener(dismissListener);
            ListView list = null;
            if (items != null) {
                list = new ListView(context);
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
                if (selectedIndex >= 0) list.setItemChecked(selectedIndex, true);
                dialog.setView(list);
            } else if (inputCallback != null) {
                dialog.input = new EditText(context);
                dialog.input.setHint(inputHint);
                dialog.input.setText(inputPrefill);
                dialog.setView(dialog.input);
            }
            for (DialogAction action : DialogAction.values()) {
                if (buttonTexts[action.ordinal()] != null) {
                    dialog.setButton(-1 - action.ordinal(), buttonTexts[action.ordinal()], (DialogInterface.OnClickListener) null);
                }
            }
            dialog.show();
            // Buttons get their own click listeners so that the dialog stays open without auto-dismiss.
            final ListView choices = list;
            for (DialogAction action : DialogAction.values()) {
                if (buttonTexts[action.ordinal()] == null) continue;
                dialog.getButton(-1 - action.ordinal()).setOnClickListener(v -> {
                    if (callbacks[action.ordinal()] != null) callbacks[action.ordinal()].onClick(dialog, action);
                    if (action == DialogAction.POSITIVE) {
                        int checked = choices == null ? -1 : choices.getCheckedItemPosition();
                        if (singleChoiceCallback != null && checked >= 0) {
                            singleChoiceCallback.onSelection(dialog, choices.getChildAt(checked - choices.getFirstVisiblePosition()),
                                    checked, items[checked]);
                        }
                        if (inputCallback != null) inputCallback.onInput(dialog, dialog.input.getText());
                    }
                    if (autoDismiss) dialog.dismiss();
                });
            }
            return dialog;
        }
    }
}
