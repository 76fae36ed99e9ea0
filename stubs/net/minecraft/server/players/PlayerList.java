// Stand-in for Minecraft 1.21.1, which no registry here serves: only the members the mod and the launcher call.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getGameProfile().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** A new player object at the overworld's spawn, as a login or a respawn makes it. */
    public ServerPlayer spawn(GameProfile profile) {
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(server, overworld, profile);
        BlockPos spawn = overworld.getSharedSpawnPos();
        player.teleportTo(overworld, spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, 0.0F, 0.0F);
        return player;
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        Launcher.show("[server] " + player.getGameProfile().getName() + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        Launcher.show("[server] " + player.getGameProfile().getName() + " left the game");
    }

    /** The dead player comes back as a new player object at spawn; the clone and respawn events follow. */
    public ServerPlayer respawn(ServerPlayer dead, boolean keepAllPlayerData) {
        // The game respawns a player at a set bed or anchor, maybe in another dimension; this stub
        // always uses the overworld spawn.
        ServerPlayer player = spawn(dead.getGameProfile());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, dead, !keepAllPlayerData));
        players.set(players.indexOf(dead), player);
        Launcher.show("[server] " + player.getGameProfile().getName() + " respawned at " + player.getX() + " / " + player.getZ());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepAllPlayerData));
        return player;
    }

    /**
     * Only the UUID is kept, in memory: no ops file and no op level, so every op gets level 4.
     */
    public void op(GameProfile profile) {
        ops.add(profile.getId());
    }

    public void deop(GameProfile profile) {
        ops.remove(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }
}
