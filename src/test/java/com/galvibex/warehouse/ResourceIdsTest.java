/*
 * Checks that every id compiled into R matches the id the runtime resources give for the same type
 * and name.
 */
package com.galvibex.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyWrittenResourceKeepsItsRJavaId() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int written = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                // The nested class's simple name, such as layout or string, serves as the resource
                // type; getIdentifier returns 0 when no resource of that name exists, and such
                // fields are skipped.
                int id = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.galvibex.warehouse");
                if (id != 0) {
                    written++;
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                }
            }
        }
        // At least one field must match, so a lookup that finds nothing cannot pass.
        assertTrue(written > 0);
    }
}
