// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException: a command error with its message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final SimpleCommandExceptionType type;
    private final Message message;

    public CommandSyntaxException(SimpleCommandExceptionType type, Message message) {
        // Always drops the stack trace; Brigadier keeps it by default.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
    }

    public SimpleCommandExceptionType getType() { return type; }

    public Message getRawMessage() { return message; }
}
