// Stand-in for Minecraft's saved-data manager: data by key, read from the saved tags or made anew.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_26 {
    private final Map<String, class_2487> tags;
    private final Map<String, class_18> loaded = new HashMap<>();

    public class_26(final Map<String, class_2487> tags) {
        this.tags = tags;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(final class_18.class_8645<T> factory, final String key) {
        return (T) loaded.computeIfAbsent(key, ignored -> tags.containsKey(key) ? factory.load().apply(tags.get(key), null) : factory.constructor().get());
    }

    /** Writes every dirty data to its tag and returns all the tags. */
    public Map<String, class_2487> save() {
        loaded.forEach((key, data) -> {
            if (data.dirty) {
                tags.put(key, data.method_75(new class_2487(), null));
                data.dirty = false;
            }
        });
        return tags;
    }
}
