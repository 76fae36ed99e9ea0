/*
 * Shows and edits the server's BorderXP settings as a string-keyed Properties map on a client
 * screen. Opened with only a parent, it shows a Back button and sends one config request to the
 * server once a connection exists. Opened with a serialized string, it parses that string, lays
 * out six tab buttons and the rows for the current page, and writes edits into the shared map.
 * Toggle, cycle and tab clicks rebuild the screen as a new instance built from the serialized map,
 * so unsaved edits carry across pages. Save sends the serialized map to the server, and Done or
 * Back returns to the parent screen.
 */
package com.zenrilia.borderxp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class BorderXPConfigScreen extends Screen {
    private final Screen parent;
    /**
     * False for the loading placeholder; init then builds only the Back button and the request
     * logic.
     */
    private final boolean loaded;
    private final boolean editable;
    /**
     * Parsed once from the serialized string. Text responders and toggle and cycle handlers write
     * into it, and reopen and save serialize it.
     */
    private final Properties values;
    private final String status;
    private final Page page;
    /**
     * Plain text drawn in render rather than as widgets; init clears and refills it on each
     * rebuild.
     */
    private final List<Label> labels = new ArrayList<>();
    /**
     * Per instance, so repeated init calls, such as on a resize, send the request at most once.
     */
    private boolean requestSent;

    private enum Page { GENERAL, XP, BORDER, UI, MESSAGES, ADVANCED }

    public BorderXPConfigScreen(Screen parent) {
        // The empty string parses to an empty map, and the placeholder is not editable.
        this(parent, "", false, "Loading server settings...", Page.GENERAL, false);
    }

    public BorderXPConfigScreen(Screen parent, String serialized, boolean editable, String status) {
        // A screen built from a server reply always opens on the General page.
        this(parent, serialized, editable, status, Page.GENERAL, true);
    }

    private BorderXPConfigScreen(Screen parent, String serialized, boolean editable, String status, Page page, boolean loaded) {
        super(Component.literal("BorderXP Settings"));
        this.parent = parent;
        this.loaded = loaded;
        this.editable = editable;
        this.values = BorderXPConfigWire.parse(serialized);
        // Null becomes empty so render always has a string to draw.
        this.status = status == null ? "" : status;
        this.page = page;
    }

    public Screen parentScreen() { return parent; }

    @Override protected void init() {
        super.init();
        labels.clear();
        // The panel is the window width minus 40, kept between 320 and 760. For example, a width
        // of 400 gives 360, and a width of 300 gives 320, which is wider than the space and makes
        // left -10.
        int panelWidth = Math.max(320, Math.min(760, width - 40));
        int left = (width - panelWidth) / 2;
        if (!loaded) {
            addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose()).bounds(width / 2 - 75, height - 30, 150, 20).build());
            // The request waits until a connection exists; until then render shows the join
            // message instead.
            if (!requestSent && Minecraft.getInstance().getConnection() != null) {
                requestSent = true;
                PacketDistributor.sendToServer(new BorderXPNetwork.ConfigRequestPayload());
            }
            return;
        }
        int y = 38;
        // The last tab takes the remainder. For example, a panel of 760 gives tabs of 126, and the
        // last tab is 760 - 630 = 130.
        int tabWidth = panelWidth / 6;
        addTab(left, y, tabWidth, "General", Page.GENERAL);
        addTab(left + tabWidth, y, tabWidth, "XP", Page.XP);
        addTab(left + tabWidth * 2, y, tabWidth, "Border", Page.BORDER);
        addTab(left + tabWidth * 3, y, tabWidth, "UI / Sounds", Page.UI);
        addTab(left + tabWidth * 4, y, tabWidth, "Messages", Page.MESSAGES);
        addTab(left + tabWidth * 5, y, panelWidth - tabWidth * 5, "Advanced", Page.ADVANCED);
        // Rows are 23 pixels apart. Wide text rows need 39 because their label sits above the box.
        y = 68;
        switch (page) {
            case GENERAL -> {
                // The default passed to each row is shown only when the key is absent from values.
                addNumberRow(left, y, panelWidth, "XP multiplier", "multiplier", "2.0"); y += 23;
                addNumberRow(left, y, panelWidth, "Minimum diameter", "minDiameter", "2.0"); y += 23;
                addNumberRow(left, y, panelWidth, "Maximum diameter", "maxDiameter", "10000000.0"); y += 23;
                addCycleRow(left, y, panelWidth, "Global XP mode", "globalMode", new String[]{"max", "avg", "sum", "leader", "manual"}); y += 23;
                addToggleRow(left, y, panelWidth, "Sync XP progress", "syncExpProgress", true); y += 23;
                addToggleRow(left, y, panelWidth, "Fractional level border", "useFractionalLevel", false);
            }
            case XP -> {
                addToggleRow(left, y, panelWidth, "Enchanting level cost affects BorderXP", "xpLossEnchant", true); y += 23;
                addToggleRow(left, y, panelWidth, "Anvil level cost affects BorderXP", "xpLossAnvil", true); y += 23;
                // The extra 5 pixels leave a gap before the two help labels.
                addToggleRow(left, y, panelWidth, "Free spend clears XP progress bar", "xpFreeSpendResetProgress", true); y += 28;
                labels.add(new Label(left + 6, y + 2, "OFF for Enchant/Anvil = required levels stay available and are not deducted."));
                labels.add(new Label(left + 6, y + 16, "The optional progress-bar cost keeps the integer XP level unchanged for the group."));
            }
            case BORDER -> {
                addToggleRow(left, y, panelWidth, "Outside countdown", "countdownOnShrink", true); y += 23;
                addNumberRow(left, y, panelWidth, "Countdown seconds", "countdownSeconds", "5"); y += 23;
                addNumberRow(left, y, panelWidth, "Countdown buffer (blocks)", "countdownBufferBlocks", "0.5"); y += 23;
                addNumberRow(left, y, panelWidth, "Damage buffer (blocks)", "damageBufferBlocks", "1.0"); y += 23;
                addNumberRow(left, y, panelWidth, "Damage per second", "damagePerSecond", "1.0"); y += 23;
                addNumberRow(left, y, panelWidth, "XP retained on death (0-1)", "deathRetainMultiplier", "0.5");
            }
            case UI -> {
                addToggleRow(left, y, panelWidth, "Show timer by default", "showTimerDefault", true); y += 23;
                addToggleRow(left, y, panelWidth, "Announce border changes", "announceBorderChange", true); y += 23;
                addTextRow(left, y, panelWidth, "Countdown sound", "countdownSound", "BLOCK_NOTE_BLOCK_PLING"); y += 23;
                addTextRow(left, y, panelWidth, "Grow sound", "growSound", "BLOCK_NOTE_BLOCK_CHIME"); y += 23;
                addTextRow(left, y, panelWidth, "Shrink sound", "shrinkSound", "BLOCK_BEACON_DEACTIVATE"); y += 23;
                addNumberRow(left, y, panelWidth, "Respawn protection (sec)", "respawnInvulnSeconds", "5");
            }
            case MESSAGES -> {
                addWideTextRow(left, y, panelWidth, "Grow message", "msgGrow", "&a&lBorderXP - &7Border has &aextended &7to &a{target} &7Size(+{amount})"); y += 39;
                addWideTextRow(left, y, panelWidth, "Shrink message", "msgShrink", "&c&lBorderXP &7Border has &cshrunk &7to &c{target} &7Size(-{amount})"); y += 39;
                addWideTextRow(left, y, panelWidth, "Outside warning", "msgOutsideStart", "&c&lBorderXP &7You are outside the border! &6Go back quickly! &7- You'll take damage in &e{seconds} &7seconds"); y += 39;
                addWideTextRow(left, y, panelWidth, "Countdown number", "msgCountdownNumber", "&e{seconds}"); y += 39;
                labels.add(new Label(left + 6, y + 2, "Placeholders: {target}, {amount}, {seconds}  |  Legacy color codes like &a, &c and &l are supported."));
            }
            case ADVANCED -> {
                addTextRow(left, y, panelWidth, "Leader permission", "leaderPermission", "borderxp.leader"); y += 23;
                addCycleRow(left, y, panelWidth, "Center mode", "center", new String[]{"spawn", "custom"}); y += 23;
                addNumberRow(left, y, panelWidth, "Countdown pitch start", "countdownPitchStart", "0.9"); y += 23;
                addNumberRow(left, y, panelWidth, "Countdown pitch step", "countdownPitchStep", "0.05"); y += 23;
                addToggleRow(left, y, panelWidth, "Modrinth update checker", "updateCheckerEnabled", true); y += 23;
                labels.add(new Label(left + 6, y + 4, "Custom centers are still managed with /borderxp center ..."));
            }
        }
        // On a read-only screen the label changes to "Read-only" and the button stays inactive.
        Button save = Button.builder(Component.literal(editable ? "Save to server" : "Read-only"), b -> save())
                .bounds(width / 2 - 154, height - 30, 150, 20).build();
        // Saving also needs a live connection, because save sends a packet.
        save.active = editable && Minecraft.getInstance().getConnection() != null;
        addRenderableWidget(save);
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 + 4, height - 30, 150, 20).build());
    }

    private void addTab(int x, int y, int width, String text, Page target) {
        Button button = Button.builder(Component.literal(text), b -> switchPage(target))
                .bounds(x, y, Math.max(40, width - 2), 20).build();
        // The current page's tab is disabled, so it reads as the selected tab.
        button.active = page != target;
        addRenderableWidget(button);
    }

    private void addTextRow(int left, int y, int panelWidth, String label, String key, String def) {
        labels.add(new Label(left + 6, y + 6, label));
        // The box starts at half the panel or 145 pixels, whichever is larger. For example, a
        // panel of 360 puts it 180 in, with a width of 360 - 180 - 6 = 174, and at least 90.
        int fieldX = left + Math.max(145, panelWidth / 2);
        int fieldWidth = Math.max(90, left + panelWidth - fieldX - 6);
        EditBox box = new EditBox(font, fieldX, y, fieldWidth, 20, Component.literal(label));
        // The responder is attached after setValue, so showing a default does not write it into
        // values. A key is set only once the user edits the box.
        box.setValue(values.getProperty(key, def));
        box.setMaxLength(512);
        box.setEditable(editable);
        // Every keystroke updates values, so a later tab switch or save includes the text.
        box.setResponder(text -> values.setProperty(key, text));
        addRenderableWidget(box);
    }

    private void addWideTextRow(int left, int y, int panelWidth, String label, String key, String def) {
        labels.add(new Label(left + 6, y + 2, label));
        // The label sits at y+2 and a full-width box sits below it at y+14.
        EditBox box = new EditBox(font, left + 6, y + 14, panelWidth - 12, 20, Component.literal(label));
        box.setValue(values.getProperty(key, def));
        box.setMaxLength(1024);
        box.setEditable(editable);
        box.setResponder(text -> values.setProperty(key, text));
        addRenderableWidget(box);
    }

    private void addNumberRow(int left, int y, int panelWidth, String label, String key, String def) {
        // Numbers use a plain text box with no check here. When the text goes through
        // BorderXPConfigWire.apply, unparsable numbers fall back to the previous value.
        addTextRow(left, y, panelWidth, label, key, def);
    }

    private void addToggleRow(int left, int y, int panelWidth, String label, String key, boolean def) {
        labels.add(new Label(left + 6, y + 6, label));
        // A missing key uses def. Any stored text other than "true", in any case, reads as OFF.
        boolean current = Boolean.parseBoolean(values.getProperty(key, Boolean.toString(def)));
        int buttonX = left + Math.max(145, panelWidth / 2);
        int buttonWidth = Math.max(90, left + panelWidth - buttonX - 6);
        Button button = Button.builder(Component.literal(current ? "ON" : "OFF"), b -> {
            // current is captured when the button is built. The click stores its opposite and
            // rebuilds the screen so the label updates, and this writes the key even if it was
            // absent before.
            values.setProperty(key, Boolean.toString(!current));
            reopen(page);
        }).bounds(buttonX, y, buttonWidth, 20).build();
        button.active = editable;
        addRenderableWidget(button);
    }

    private void addCycleRow(int left, int y, int panelWidth, String label, String key, String[] options) {
        labels.add(new Label(left + 6, y + 6, label));
        // A missing key shows the first option. The value is lowercased only for display.
        String current = values.getProperty(key, options[0]).toLowerCase(Locale.ROOT);
        int buttonX = left + Math.max(145, panelWidth / 2);
        int buttonWidth = Math.max(90, left + panelWidth - buttonX - 6);
        Button button = Button.builder(Component.literal(current), b -> {
            // The stored value is matched against the options without regard to case. If none
            // matches, idx stays 0 and the click picks options[1].
            int idx = 0;
            for (int i = 0; i < options.length; i++) {
                if (options[i].equalsIgnoreCase(current)) {
                    idx = i;
                    break;
                }
            }
            // Wraps to the start. For example, "avg" at index 1 becomes "sum", and "manual" at
            // index 4 becomes options[5 % 5], which is "max".
            values.setProperty(key, options[(idx + 1) % options.length]);
            reopen(page);
        }).bounds(buttonX, y, buttonWidth, 20).build();
        button.active = editable;
        addRenderableWidget(button);
    }

    /**
     * Tab clicks go through reopen, so edits on the current page are kept.
     */
    private void switchPage(Page target) { reopen(target); }

    private void reopen(Page target) {
        // minecraft stays null until the screen has been shown, so there is nothing to replace
        // before then.
        if (minecraft == null) return;
        // The rebuilt screen keeps the same parent, editability and status text. It is always
        // marked as loaded, since only loaded screens have these buttons.
        minecraft.setScreen(new BorderXPConfigScreen(parent, BorderXPConfigWire.serialize(values), editable, status, target, true));
    }

    private void save() {
        if (editable && Minecraft.getInstance().getConnection() != null) {
            // Sends the whole map, including keys never shown on a page; the screen stays open
            // afterwards.
            PacketDistributor.sendToServer(new BorderXPNetwork.ConfigUpdatePayload(BorderXPConfigWire.serialize(values)));
        }
    }

    /**
     * Returns without sending anything, so unsaved edits are dropped.
     */
    @Override public void onClose() { if (minecraft != null) minecraft.setScreen(parent); }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 12, 0xFFFFFFFF);
        String visibleStatus = this.status;
        // The loading text is replaced only while no connection exists.
        if (!loaded && Minecraft.getInstance().getConnection() == null) {
            visibleStatus = "Join a world/server to view BorderXP server settings.";
        }
        // Green marks an editable screen and grey a read-only one.
        int statusColor = editable ? 0xFF55FF55 : 0xFFB0B0B0;
        graphics.drawCenteredString(font, Component.literal(visibleStatus), width / 2, 25, statusColor);
        // Drawn after super.render, so the labels appear above the background.
        for (Label label : labels) {
            graphics.drawString(font, Component.literal(label.text), label.x, label.y, 0xFFE0E0E0, false);
        }
    }

    private record Label(int x, int y, String text) {}
}
