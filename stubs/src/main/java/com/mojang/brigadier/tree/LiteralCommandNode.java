// Stand-in for brigadier's LiteralCommandNode (the library is not available here): only what this mod calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;

/** A word of a command, its command (if the input may end here) and the words that may follow. */
public class LiteralCommandNode<S> {
    private final String literal;
    private final Command<S> command;
    private final Map<String, LiteralCommandNode<S>> children = new LinkedHashMap<>();

    public LiteralCommandNode(String literal, Command<S> command) {
        this.literal = literal;
        this.command = command;
    }

    public String getLiteral() {
        return literal;
    }

    public Command<S> getCommand() {
        return command;
    }

    public void addChild(LiteralCommandNode<S> child) {
        children.put(child.literal, child);
    }

    public LiteralCommandNode<S> getChild(String name) {
        return children.get(name);
    }

}
