/* Stand-in for Brigadier's Suggestion: a text proposed to replace the input from a start index to its end. */
package com.mojang.brigadier.suggestion;

/**
 * Holds only a start index, not Brigadier's StringRange and tooltip.
 */
public class Suggestion {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion && ((Suggestion) o).start == start && ((Suggestion) o).text.equals(text);
    }

    @Override
    public int hashCode() {
        return 31 * start + text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
