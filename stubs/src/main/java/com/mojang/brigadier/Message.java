// Stand-in for Brigadier's Message (plain behaviour for the project's host; not Mojang's code).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
