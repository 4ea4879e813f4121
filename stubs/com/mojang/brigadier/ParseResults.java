// Stand-in for Brigadier's com.mojang.brigadier.ParseResults (GalraTra test host).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import javax.annotation.Nullable;

/** What the dispatcher read of a command line: the context so far, the reader where it stopped, the argument error if any. */
public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final StringReader reader;
    @Nullable
    private final CommandSyntaxException error;

    public ParseResults(CommandContextBuilder<S> context, StringReader reader, @Nullable CommandSyntaxException error) {
        this.context = context;
        this.reader = reader;
        this.error = error;
    }

    public CommandContextBuilder<S> getContext() {
        return context;
    }

    public StringReader getReader() {
        return reader;
    }

    @Nullable
    public CommandSyntaxException getError() {
        return error;
    }
}
