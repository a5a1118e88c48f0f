/* Stand-in for Brigadier's CommandSyntaxException: a user-facing command error with its Message and, optionally, where in the input it happened. */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    private static final int CONTEXT_LENGTH = 10;
    private final transient Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    /**
     * Keeps no exception type, unlike Brigadier, whose constructors take the CommandExceptionType
     * first and expose it through getType.
     */
    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString());
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The raw message, followed by the position and the input up to it when known. */
    @Override
    public String getMessage() {
        String text = message.getString();
        String context = getContext();
        return context == null ? text : text + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() {
        return message;
    }

    /** Up to ten characters of input before the cursor, marked "<--[HERE]"; null without input. */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int at = Math.min(cursor, input.length());
        return (at > CONTEXT_LENGTH ? "..." : "") + input.substring(Math.max(0, at - CONTEXT_LENGTH), at) + "<--[HERE]";
    }

    public int getCursor() {
        return cursor;
    }
}
