/*
 * Log sink that writes each chunk handed over by SdkLogger through the delegate's warn level.
 */
package com.mob.bbssdk.impl.support;

class WarnLogger implements SdkLogger.LogSink {
    final SdkLogger owner;

    WarnLogger(SdkLogger owner) {
        this.owner = owner;
    }

    @Override
    public int write(String data) {
        return SdkLogger.delegate.w(data);
    }
}
