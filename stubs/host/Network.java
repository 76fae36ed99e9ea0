// Part of the stand-in host: carries payloads between the stand-in client and server.
package host;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Each payload is encoded with its codec into a ByteBuf when sent, and decoded and handed to the
 * other side's handler when the server thread next flushes the connection.
 */
public final class Network {
    private static final Map<ResourceLocation, Route<?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Route<?>> TO_CLIENT = new HashMap<>();
    private static final Queue<Runnable> PENDING = new ArrayDeque<>();

    private Network() {
    }

    public static <T extends CustomPacketPayload> void register(boolean toServer, CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        (toServer ? TO_SERVER : TO_CLIENT).put(type.id(), new Route<>(codec, handler));
    }

    public static void send(boolean toServer, CustomPacketPayload payload, ServerPlayer player) {
        ResourceLocation id = payload.type().id();
        Route<?> route = (toServer ? TO_SERVER : TO_CLIENT).get(id);
        if (route == null) {
            Launcher.show("[network] no handler for payload " + id + "; dropped");
            return;
        }
        ByteBuf buffer = Unpooled.buffer();
        route.encode(buffer, payload);
        PENDING.add(() -> route.deliver(buffer, player));
    }

    /** Delivers what was sent, and what the handlers send in answer, until nothing is left. */
    public static void flush() {
        for (Runnable delivery = PENDING.poll(); delivery != null; delivery = PENDING.poll()) {
            delivery.run();
        }
    }

    private record Route<T extends CustomPacketPayload>(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void encode(ByteBuf buffer, CustomPacketPayload payload) {
            codec.encode(buffer, (T) payload);
        }

        void deliver(ByteBuf buffer, ServerPlayer player) {
            handler.handle(codec.decode(buffer), () -> player);
        }
    }
}
