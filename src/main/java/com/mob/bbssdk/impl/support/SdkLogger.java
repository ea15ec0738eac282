/*
 * Logger facade that sends a lone String message through a LogSink and hands every other call to
 * an NLog-based delegate tagged "BBSSDK". Messages of 900 characters or more are split into
 * 900-character pieces first. getInstance must be called before anything else, since it creates
 * the delegate that the sinks and fallbacks use. When debugEnabled is set and System.out was
 * found, single-string d calls are printed to the console in the same pieces instead.
 */
package com.mob.bbssdk.impl.support;

import com.mob.bbssdk.impl.Logger;
import com.mob.tools.log.NLog;
import com.mob.tools.utils.ReflectHelper;

import java.io.PrintStream;

public class SdkLogger implements Logger {
	private static final Integer maxChunkLength = 900;
    public static Boolean debugEnabled = false;
	private static Logger instance;
	static Logger delegate;
    private static PrintStream console;

	public synchronized static Logger getInstance() {
		if (null == instance) {
			instance = new SdkLogger();
			delegate = new SdkNLog();
            try {
                // System.out is looked up by reflection. If the lookup fails, console stays null
                // and d skips the console path.
                console = (PrintStream) ReflectHelper.getStaticField("System", "out");
            } catch (Throwable t) {
                // ignore
            }
		}

		return instance;
	}

	@Override
	public int v(Object tag, Object... msg) {
		// Only a lone String with no arguments is chunked; a tag with arguments goes straight to
		// the delegate.
		if (tag instanceof String && (msg == null || (msg != null && msg.length == 0))) {
			return logMessage((String) tag, new VerboseLogger(this));
		}
		return delegate.v(tag, msg);
	}

	@Override
	public int d(Throwable tr) {
	    return delegate.d(tr);
    }

	@Override
	public int d(Object tag, Object... msg) {
        // With debug on, a single String is printed to the console; anything else goes to the
        // delegate.
        if (debugEnabled && console != null && tag instanceof String && (msg == null || msg.length == 0)) {
            printChunks((String) tag, console);
            return 0;
        }

		if (tag instanceof String && (msg == null || (msg != null && msg.length == 0))) {
			return logMessage((String) tag, new DebugLogger(this));
		}
		return delegate.d(tag, msg);
	}

	@Override
	public int w(Object tag, Object... msg) {
		if (tag instanceof String && (msg == null || (msg != null && msg.length == 0))) {
			return logMessage((String) tag, new WarnLogger(this));
		}
		return delegate.w(tag, msg);
	}

	private int logMessage(String tag, LogSink sink) {
		int result;

		// Example: a 2000-character message is written as pieces of 900, 900 and 200 characters,
		// and the call returns 0. An 899-character message is written once, and that write's
		// result is returned.
		if (tag.length() >= maxChunkLength) {
			logChunks(tag, sink);
			result = 0;
		} else {
			result = sink.write(tag);
		}

		return result;
	}

	private void logChunks(String tag, LogSink sink) {
		int maxLogSize = maxChunkLength;
		int start;
		int end;

		// The loop runs length/900 + 1 times. When the length is an exact multiple, for example
		// 1800, the last pass takes substring(1800, 1800) and writes an empty string.
		for (int i = 0; i <= tag.length() / maxLogSize; i++) {
			start = i * maxLogSize;
			end = (i + 1) * maxLogSize;
			end = end > tag.length() ? tag.length() : end;
			sink.write(tag.substring(start, end));
		}
	}

    private void printChunks(String tag, PrintStream ps) {
        int maxLogSize = maxChunkLength;
        int start;
        int end;

        for (int i = 0; i <= tag.length() / maxLogSize; i++) {
            start = i * maxLogSize;
            end = (i + 1) * maxLogSize;
            end = end > tag.length() ? tag.length() : end;
            ps.println(tag.substring(start, end));
        }
    }

	static class SdkNLog extends NLog implements Logger {
		private SdkNLog() {
			// Registers an NLogCollector under the same "BBSSDK" tag that getSDKTag returns.
			setCollector("BBSSDK", new NLogCollector(this));
		}

		@Override
		protected String getSDKTag() {
			return "BBSSDK";
		}
	}

	/**
	 * Each implementation picks the delegate level (verbose, debug or warn) at which every chunk
	 * is written.
	 */
	interface LogSink {
		int write(String data);
	}
}
