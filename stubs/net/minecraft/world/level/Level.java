// Stand-in for Minecraft 1.21.1, which no registry here serves: only the members the mod and the launcher call.
package net.minecraft.world.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.border.WorldBorder;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final WorldBorder worldBorder;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        // Each level builds its own border, named by the dimension's id for printing; the game's
        // WorldBorder takes no name.
        this.worldBorder = new WorldBorder(dimension.location().toString());
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }
}
