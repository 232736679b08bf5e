// Stand-in for Minecraft's list tag, holding compounds.
package net.minecraft;

import java.util.ArrayList;

public class class_2499 extends ArrayList<class_2487> {
    public class_2487 method_10602(final int index) {
        return get(index);
    }
}
