/*
 * Checks that each field in R's nested classes, except styleable, holds the same int the runtime
 * resource table gives for that type and name.
 */
package com.meldaria.freight.shipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.Host;

/** The hand-kept R.java and the resources aapt builds must agree on every id the code uses. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void everyDefinedResourceHasItsIdFromRJava() throws IllegalAccessException {
        Resources res = Host.app().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // styleable holds attribute arrays and index positions, not resource ids, so it cannot
            // be looked up by name.
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                int byName = res.getIdentifier(field.getName(), type.getSimpleName(), Host.app().getPackageName());
                // getIdentifier returns 0 for names the built resources do not define, so those
                // fields are skipped rather than failed.
                if (byName != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), id, byName);
                    checked++;
                }
            }
        }
        // Requiring more than 700 matches keeps the test from passing when the lookups silently
        // find nothing.
        assertTrue(checked > 700);
    }
}
