// Stand-in for Minecraft's player list: a broadcast is kept and printed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3324 {
    public final List<String> broadcasts = new ArrayList<>();

    public void method_43514(final class_2561 message, final boolean overlay) {
        broadcasts.add(message.string());
        System.out.println(message.string());
    }
}
