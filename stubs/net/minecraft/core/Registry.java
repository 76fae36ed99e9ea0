// Stand-in for Minecraft 1.21.1, which no registry here serves: only the members the mod and the launcher call.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        registry.entries.put(id, value);
        return value;
    }

    public Set<ResourceLocation> keySet() {
        return entries.keySet();
    }

    public T get(ResourceLocation id) {
        return entries.get(id);
    }
}
