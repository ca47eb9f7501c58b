// Stands in for Brigadier's CommandSyntaxException, with only the members the mod and the other stand-ins call.
package com.mojang.brigadier.exceptions;

/**
 * Stand-in for Brigadier's CommandSyntaxException (thrown by the block-state parser), with only
 * the members the mod and the other stand-ins call.
 */
public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    /**
     * Takes the message as a plain string, whereas Brigadier's constructor takes an exception type
     * and a Message.
     */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int c = Math.min(input.length(), cursor);
        return rawMessage + " at position " + c + ": " + (c > 10 ? "..." : "")
                + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
    }
}
