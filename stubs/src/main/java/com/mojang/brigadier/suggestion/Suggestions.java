/* Stand-in for Brigadier's Suggestions: the collected suggestions, without duplicates, sorted case-insensitively. */
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(Collection<Suggestion> suggestions) {
        // Sorts and drops duplicates in the constructor; Brigadier does this in
        // Suggestions.create.
        List<Suggestion> sorted = new ArrayList<>(new LinkedHashSet<>(suggestions));
        sorted.sort(Comparator.comparing((Suggestion s) -> s.getText().toLowerCase(java.util.Locale.ROOT))
                .thenComparing(Suggestion::getText));
        this.list = List.copyOf(sorted);
    }

    @Override
    public String toString() {
        return "Suggestions" + list;
    }
}
