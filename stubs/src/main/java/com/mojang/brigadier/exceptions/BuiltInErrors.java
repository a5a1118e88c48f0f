/* Stand-in for Brigadier's built-in parse and dispatch errors (unknown command, bad argument, number and quote errors). */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * The errors are plain static fields here, unlike Brigadier, which reaches them through
 * BuiltInExceptions methods via CommandSyntaxException.BUILT_IN_EXCEPTIONS.
 */
public final class BuiltInErrors {
    public static final SimpleCommandExceptionType UNKNOWN_COMMAND = simple("Unknown or incomplete command");
    public static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    public static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
            simple("Expected whitespace to end one argument, but found trailing data");
    public static final SimpleCommandExceptionType EXPECTED_FLOAT = simple("Expected float");
    public static final DynamicCommandExceptionType INVALID_FLOAT = dynamic("Invalid float '%s'");
    public static final Dynamic2CommandExceptionType FLOAT_TOO_LOW = dynamic2("Float must not be less than %s, found %s");
    public static final Dynamic2CommandExceptionType FLOAT_TOO_HIGH = dynamic2("Float must not be more than %s, found %s");
    public static final SimpleCommandExceptionType EXPECTED_WORD = simple("Expected a word");
    public static final SimpleCommandExceptionType EXPECTED_END_QUOTE = simple("Unclosed quoted string");
    public static final DynamicCommandExceptionType INVALID_ESCAPE = dynamic("Invalid escape sequence '\\%s' in quoted string");

    private BuiltInErrors() {
    }

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType dynamic(String format) {
        return new DynamicCommandExceptionType(a -> new LiteralMessage(String.format(format, a)));
    }

    private static Dynamic2CommandExceptionType dynamic2(String format) {
        return new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage(String.format(format, a, b)));
    }
}
