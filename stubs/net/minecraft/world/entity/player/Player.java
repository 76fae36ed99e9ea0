// Stand-in for Minecraft 1.21.1, which no registry here serves: only the members the mod and the launcher call.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import host.Launcher;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;

public abstract class Player extends Entity {
    public int experienceLevel;
    public float experienceProgress;
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private final GameProfile gameProfile;
    private float health = 20.0F;

    protected Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(20.0F, health));
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    /**
     * The amount is taken off as given, without the armor or invulnerability frames the game
     * applies.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (isDeadOrDying() || amount <= 0.0F) return false;
        setHealth(health - amount);
        Launcher.show("[damage] " + gameProfile.getName() + " takes " + amount + " (" + source.getMsgId() + "), health " + health
                + (isDeadOrDying() ? ", dies" : ""));
        return true;
    }

    /** Points picked up fill the bar, each full bar a level, as experience orbs do. */
    public void giveExperiencePoints(int points) {
        // Negative points are not taken back through lower levels as in the game: the bar just
        // drops below zero.
        experienceProgress += (float) points / getXpNeededForNextLevel();
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
        }
    }

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }
}
