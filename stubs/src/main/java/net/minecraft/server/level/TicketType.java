/* Stand-in for Minecraft's TicketType: a named kind of chunk ticket. */
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;

    private TicketType(String name) {
        this.name = name;
    }

    /** create(name, comparator, lifespan) */
    public static <T> TicketType<T> m_9465_(String name, Comparator<T> comparator, int lifespan) {
        // The comparator and lifespan are dropped here; the real ticket type keeps both for
        // ordering and expiry.
        return new TicketType<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
