// Stand-in for Minecraft 1.21.1, which no registry here serves: only the members the mod and the launcher call.
package net.minecraft.world.level.border;

import host.Launcher;

/** A square border; each change of its size or center is printed with its dimension. */
public class WorldBorder {
    private final String dimension;
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7D;

    public WorldBorder(String dimension) {
        this.dimension = dimension;
    }

    public void setCenter(double x, double z) {
        if (x == centerX && z == centerZ) return;
        centerX = x;
        centerZ = z;
        show();
    }

    public void setSize(double size) {
        if (size == this.size) return;
        this.size = size;
        show();
    }

    public double getSize() {
        return size;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterZ() {
        return centerZ;
    }

    /** Distance to the nearest edge: positive inside, negative outside. */
    public double getDistanceToBorder(double x, double z) {
        double half = size / 2.0D;
        return Math.min(Math.min(z - (centerZ - half), centerZ + half - z), Math.min(x - (centerX - half), centerX + half - x));
    }

    private void show() {
        Launcher.show("[border] " + dimension + ": size " + size + ", center " + centerX + " / " + centerZ);
    }
}
