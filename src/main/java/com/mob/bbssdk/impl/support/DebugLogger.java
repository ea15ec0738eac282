/*
 * Log sink that writes each chunk handed over by SdkLogger through the delegate's debug level.
 */
package com.mob.bbssdk.impl.support;

class DebugLogger implements SdkLogger.LogSink {
    final SdkLogger owner;

    DebugLogger(SdkLogger owner) {
        this.owner = owner;
    }

    @Override
    public int write(String data) {
        return SdkLogger.delegate.d(data);
    }
}
