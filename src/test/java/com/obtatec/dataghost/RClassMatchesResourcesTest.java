/*
 * Checks that R.java and the packaged resource table agree. It maps the ID of every non-styleable
 * R field to its type and name, then probes each app-package ID of types 1 to 15, up to 64 entries
 * past the highest entry R.java knows for that type. Any defined resource whose name differs from
 * R.java's goes into a list that must be empty.
 */
package com.obtatec.dataghost;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** aapt places a resource that public.xml does not pin silently; this catches it. */
@RunWith(RobolectricTestRunner.class)
public class RClassMatchesResourcesTest {

    @Test
    public void everyResourceUnderResCarriesItsRJavaId() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Map<Integer, String> rIds = new HashMap<>();
        // Indexed by the type byte of an ID laid out as 0x7fTTEEEE; for example, 0x7f030005 is
        // type 3, entry 5.
        int[] maxEntry = new int[16];
        for (Class<?> type : R.class.getClasses()) {
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field f : type.getFields()) {
                int id = f.getInt(null);
                rIds.put(id, type.getSimpleName() + "/" + f.getName());
                int t = (id >> 16) & 0xff;
                maxEntry[t] = Math.max(maxEntry[t], id & 0xffff);
            }
        }
        List<String> wrong = new ArrayList<>();
        for (int t = 1; t < 16; t++) {
            // The 64 extra entries catch resources placed past the last ID that R.java knows for
            // the type.
            for (int e = 0; e <= maxEntry[t] + 64; e++) {
                int id = 0x7f000000 | (t << 16) | e;
                String name;
                try {
                    // Dots become underscores because R field names use underscores where resource
                    // names may have dots.
                    name = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_');
                } catch (Resources.NotFoundException notDefined) {
                    // An ID with no resource is a gap, not an error.
                    continue;
                }
                if (!name.equals(rIds.get(id))) {
                    wrong.add(String.format("%s is 0x%08x in resources.arsc, R.java says %s", name, id, rIds.get(id)));
                }
            }
        }
        assertEquals(new ArrayList<String>(), wrong);
    }
}
