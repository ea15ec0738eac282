/*
 * Log sink that writes each chunk handed over by SdkLogger through the delegate's verbose level.
 */
package com.mob.bbssdk.impl.support;

class VerboseLogger implements SdkLogger.LogSink {
    final SdkLogger owner;

    VerboseLogger(SdkLogger owner) {
        this.owner = owner;
    }

    @Override
    public int write(String data) {
        return SdkLogger.delegate.v(data);
    }
}
