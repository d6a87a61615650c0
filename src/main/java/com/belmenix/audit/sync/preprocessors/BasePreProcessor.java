package com.belmenix.audit.sync.preprocessors;

import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

/**
 * Strategy Pattern
 * Will process all record that came to from server before they going to insert to table
 * for example you may want to add media to given audit item after you download it.
 */
public abstract class BasePreProcessor<T extends RemoteObject> {

     /**
      * Changes the given records in place before they are inserted; nothing is returned.
      */
     public abstract void preProcessRemoteRecords(List<T> records);
}
