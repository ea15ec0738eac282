/* Stand-in for the update library's UpdateConfiguration (obfuscated names as the callers use them):
 * keeps the force flag and the button listener. */
package com.azhon.appupdate.b;

public class a_2 {
    /** Button ids: 0 = update, 1 = cancel. */
    public interface OnButtonClickListener {
        void onButtonClick(int id);
    }

    public boolean force;
    public OnButtonClickListener listener;

    public void e(boolean force) {
        this.force = force;
    }

    // b, d, f, c: the real downloader's notification, install and toast options; no downloader here.
    public void b(boolean flag) {
    }

    public void d(boolean flag) {
    }

    public void f(boolean flag) {
    }

    public void c(boolean flag) {
    }

    public void a(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
