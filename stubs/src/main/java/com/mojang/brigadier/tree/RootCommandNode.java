// Stand-in for Brigadier's RootCommandNode (plain behaviour for the project's host; not Mojang's code).
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, source -> true); }
    @Override public String getName() { return ""; }
}
