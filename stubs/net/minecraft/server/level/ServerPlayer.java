// Stand-in for Minecraft 1.21.1, which no registry here serves: only the members the mod and the launcher call.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.Locale;

import host.Launcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/** A player on the server; what the game would show him is printed, one line each. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private ServerLevel level;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(gameProfile);
        this.server = server;
        this.level = level;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    /**
     * The game's teleport also keeps the height and both rotations; this stub keeps only the level
     * and the x and z position.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        setPos(x, y, z);
    }

    public void setExperienceLevels(int level) {
        experienceLevel = level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, server.getProfilePermissions(getGameProfile()), getGameProfile().getName());
    }

    public void sendSystemMessage(Component message) {
        Launcher.show("[chat -> " + getGameProfile().getName() + "] " + message.getString());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        Launcher.show("[" + (actionBar ? "actionbar" : "chat") + " -> " + getGameProfile().getName() + "] " + message.getString());
    }

    /**
     * The volume and sound source are ignored here.
     */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        Launcher.show(String.format(Locale.ROOT, "[sound -> %s] %s, pitch %.2f", getGameProfile().getName(), sound.getLocation(), pitch));
    }
}
