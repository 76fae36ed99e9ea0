/*
 * Holds a replaceable callback that receives config-sync payloads, so shared code can hand them to
 * client-only code without referring to client classes. Until a consumer is installed, payloads go
 * to a no-op. Installing null restores that no-op, so acceptConfigSync never calls a null
 * consumer. The field is volatile, so a consumer installed on one thread is seen by whichever
 * thread later delivers a payload.
 */
package com.zenrilia.borderxp;

import java.util.function.Consumer;

public final class BorderXPClientBridge {
    private static volatile Consumer<BorderXPNetwork.ConfigSyncPayload> configSyncConsumer = payload -> {};

    private BorderXPClientBridge() {
    }

    public static void installConfigSyncConsumer(Consumer<BorderXPNetwork.ConfigSyncPayload> consumer) {
        configSyncConsumer = consumer == null ? payload -> {} : consumer;
    }

    public static void acceptConfigSync(BorderXPNetwork.ConfigSyncPayload payload) {
        configSyncConsumer.accept(payload);
    }
}
