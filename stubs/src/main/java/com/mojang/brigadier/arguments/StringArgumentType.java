/* Stand-in for Brigadier's StringArgumentType: a single word, a quotable phrase, or the rest of the line. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInErrors;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    public enum StringType { SINGLE_WORD, QUOTABLE_PHRASE, GREEDY_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) {
        this.type = type;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(StringType.SINGLE_WORD);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (type == StringType.GREEDY_PHRASE) {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getTotalLength());
            return rest;
        }
        if (type == StringType.QUOTABLE_PHRASE && reader.canRead() && StringReader.isQuotedStringStart(reader.peek())) {
            return reader.readString();
        }
        String word = reader.readUnquotedString();
        // An empty unquoted token throws here, unlike Brigadier, whose word and quotable parsing
        // return the empty string.
        if (word.isEmpty()) {
            throw BuiltInErrors.EXPECTED_WORD.createWithContext(reader);
        }
        return word;
    }

    @Override
    public String toString() {
        return "string(" + type + ")";
    }
}
