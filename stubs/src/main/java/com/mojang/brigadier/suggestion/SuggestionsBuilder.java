/* Stand-in for Brigadier's SuggestionsBuilder: collects suggestions for the input from a start index (the token being typed). */
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final int start;
    private final String remaining;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.start = start;
        // A start past the input's end gives an empty remainder here, where Brigadier's substring
        // would throw.
        this.remaining = input.substring(Math.min(start, input.length()));
    }

    /** The text typed so far for this token. */
    public String getRemaining() {
        return remaining;
    }

    /** Adds the text unless it is exactly what is already typed. */
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining)) {
            result.add(new Suggestion(start, text));
        }
        return this;
    }

    public Suggestions build() {
        return new Suggestions(result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
