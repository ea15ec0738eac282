/* Stand-in for the support MultiDexApplication: on the JVM there is one class path, so it is the plain Application. */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
