/* Stand-in for the support annotation Keep: marks code that a shrinker must keep. */
package android.support.annotation;

public @interface Keep {
}
