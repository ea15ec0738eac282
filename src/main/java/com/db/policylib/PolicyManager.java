/*
 * Process-wide singleton that runs a one-time consent dialog and a few permission helpers.
 * showPolicyDialog skips the dialog when the "rule" preference is already true. Otherwise it shows
 * a non-cancellable dialog whose text can carry up to two 《…》 links, and the confirm button
 * records acceptance through acceptRule. The same "rule" preferences file also stores named
 * boolean flags through setFlag, getFlag and areAllFlagsSet. Permission state is read through
 * ContextCompat and ActivityCompat, and results go back through the nested listener interfaces.
 */
package com.db.policylib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PolicyManager {
    /**
     * Starts as defaultMessage; setMessage replaces it with whatever value it is given.
     */
    private String message = defaultMessage;
    /**
     * volatile, so the double-checked locking in getInstance cannot hand another thread a partly
     * built instance.
     */
    private static volatile PolicyManager instance;

    private PolicyManager() {

    }

    public static final String defaultMessage = "应用需要下列权限才可以正常使用";

    public static PolicyManager getInstance() {
        // The first check avoids taking the lock once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (PolicyManager.class) {
                if (instance == null) {
                    instance = new PolicyManager();
                }
            }
        }
        return instance;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }


    public boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Counts pairs where a requested name equals a policy's permission and that policy's
     * isRequest() is true; a name matching two such policies counts twice. Any count above zero
     * reports true, and null or empty inputs report false. For example, permissions [CAMERA, SMS]
     * with policies CAMERA(request=true) and SMS(request=false) give count 1 and onResult(true).
     * With a null callback nothing is reported.
     */
    public void checkRequested(ArrayList<String> permissions, List<PermissionPolicy> policies, ResultCallback callback) {
        int count = 0;
        if (permissions != null && policies != null && permissions.size() > 0) {
            for (int i = 0; i < permissions.size(); i++) {
                for (int j = 0; j < policies.size(); j++) {
                    if (permissions.get(i).equals(policies.get(j).getPermission())) {
                        if (policies.get(j).isRequest()) {
                            count++;
                        }
                    }
                }
            }
        }
        if (callback != null && count > 0) {
            callback.onResult(true);
        } else if (callback != null) {
            callback.onResult(false);
        }
    }


    public void showPolicyDialog(final Context context, String title, String text, int colorId,
                                 final PolicyListener listener) {
        // Once accepted, later calls report true at once and show nothing, so the dialog keeps
        // appearing only until the user confirms.
        if (isRuleAccepted(context)) {
            if (listener != null) {
                listener.onResult(true);
            }
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.POLICY_DIALOG);
        // Neither touching outside the dialog nor Back closes it, so a result comes only from the
        // two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_rule);
        dialog.show();

        TextView confirmView = dialog.findViewById(R.id.tv_ok);
        TextView cancelView = dialog.findViewById(R.id.tv_cancel);
        TextView  titleView =  dialog.findViewById(R.id.tv_title);
        TextView  textView = dialog.findViewById(R.id.tv_text);
        titleView.setText(title);
        // Only the first 《 and the first 》 are used; if the text has no 《, firstIndex is -1 and
        // the text is shown without links.
        int firstIndex = text.indexOf("《");
        int firstLastIndex = text.indexOf("》") + 1;

        // start of the second 《...》 link, -1 if there is none
        int lastIndex = text.indexOf("《", firstIndex + 1);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onFirstLinkClick();
                }
            }
        };
        // Example: for the text "x《A》y《B》", firstIndex is 1 and firstLastIndex is 4, so "《A》"
        // becomes the first link. lastIndex is then 5, and the second link ends one past the last
        // 》, at 8.
        if (firstIndex != -1) {
            builder.setSpan(clickableSpan, firstIndex, firstLastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(colorId));
            builder.setSpan(colorSpan, firstIndex, firstLastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it the
        // links would be coloured but inert.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
        if (lastIndex != -1) {
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onSecondLinkClick();
                    }
                }
            };

            // The second link runs from the second 《 to the last 》 in the text, so a third 《…》
            // would be folded into this link.
            builder.setSpan(clickableSpan2, lastIndex, text.lastIndexOf("》") + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(context.getResources().getColor(colorId));
            builder.setSpan(colorSpan2, lastIndex, text.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(builder);
        }

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then true is reported, then acceptance is
                // persisted.
                dialog.dismiss();
                if (listener != null) {
                    listener.onResult(true);
                }
                // commit() writes synchronously, so the next showPolicyDialog call already sees
                // the acceptance.
                acceptRule(context);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes nothing, so the dialog shows again on the next call.
                dialog.dismiss();
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }


    public boolean shouldShowRationale(Context context, String permission) {
        // context must be an Activity; any other Context fails the cast with a ClassCastException.
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
    }


    /**
     * Already granted permissions are skipped. Returns true at the first denied permission for
     * which the system would show a rationale, and false otherwise, including for an empty list.
     */
    public boolean anyShouldShowRationale(Context context, ArrayList<String> permissions) {
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            if (!isGranted(context, permission)) {
                if (shouldShowRationale(context, permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isRuleAccepted(Context context) {
        // "rule" is both the name of the preferences file and the key of the acceptance flag.
        SharedPreferences sp = context.getSharedPreferences("rule", Context.MODE_PRIVATE);
        return sp.getBoolean("rule", false);
    }

    public void acceptRule(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("rule", Context.MODE_PRIVATE).edit();
        editor.putBoolean("rule", true).commit();
    }

    public void rejectRule(Context context) {
        // Setting the flag back to false makes showPolicyDialog display the dialog again.
        SharedPreferences.Editor editor = context.getSharedPreferences("rule", Context.MODE_PRIVATE).edit();
        editor.putBoolean("rule", false).commit();
    }

    /**
     * Flags live in the same "rule" file as the acceptance key, so setFlag(context, "rule") has
     * the same effect as acceptRule. This method can only set a flag to true.
     */
    public void setFlag(Context context, String str) {
        SharedPreferences.Editor editor = context.getSharedPreferences("rule", Context.MODE_PRIVATE).edit();
        editor.putBoolean(str, true).commit();
    }

    public boolean getFlag(Context context, String str) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("rule", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(str, false);
    }

    /**
     * Every name must have been set through setFlag; an empty argument list yields true.
     */
    public boolean areAllFlagsSet(Context context, @NonNull String... args) {
        for (int i = 0; i < args.length; i++) {
            if (!getFlag(context, args[i])) {
                return false;
            }
        }

        return true;
    }

    public interface PolicyListener {
        void onResult(boolean isGranted);

        void onFirstLinkClick();

        void onSecondLinkClick();
    }

    public interface ResultCallback {
        void onResult(boolean isRequested);
    }

    public interface CompletionCallback {
        void onComplete();
    }

    public interface CodeCallback {
        void onCode(int code);
    }

}
