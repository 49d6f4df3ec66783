// Stand-in for Forge's IModInfo: one mod's entry in its mods.toml.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();
}
