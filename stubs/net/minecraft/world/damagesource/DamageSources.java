// Stand-in for Minecraft 1.21.1, which no registry here serves: only the members the mod and the launcher call.
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource outOfBorder() {
        return new DamageSource("outsideBorder");
    }
}
