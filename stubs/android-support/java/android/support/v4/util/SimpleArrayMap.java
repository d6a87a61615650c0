/*
 * Stand-in for the old Android support library (com.android.support, not served here), which
 * material-dialogs core 0.9.6.0 (served, used by the app) was built against. Only the members that
 * material-dialogs calls exist; they hand over to the AndroidX classes the app uses.
 */
package android.support.v4.util;

public class SimpleArrayMap<K, V> extends androidx.collection.SimpleArrayMap<K, V> {
}
