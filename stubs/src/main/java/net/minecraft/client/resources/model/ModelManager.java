// Stand-in for Minecraft's ModelManager: the baked block and item models (armour trims take their atlas from it;
// the stand-in draws no trims, so it holds nothing).
package net.minecraft.client.resources.model;

public class ModelManager {
}
