package com.norverio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norverio.data.PlayerForgeData;
import com.norverio.gui.ForgeGUI;
import com.norverio.managers.ForgeManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/**
 * Starts the stand-in server in a temporary folder, loads Forging999 from plugin.yml and lets the
 * op player Steve join, as the console program does.
 */
abstract class ServerTestBase {
    @TempDir
    File folder;
    final List<String> output = new ArrayList<>();
    StandInServer server;
    StandInServer.StandInPlayer steve;

    boolean withItemsAdder() {
        return false;
    }

    @BeforeEach
    void startServer() throws Exception {
        server = new StandInServer(folder, withItemsAdder(), output::add);
        server.loadPlugin();
        steve = server.join("Steve", true);
    }

    @AfterEach
    void stopServer() {
        ForgeGUI.clearPendingSelection(steve);
        server.disablePlugin();
    }

    void type(String commandLine) {
        server.dispatch(steve, commandLine);
    }

    void click(int slot) {
        steve.click(false, slot, false);
    }

    void restart() throws Exception {
        server.disablePlugin();
        server.loadPlugin();
    }

    void assertSaid(String message) {
        assertTrue(output.contains("Steve> " + message), () -> "Steve was not told \"" + message + "\": " + output);
    }

    ForgeManager forge() {
        return Forging999Plugin.getInstance().getForgeManager();
    }

    PlayerForgeData data() {
        return forge().getPlayerData(steve);
    }

    String title() {
        return steve.getOpenInventory().getTitle();
    }

    Inventory screen() {
        return steve.getOpenInventory().getTopInventory();
    }

    /** The slot's name and lore lines without colour codes, joined by " | ". */
    String text(int slot) {
        List<String> lines = new ArrayList<>();
        lines.add(screen().getItem(slot).getItemMeta().getDisplayName());
        if (screen().getItem(slot).getItemMeta().hasLore()) {
            lines.addAll(screen().getItem(slot).getItemMeta().getLore());
        }
        return ChatColor.stripColor(String.join(" | ", lines));
    }

    int count(Material material) {
        int total = 0;
        for (ItemStack item : steve.getInventory().getContents()) {
            total += item != null && item.getType() == material ? item.getAmount() : 0;
        }
        return total;
    }

    YamlConfiguration file(String name) {
        return YamlConfiguration.loadConfiguration(new File(folder, "plugins/Forging999/" + name));
    }

    /** Changes one value in a file of the plug-in's folder, as an admin editing it would. */
    void edit(String name, String path, Object value) throws IOException {
        YamlConfiguration config = file(name);
        config.set(path, value);
        config.save(new File(folder, "plugins/Forging999/" + name));
    }

    /** A DIAMOND_SWORD recipe in ores for 2 diamonds and a stick, 100 mb; third on the Recipes: ores screen. */
    void addSwordRecipe(String forgeTime) {
        type("forge recipe add ores DIAMOND_SWORD 100 " + forgeTime + " DIAMOND:2,STICK:1");
    }

    /** Chooses forge slot 1, the ores category and the sword recipe, as a player clicks them. */
    void chooseSwordInSlot1() {
        type("forge");
        click(20);
        click(15);
        click(2);
    }

    void giveSwordMaterialsAndFuel() {
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND, 2), new ItemStack(Material.STICK));
        forge().addFuel(steve, 1000);
    }
}
