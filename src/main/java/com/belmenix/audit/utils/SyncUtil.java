package com.belmenix.audit.utils;

import android.content.Context;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.sync.preprocessors.BasePreProcessor;
import com.belmenix.audit.sync.synchronizers.BaseSynchronizer;
import com.belmenix.audit.tasks.remote.NotifyEventTask;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility method for Sync
 */
public class SyncUtil {
	
	/*
     * Sends the given event through a NotifyEventTask.
     * @param notification the event to send
     */
    public static void sendEvent(String notification) {
		new NotifyEventTask(notification).execute();
	}
	
    /**
	 * Creates an identifier tag out of the provided list of keys for
	 * use in the sync methods.
	 * @param keys the list of unique keys used to identify the object
	 * @return an identifier tag that can be used for comparison
	 */
	public static String getIdentifierTag(Collection<String> keys) {
		// Null or empty keys give null, not a tag, so callers must check for null before comparing
		// tags.
		if (keys == null || keys.isEmpty()) {
			return null;
		}
		String identifierTag = "";
		Iterator<String> iterator = keys.iterator();
		// Keys are joined with underscores in iteration order, so [a, b, c] gives "a_b_c". Both
		// sides of a comparison must use the same key order.
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (iterator.hasNext()) {
				identifierTag += key + "_"; 
			} else {
				identifierTag += key;
			}
		}
		return identifierTag;
	}
    
    /**
	 * Creates an identifier tag out of the provided list of keys for
	 * use in the sync methods.
	 * @param cursor the cursor used for finding each cursor object
	 * @param keys the list of keys unique to the cursor record
	 * @return an identifier tag that can be used for comparison
	 */
	public static String getIdentifierTag(Cursor cursor, String[] keys) {
		if (cursor == null || keys == null || keys.length == 0) {
			return null;
		}
		String identifierTag = "";
		String key = "";
		// Reads each key's column from the current row and joins the values like the collection
		// overload. For example, keys {id, name} on a row with 7 and x give "7_x".
		for (int i=0; i<keys.length-1; i++) {
			key = cursor.getString(cursor.getColumnIndex(keys[i]));
			identifierTag += key + "_";
		}
		String lastKey = keys[keys.length-1];
		try {
			//Can't update field because cursor is closed
			key = cursor.getString(cursor.getColumnIndex(lastKey));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		identifierTag += key;
		return identifierTag;
	}
	
	public static <T extends RemoteObject> void synchronize(Context context, List<T> records, Cursor cursor, String[] keys, String uriString, BaseSynchronizer<T> childSyncMethod, BasePreProcessor<T> preProcessor) {
    	// The preprocessor is optional. When given, it changes the records before the synchronizer
    	// sees them.
    	if (preProcessor != null) {
			preProcessor.preProcessRemoteRecords(records);
		}
		childSyncMethod.synchronize(context, records, cursor, keys, uriString);
	}
	
	/**
     * Create an content-provider compatible selection string to deal with
     * parameterized string queries.
     * 
     * @param data
     *            The data to insert into the selection string.
     * @return An instance of Selection for passing to a content-provider
     *         query.
     */
    public static Selection buildSelection(LinkedHashMap<String, String> data) {
        // An empty map gives an empty query and an empty value array. A content provider treats
        // that as no filter.
        if (data == null) {
            return null;
        }
        String query = "";
        String[] values = new String[data.size()];
        Iterator<Map.Entry<String, String>> iterator = data.entrySet()
                .iterator();

        // The LinkedHashMap keeps insertion order, so each ? lines up with its value. For example,
        // {name=x, id=7} gives "name=? AND id=?" with values [x, 7].
        int i = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, String> pair = iterator.next();
            if (iterator.hasNext()) {
                query += pair.getKey() + "=? AND ";
            } else {
                query += pair.getKey() + "=?";
            }
            values[i++] = pair.getValue();
        }
        return new Selection(query, values);
    }
    
    /**
     * An SQL selection clause and its parameters.
     */
    public static class Selection {
        private String mQuery;
        private String[] mValues;

        public Selection(String query, String[] values) {
            this.mQuery = query;
            this.mValues = values;
        }

        public String getQuery() {
            return this.mQuery;
        }

        public String[] getValues() {
            return this.mValues;
        }
    }
}
