/*
 * Keeps the server-wide border state as saved data stored with the overworld: a global timer in
 * seconds, a global XP level with progress, and per-dimension border centers split into a custom
 * map and an automatic map. get fetches the single instance or creates it. load rebuilds it from
 * NBT and save writes it back, and both clamp values so negative counters and out-of-range
 * progress are never kept. Mutators call setDirty after a change so the game knows the file must
 * be rewritten, and some skip that call when nothing changed.
 */
package com.zenrilia.borderxp;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class BorderXPWorldData extends SavedData {
    /**
     * Storage key passed to computeIfAbsent, so changing it makes existing worlds start with fresh
     * data.
     */
    public static final String DATA_NAME = "borderxp";
    private static final int DATA_VERSION = 1;

    private long globalTimerSeconds;
    private int globalXpLevel;
    private float globalXpProgress;

    /**
     * Both maps are keyed by dimension id string.
     */
    private final Map<String, BorderCenter> customCenters = new LinkedHashMap<>();
    private final Map<String, BorderCenter> automaticCenters = new LinkedHashMap<>();
    /**
     * True only for instances built by load, which lets callers tell an existing save apart from
     * data that was just created.
     */
    private final boolean loadedFromDisk;

    private BorderXPWorldData(boolean loadedFromDisk) {
        this.loadedFromDisk = loadedFromDisk;
    }

    public static BorderXPWorldData create() {
        return new BorderXPWorldData(false);
    }

    /**
     * Each number is clamped as it is read, so a hand-edited file with a negative timer or a
     * progress of 1.5 comes back as 0 and 1.0. readCenters drops centers whose coordinates are not
     * finite.
     */
    public static BorderXPWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        BorderXPWorldData data = new BorderXPWorldData(true);
        data.globalTimerSeconds = Math.max(0L, tag.getLong("globalTimerSeconds"));
        data.globalXpLevel = Math.max(0, tag.getInt("globalXpLevel"));
        data.globalXpProgress = XpMath.clampProgress(tag.getFloat("globalXpProgress"));
        readCenters(tag.getCompound("customCenters"), data.customCenters);
        readCenters(tag.getCompound("automaticCenters"), data.automaticCenters);
        return data;
    }

    /**
     * computeIfAbsent returns the cached instance if there is one, otherwise loads it through
     * load, or builds an empty one through create when nothing is stored; because it lives in the
     * overworld's storage, all dimensions share this one instance.
     */
    public static BorderXPWorldData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BorderXPWorldData::create, BorderXPWorldData::load),
                DATA_NAME
        );
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("dataVersion", DATA_VERSION);
        // Values are clamped again on write, so the file never holds a negative counter or
        // out-of-range progress.
        tag.putLong("globalTimerSeconds", Math.max(0L, globalTimerSeconds));
        tag.putInt("globalXpLevel", Math.max(0, globalXpLevel));
        tag.putFloat("globalXpProgress", XpMath.clampProgress(globalXpProgress));
        tag.put("customCenters", writeCenters(customCenters));
        tag.put("automaticCenters", writeCenters(automaticCenters));
        return tag;
    }

    public boolean loadedFromDisk() {
        return loadedFromDisk;
    }

    public long globalTimerSeconds() {
        return globalTimerSeconds;
    }

    public int globalXpLevel() {
        return globalXpLevel;
    }

    public float globalXpProgress() {
        return globalXpProgress;
    }

    /**
     * Zero and negative amounts are ignored, so the timer only grows; if the sum overflows past
     * Long.MAX_VALUE it wraps negative and is stored as 0.
     */
    public void addTimerSeconds(long seconds) {
        if (seconds <= 0L) return;
        globalTimerSeconds = Math.max(0L, globalTimerSeconds + seconds);
        setDirty();
    }

    public void setGlobalXp(int level, float progress) {
        // Negative levels become 0 and progress is clamped to 0..1 before comparing, so
        // setGlobalXp(-3, 2.0F) stores level 0 with progress 1.0.
        int safeLevel = Math.max(0, level);
        float safeProgress = XpMath.clampProgress(progress);
        // Skip marking dirty when nothing meaningfully changed
        if (safeLevel == globalXpLevel && Math.abs(safeProgress - globalXpProgress) <= 0.000001F) return;
        globalXpLevel = safeLevel;
        globalXpProgress = safeProgress;
        setDirty();
    }

    public BorderCenter customCenter(String dimensionId) {
        return customCenters.get(dimensionId);
    }

    public BorderCenter automaticCenter(String dimensionId) {
        return automaticCenters.get(dimensionId);
    }

    public boolean hasCustomCenter(String dimensionId) {
        return customCenters.containsKey(dimensionId);
    }

    /**
     * Read-only views backed by the live maps: callers see later changes but must use the setters
     * to modify them, which keeps setDirty in step.
     */
    public Map<String, BorderCenter> customCenters() {
        return Collections.unmodifiableMap(customCenters);
    }

    public Map<String, BorderCenter> automaticCenters() {
        return Collections.unmodifiableMap(automaticCenters);
    }

    /**
     * A custom center replaces any automatic one for the same dimension, so automaticCenter then
     * returns null; setAutomaticCenter does not touch custom centers.
     */
    public void setCustomCenter(String dimensionId, BorderCenter center) {
        customCenters.put(dimensionId, center);
        automaticCenters.remove(dimensionId);
        setDirty();
    }

    public void setAutomaticCenter(String dimensionId, BorderCenter center) {
        automaticCenters.put(dimensionId, center);
        setDirty();
    }

    public void clearCenter(String dimensionId) {
        boolean changed = customCenters.remove(dimensionId) != null;
        // The non-short-circuit | is needed: with || the automatic entry would stay whenever a
        // custom one was removed.
        changed = changed | (automaticCenters.remove(dimensionId) != null);
        if (changed) setDirty();
    }

    public void clearAllCenters() {
        // Returning early keeps an already-empty state from being marked dirty.
        if (customCenters.isEmpty() && automaticCenters.isEmpty()) return;
        customCenters.clear();
        automaticCenters.clear();
        setDirty();
    }

    /**
     * Unlike clearAllCenters, this always marks the data dirty, so the zeroed state is written on
     * the next save.
     */
    public void initializeFresh() {
        globalTimerSeconds = 0L;
        globalXpLevel = 0;
        globalXpProgress = 0.0F;
        customCenters.clear();
        automaticCenters.clear();
        setDirty();
    }

    /**
     * Replaces all state with the config's legacy values, applying the same clamps as load;
     * entries are copied into this object's own maps, so later edits here do not change the
     * config's maps.
     */
    public void importLegacy(BorderXPConfig config) {
        globalTimerSeconds = Math.max(0L, config.legacyGlobalTimerSeconds);
        globalXpLevel = Math.max(0, config.legacyGlobalXpLevel);
        globalXpProgress = XpMath.clampProgress(config.legacyGlobalXpProgress);
        customCenters.clear();
        customCenters.putAll(config.legacyCustomCenters);
        automaticCenters.clear();
        automaticCenters.putAll(config.legacyAutomaticCenters);
        setDirty();
    }

    /**
     * Each center becomes a compound with x and z doubles under its dimension id; null or
     * non-finite entries are skipped, so they are gone after a reload.
     */
    private static CompoundTag writeCenters(Map<String, BorderCenter> centers) {
        CompoundTag result = new CompoundTag();
        for (Map.Entry<String, BorderCenter> entry : centers.entrySet()) {
            BorderCenter center = entry.getValue();
            if (center == null || !Double.isFinite(center.x()) || !Double.isFinite(center.z())) continue;
            CompoundTag value = new CompoundTag();
            value.putDouble("x", center.x());
            value.putDouble("z", center.z());
            result.put(entry.getKey(), value);
        }
        return result;
    }

    private static void readCenters(CompoundTag tag, Map<String, BorderCenter> target) {
        // Clearing first makes a load replace any existing entries rather than merge with them.
        target.clear();
        for (String key : tag.getAllKeys()) {
            CompoundTag value = tag.getCompound(key);
            double x = value.getDouble("x");
            double z = value.getDouble("z");
            if (Double.isFinite(x) && Double.isFinite(z)) {
                target.put(key, new BorderCenter(x, z));
            }
        }
    }
}
