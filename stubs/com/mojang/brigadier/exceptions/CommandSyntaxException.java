// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (GalraTra test host).
package com.mojang.brigadier.exceptions;

import javax.annotation.Nullable;

/** A command that can't be read or run; input and cursor say where, when known. */
public class CommandSyntaxException extends Exception {
    @Nullable
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, @Nullable String input, int cursor) {
        // Stack traces are off, unlike Brigadier's default.
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    @Nullable
    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
