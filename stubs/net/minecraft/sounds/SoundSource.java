// Stand-in for Minecraft 1.21.1, which no registry here serves: only the members the mod and the launcher call.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER
}
