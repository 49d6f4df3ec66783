// Stand-in for Brigadier's CommandExceptionType (plain behaviour for the project's host; not Mojang's code).
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
