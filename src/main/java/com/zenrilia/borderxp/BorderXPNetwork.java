/*
 * Registers three optional config payloads and handles them on the server. A client asks for
 * settings with an empty request, and the server answers with a sync payload that carries the
 * serialized config, an editable flag and a status line. An admin can send back an update string,
 * which the service applies before the fresh config is synced again. init must run before payload
 * registration, because every server handler reads the static service and drops the packet while
 * it is null. Client-bound syncs are handed straight to the client bridge.
 */
package com.zenrilia.borderxp;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class BorderXPNetwork {
    /**
     * Shared by all handlers; it is set by init and read from network handlers, which ignore
     * packets until it is non-null.
     */
    private static BorderXPService service;

    private BorderXPNetwork() { }

    public static void init(IEventBus modBus, BorderXPService gameplayService) {
        service = gameplayService;
        // Registration happens later, when the mod bus fires RegisterPayloadHandlersEvent; the
        // registrar's network version is the mod version string.
        modBus.addListener(BorderXPNetwork::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Optional, so players without the mod can still join. With the mod
        // on both sides, the config payloads below can be exchanged.
        PayloadRegistrar registrar = event.registrar(BorderXPMod.VERSION).optional();
        registrar.playToServer(ConfigRequestPayload.TYPE, ConfigRequestPayload.CODEC, BorderXPNetwork::handleRequest);
        registrar.playToServer(ConfigUpdatePayload.TYPE, ConfigUpdatePayload.CODEC, BorderXPNetwork::handleUpdate);
        registrar.playToClient(ConfigSyncPayload.TYPE, ConfigSyncPayload.CODEC, BorderXPNetwork::handleClientSync);
    }

    /**
     * Answers a config request with the current settings; the editable flag and the message both
     * come from the single ADMIN check, so a non-admin gets the same data in read-only form.
     */
    private static void handleRequest(ConfigRequestPayload payload, IPayloadContext context) {
        // Senders that are not server players, and requests that arrive before init, are dropped
        // without a reply.
        if (!(context.player() instanceof ServerPlayer player) || service == null) return;
        boolean editable = BorderXPPermissions.has(player, BorderXPPermissions.ADMIN);
        PacketDistributor.sendToPlayer(player, new ConfigSyncPayload(
            BorderXPConfigWire.serialize(service.config()),
            editable,
            editable
                ? "Server settings loaded. Admin editing enabled."
                : "Read-only: BorderXP admin permission required."
        ));
    }

    /**
     * Applies an admin's serialized settings; every path past the sender check replies with a
     * fresh sync, so the client screen shows what the server holds whether the change was refused,
     * applied or rejected.
     */
    private static void handleUpdate(ConfigUpdatePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player) || service == null) return;
        // Permission is checked again here rather than taken from the earlier sync, so a client
        // that still shows an editable screen after losing ADMIN has its change refused and its
        // screen switched to read-only.
        if (!BorderXPPermissions.has(player, BorderXPPermissions.ADMIN)) {
            PacketDistributor.sendToPlayer(player, new ConfigSyncPayload(
                BorderXPConfigWire.serialize(service.config()),
                false,
                "Changes rejected: borderxp.admin / OP permission required."
            ));
            return;
        }

        // Any RuntimeException from applying the settings is treated as invalid input; the reply
        // re-serializes service.config(), so the client sees whatever state the service kept after
        // the failure.
        try {
            service.applyAdminSettings(payload.serialized());
            PacketDistributor.sendToPlayer(player, new ConfigSyncPayload(
                BorderXPConfigWire.serialize(service.config()),
                true,
                "BorderXP settings saved on the server."
            ));
        } catch (RuntimeException ex) {
            BorderXPMod.LOGGER.warn("Rejected invalid BorderXP GUI settings from {}", player.getGameProfile().getName(), ex);
            // The sender already passed the ADMIN check, so the screen stays editable and the
            // value can be corrected.
            PacketDistributor.sendToPlayer(player, new ConfigSyncPayload(
                BorderXPConfigWire.serialize(service.config()),
                true,
                "Invalid value rejected. Server settings were reloaded."
            ));
        }
    }

    private static void handleClientSync(ConfigSyncPayload payload, IPayloadContext context) {
        BorderXPClientBridge.acceptConfigSync(payload);
    }

    /**
     * Carries no fields; the unit codec writes no payload bytes.
     */
    public record ConfigRequestPayload() implements CustomPacketPayload {
        public static final Type<ConfigRequestPayload> TYPE = new Type<>(id("config_request"));
        public static final StreamCodec<ByteBuf, ConfigRequestPayload> CODEC =
            StreamCodec.unit(new ConfigRequestPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Client-to-server settings, encoded as one UTF-8 string in whatever format
     * service.applyAdminSettings accepts.
     */
    public record ConfigUpdatePayload(String serialized) implements CustomPacketPayload {
        public static final Type<ConfigUpdatePayload> TYPE = new Type<>(id("config_update"));
        public static final StreamCodec<ByteBuf, ConfigUpdatePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            ConfigUpdatePayload::serialized,
            ConfigUpdatePayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The editable state travels as an int because the codec uses VAR_INT; the boolean constructor
     * maps true to 1 and false to 0, and editable() treats any nonzero value as true.
     */
    public record ConfigSyncPayload(String serialized, int editableFlag, String status) implements CustomPacketPayload {
        public ConfigSyncPayload(String serialized, boolean editable, String status) {
            this(serialized, editable ? 1 : 0, status);
        }

        public boolean editable() {
            return editableFlag != 0;
        }

        public static final Type<ConfigSyncPayload> TYPE = new Type<>(id("config_sync"));
        /**
         * Fields are written and read in this order, matching the record components, so reordering
         * them here changes the wire format on both sides.
         */
        public static final StreamCodec<ByteBuf, ConfigSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ConfigSyncPayload::serialized,
            ByteBufCodecs.VAR_INT, ConfigSyncPayload::editableFlag,
            ByteBufCodecs.STRING_UTF8, ConfigSyncPayload::status,
            ConfigSyncPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * All three payload types share the borderxp namespace, giving ids such as
     * borderxp:config_sync.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("borderxp", path);
    }
}
