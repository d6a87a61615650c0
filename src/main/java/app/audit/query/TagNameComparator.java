/*
 * Orders RemoteTag values by name using compareValues, so a null name sorts before any non-null
 * name.
 */
package app.audit.query;

import com.belmenix.audit.models.remote.RemoteTag;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class TagNameComparator<T> implements Comparator<T> {
   public final int compare(T first, T second) {
      return ComparisonsKt.compareValues(((RemoteTag)first).getName(), ((RemoteTag)second).getName());
   }
}
