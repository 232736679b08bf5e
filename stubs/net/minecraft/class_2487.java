// Stand-in for Minecraft's compound tag: values by key.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 {
    private final Map<String, Object> values = new HashMap<>();

    public void method_25927(final String key, final UUID value) {
        values.put(key, value);
    }

    public UUID method_25926(final String key) {
        return (UUID) values.get(key);
    }

    public void method_10564(final String key, final long[] value) {
        values.put(key, value.clone());
    }

    public long[] method_10565(final String key) {
        return values.get(key) instanceof long[] value ? value.clone() : new long[0];
    }

    public void method_10566(final String key, final class_2499 list) {
        values.put(key, list);
    }

    /** type 10 asks for a list of compounds; absent, an empty list. */
    public class_2499 method_10554(final String key, final int type) {
        // Other types give an empty list here; Minecraft returns a stored list of that type.
        return type == 10 && values.get(key) instanceof class_2499 list ? list : new class_2499();
    }
}
