// Stand-in for Minecraft's CommandBuildContext: handed to command registration (no registry look-ups are needed here).
package net.minecraft.commands;

public class CommandBuildContext {
}
