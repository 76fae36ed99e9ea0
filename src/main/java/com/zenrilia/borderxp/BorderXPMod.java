/*
 * Serves as the mod entry point that NeoForge constructs with the mod event bus and container. It
 * records the mod version, loads the BorderXPConfig from config/borderxp, and builds a service and
 * an update checker that share that config. It then sets up networking with the service and
 * registers permissions, the service and the update checker on the game event bus.
 */
package com.zenrilia.borderxp;

import com.mojang.logging.LogUtils;

import java.nio.file.Path;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(BorderXPMod.MOD_ID)
public final class BorderXPMod {
    public static final String MOD_ID = "borderxp";
    /**
     * Holds "unknown" until the constructor replaces it with the container's version.
     */
    public static String VERSION = "unknown";
    public static final Logger LOGGER = LogUtils.getLogger();

    private final BorderXPService service;
    private final BorderXPUpdateChecker updateChecker;

    public BorderXPMod(IEventBus modEventBus, ModContainer modContainer) {
        VERSION = modContainer.getModInfo().getVersion().toString();
        BorderXPConfig config = new BorderXPConfig(Path.of("config", MOD_ID));
        // The config is loaded before any consumer is built from it.
        config.load();

        this.service = new BorderXPService(config);
        this.updateChecker = new BorderXPUpdateChecker(config);

        BorderXPNetwork.init(modEventBus, service);
        NeoForge.EVENT_BUS.register(new BorderXPPermissions(config));
        NeoForge.EVENT_BUS.register(service);
        NeoForge.EVENT_BUS.register(updateChecker);

        LOGGER.debug("BorderXP {} initialized for NeoForge. Config: {}", VERSION, config.file());
    }

    public BorderXPService service() {
        return service;
    }
}
