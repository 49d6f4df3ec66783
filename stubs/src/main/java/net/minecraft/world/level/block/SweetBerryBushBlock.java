// Stand-in for Minecraft's SweetBerryBushBlock: a berry bush (none is in the stand-in's world yet).
package net.minecraft.world.level.block;

public class SweetBerryBushBlock extends BushBlock {
    public SweetBerryBushBlock(SoundType soundType) {
        super(soundType);
    }
}
