// Stand-in for Minecraft 1.21.1, which no registry here serves: only the members the mod and the launcher call.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSources;

public abstract class Entity {
    private double x;
    private double z;

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.z = z;
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }
}
