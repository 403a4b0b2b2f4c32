// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a parse error with its position.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // Never records a stack trace, unlike Brigadier, where ENABLE_COMMAND_STACK_TRACES
        // defaults to true.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String msg = message.getString();
        if (input == null || cursor < 0) return msg;
        int c = Math.min(input.length(), cursor);
        return msg + " at position " + cursor + ": " + (c > 10 ? "..." : "") + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
    }
}
