// Stand-in for Minecraft 1.21.1, which no registry here serves: only the members the mod and the launcher call.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
    /** A few of the game's sound events, among them the mod's default sounds. */
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();

    static {
        for (String path : new String[] {"block.note_block.pling", "block.note_block.chime", "block.note_block.bell",
                "block.note_block.harp", "block.beacon.activate", "block.beacon.deactivate", "block.anvil.use",
                "block.enchantment_table.use", "entity.experience_orb.pickup", "entity.player.levelup", "ui.button.click"}) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
            Registry.register(SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
        }
    }

    private BuiltInRegistries() {
    }
}
