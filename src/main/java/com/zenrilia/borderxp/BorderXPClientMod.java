/*
 * Client-only entry point for the borderxp mod. It registers a factory that builds
 * BorderXPConfigScreen from the mod's config button. It also installs the bridge consumer that
 * handles incoming config-sync payloads. When a payload arrives while a BorderXPConfigScreen is
 * open, that screen is rebuilt from the payload's serialized data, editable flag and status, and
 * it keeps its original parent screen.
 */
package com.zenrilia.borderxp;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = "borderxp", dist = Dist.CLIENT)
public final class BorderXPClientMod {
    public BorderXPClientMod(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (modContainer, parent) -> new BorderXPConfigScreen(parent));
        BorderXPClientBridge.installConfigSyncConsumer(payload -> {
            Minecraft minecraft = Minecraft.getInstance();
            Screen screen = minecraft.screen;
            // The payload is applied only when the config screen is showing. With any other screen
            // open, or no screen, it is dropped and nothing changes.
            if (screen instanceof BorderXPConfigScreen current) {
                minecraft.setScreen(new BorderXPConfigScreen(
                        current.parentScreen(),
                        payload.serialized(),
                        payload.editable(),
                        payload.status()));
            }
        });
    }
}
