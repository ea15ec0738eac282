/*
 * Installs a printer on the main Looper and turns its dispatch lines into TraceRecorder calls:
 * onDispatchStart when a message starts and onDispatchFinish when it ends, so each main-thread
 * message is bracketed by the pair.
 */
package com.example.dwd.myapplication.trace;

import android.os.Looper;
import android.util.Printer;

public class LooperMonitor {

    // 开始进行loop消息的监控
    public static void startMessageLogging() {
        // This replaces any printer set on the main Looper before.
        Looper.getMainLooper().setMessageLogging(new Printer() {

            private static final String DISPATCH_PREFIX = ">>>>> Dispatching";
            private static final String FINISH_PREFIX = "<<<<< Finished";

            @Override
            public void println(String x) {
                // 到达Looper.loop，消息开始被派发
                if (x.startsWith(DISPATCH_PREFIX)) {
                    TraceRecorder.getInstance().onDispatchStart();
                }

                // 消息派发完毕
                if (x.startsWith(FINISH_PREFIX)) {
                 TraceRecorder.getInstance().onDispatchFinish();
                }
            }
        });
    }


}
