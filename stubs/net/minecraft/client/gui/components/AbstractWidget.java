// Stand-in for Minecraft 1.21.1, which no registry here serves: only the members the mod and the launcher call.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    private final Component message;

    protected AbstractWidget(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    /** A click that lands on the widget; an inactive widget ignores it. */
    public void onClick(double mouseX, double mouseY) {
    }
}
