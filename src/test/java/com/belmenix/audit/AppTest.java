package com.belmenix.audit;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import app.database.tables.AuditDatabase;

/**
 * Base of the tests: Robolectric starts a new NMKApplication for each test but keeps the
 * static singletons, which would carry the last test's database over to the next one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void closeDatabase() throws Exception {
        Field instance = AuditDatabase.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        AuditDatabase database = (AuditDatabase) instance.get(null);
        if (database != null) {
            database.close();
            instance.set(null, null);
        }
    }
}
