/* Stand-in for the support annotation RequiresApi: the API level the code needs. */
package android.support.annotation;

public @interface RequiresApi {
    /**
     * This stub has no value() element, unlike the support annotation, so the level must be given
     * as api.
     */
    int api();
}
