// Stand-in for Minecraft's server chunk manager: only the chunk tickets, by packed chunk position.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_3215 {
    public final Map<Long, List<Ticket<?>>> tickets = new HashMap<>();

    /** Adds a ticket at level 33 - radius, unless the chunk holds the same one. */
    public <T> void method_17297(final class_3230<T> type, final class_1923 pos, final int radius, final T argument) {
        final Ticket<T> ticket = new Ticket<>(type, 33 - radius, argument);
        final List<Ticket<?>> held = tickets.computeIfAbsent(pos.method_8324(), ignored -> new ArrayList<>());

        if (held.stream().noneMatch(ticket::sameAs)) {
            held.add(ticket);
        }
    }

    public <T> void method_17300(final class_3230<T> type, final class_1923 pos, final int radius, final T argument) {
        final List<Ticket<?>> held = tickets.get(pos.method_8324());

        if (held != null && held.removeIf(new Ticket<>(type, 33 - radius, argument)::sameAs) && held.isEmpty()) {
            tickets.remove(pos.method_8324());
        }
    }

    /** The host's reading: each chunk where a ticket has this argument, with that ticket's level. */
    public Map<Long, Integer> levelsHeldBy(final Object argument) {
        final Map<Long, Integer> levels = new HashMap<>();
        tickets.forEach((chunk, held) -> held.stream()
                .filter(ticket -> argument.equals(ticket.argument()))
                .forEach(ticket -> levels.put(chunk, ticket.level())));
        return levels;
    }

    /** Tickets of one type and level are told apart by their argument, through the type's comparator. */
    public record Ticket<T>(class_3230<T> type, int level, T argument) {
        @SuppressWarnings("unchecked")
        private boolean sameAs(final Ticket<?> other) {
            return other.type == type && other.level == level && type.comparator().compare(argument, (T) other.argument) == 0;
        }
    }
}
