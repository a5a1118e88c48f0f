/* Stand-in for Brigadier's ImmutableStringReader: read-only view of a string and a cursor into it. */
package com.mojang.brigadier;

/**
 * This interface has fewer members than Brigadier's: there is no getRead, peek(int offset) or
 * getRemainingLength.
 */
public interface ImmutableStringReader {
    String getString();

    int getCursor();

    default int getTotalLength() {
        return getString().length();
    }

    default String getRemaining() {
        return getString().substring(getCursor());
    }

    default boolean canRead(int length) {
        return getCursor() + length <= getTotalLength();
    }

    default boolean canRead() {
        return canRead(1);
    }

    default char peek() {
        return getString().charAt(getCursor());
    }
}
