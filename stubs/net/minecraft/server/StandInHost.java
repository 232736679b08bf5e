// Stand-in for the host: starts the mod as Fabric Loader does, then runs one level of a Minecraft
// server, driven by commands read from standard input. No part of Minecraft beyond that.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.IntSummaryStatistics;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1688;
import net.minecraft.class_1696;
import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

public final class StandInHost {
    private static final Pattern MAIN_ENTRYPOINT = Pattern.compile("\"main\"\\s*:\\s*\\[\\s*\"([^\"]+)\"");
    private static final String USAGE = "usage: cart NAME furnace|minecart X Z VX VZ | speed NAME VX VZ | tick N | unload NAME | restart";

    public final MinecraftServer server = new MinecraftServer();
    public final Map<String, class_1688> carts = new LinkedHashMap<>();
    public class_3218 level = new class_3218(server, new class_5321<>("minecraft:overworld"), new LinkedHashMap<>());

    public StandInHost() {
        ServerWorldEvents.LOAD.invoker().accept(server, level);
    }

    public static void main(final String[] args) throws Exception {
        startMods();
        final StandInHost host = new StandInHost();
        final BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

        for (String line = input.readLine(); line != null; line = input.readLine()) {
            host.run(line);
        }
    }

    /** Creates the main entrypoint of each fabric.mod.json on the class path and initialises it. */
    public static void startMods() throws Exception {
        final Enumeration<URL> modFiles = StandInHost.class.getClassLoader().getResources("fabric.mod.json");

        while (modFiles.hasMoreElements()) {
            try (InputStream modFile = modFiles.nextElement().openStream()) {
                final Matcher main = MAIN_ENTRYPOINT.matcher(new String(modFile.readAllBytes(), StandardCharsets.UTF_8));

                // Only the first main entry of each file is started, and only in plain string
                // form. Fabric Loader starts every main entry, including ones written as objects
                // with an adapter.
                if (main.find()) {
                    ((ModInitializer) Class.forName(main.group(1)).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
    }

    /** Runs one command, then prints the chunk tickets that each cart holds. */
    public void run(final String line) {
        final String[] words = line.trim().split("\\s+");

        try {
            switch (words[0]) {
                case "cart" -> addCart(words[1], words[2], Double.parseDouble(words[3]), Double.parseDouble(words[4]), words[5], words[6]);
                case "speed" -> cart(words[1]).velocity = velocity(words[2], words[3]);
                case "tick" -> tick(Integer.parseInt(words[1]));
                case "unload" -> {
                    final class_1688 cart = cart(words[1]);
                    carts.remove(words[1]);
                    level.entities.remove(cart.method_5667());
                    ServerEntityEvents.ENTITY_UNLOAD.invoker().accept(cart, level);
                }
                case "restart" -> restart();
                default -> throw new IllegalArgumentException(words[0]);
            }
        } catch (final IllegalArgumentException | IndexOutOfBoundsException exception) {
            System.out.println(USAGE);
            return;
        }

        printTickets();
    }

    private void addCart(final String name, final String kind, final double x, final double z, final String velocityX, final String velocityZ) {
        final class_1688 cart = switch (kind) {
            case "furnace" -> new class_1696(level, x, z);
            case "minecart" -> new class_1688(level, x, z) {
            };
            default -> throw new IllegalArgumentException(kind);
        };
        cart.velocity = velocity(velocityX, velocityZ);
        carts.put(name, cart);
        level.entities.put(cart.method_5667(), cart);
        ServerEntityEvents.ENTITY_LOAD.invoker().accept(cart, level);
    }

    private void tick(final int count) {
        for (int tick = 0; tick < count; tick++) {
            for (final class_1297 entity : level.entities.values()) {
                // Velocity moves each entity unchanged every tick, with none of Minecraft's
                // friction, rail or collision handling.
                entity.x += entity.velocity.field_1352;
                entity.z += entity.velocity.field_1350;
            }

            ServerTickEvents.END_WORLD_TICK.invoker().accept(level);
        }
    }

    /** A server stop and start: save, unload, load a new level from the save, then the same carts into it. */
    private void restart() {
        final class_3218 stopped = level;
        level = new class_3218(server, stopped.method_27983(), stopped.method_17983().save());
        ServerWorldEvents.UNLOAD.invoker().accept(server, stopped);
        ServerWorldEvents.LOAD.invoker().accept(server, level);

        for (final class_1297 entity : stopped.entities.values()) {
            entity.level = level;
            level.entities.put(entity.method_5667(), entity);
            // The same entity objects, with the same UUIDs, move into the new level; Minecraft
            // would read entities back from the save.
            ServerEntityEvents.ENTITY_LOAD.invoker().accept(entity, level);
        }
    }

    private void printTickets() {
        for (final Map.Entry<String, class_1688> cart : carts.entrySet()) {
            final Map<Long, Integer> held = level.method_14178().levelsHeldBy(cart.getValue().method_5667());
            final IntSummaryStatistics x = new IntSummaryStatistics();
            final IntSummaryStatistics z = new IntSummaryStatistics();
            held.keySet().forEach(chunk -> {
                final class_1923 pos = new class_1923(chunk);
                x.accept(pos.field_9181);
                z.accept(pos.field_9180);
            });
            System.out.println(x.getCount() == 0 ? cart.getKey() + ": no chunks" : String.format("%s: %d chunks, x %d..%d, z %d..%d, level %s",
                    cart.getKey(), x.getCount(), x.getMin(), x.getMax(), z.getMin(), z.getMax(), new TreeSet<>(held.values())));
        }
    }

    private class_1688 cart(final String name) {
        final class_1688 cart = carts.get(name);

        if (cart == null) {
            throw new IllegalArgumentException(name);
        }

        return cart;
    }

    private static class_243 velocity(final String x, final String z) {
        return new class_243(Double.parseDouble(x), 0, Double.parseDouble(z));
    }
}
