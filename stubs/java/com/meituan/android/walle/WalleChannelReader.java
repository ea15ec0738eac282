/* Stand-in for Walle's channel reader, which reads the channel from the APK's signing block. This
 * build makes no APK, so there is no channel block and the answer is null. */
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static String getChannel(Context context) {
        return null;
    }
}
