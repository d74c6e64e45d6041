package com.norverio.utils;

import com.norverio.Forging999Plugin;

import dev.lone.itemsadder.api.CustomStack;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds item stacks for the screens, from config.yml sections and from typed item strings.
 * ItemsAdder's API is only touched while a plugin named ItemsAdder is loaded, so the plugin also
 * runs on a server without it.
 */
public class ItemBuilder {

    public static ItemStack createItem(Material material, int amount, String name, List<String> lore) {
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            // The filler panes pass null and get no lore.
            if (lore != null) {
                meta.setLore(lore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Reads one item in the form the default config and ForgeManager's save methods write:
     * material or itemsadder_id, name, lore and custom_model_data. Callers read amount themselves,
     * so this never returns null: a missing section or an unknown item gives a stone and a warning.
     */
    public static ItemStack fromConfig(ConfigurationSection section) {
        if (section == null) {
            Forging999Plugin.getInstance().getLogger().warning("Missing item section in config, using STONE");
            return new ItemStack(Material.STONE);
        }

        String iaId = section.getString("itemsadder_id");
        String materialName = section.getString("material", "");
        Material material = Material.matchMaterial(materialName);
        ItemStack item = iaId != null ? getItemsAdderItem(iaId) : null;
        if (item == null && material != null) {
            item = new ItemStack(material);
        }
        if (item == null) {
            Forging999Plugin.getInstance().getLogger().warning("Invalid item in config: "
                    + (iaId != null ? iaId : materialName) + ", using STONE");
            item = new ItemStack(Material.STONE);
        }

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (section.contains("name")) {
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', section.getString("name")));
            }
            if (section.contains("lore")) {
                List<String> lore = new ArrayList<>();
                for (String line : section.getStringList("lore")) {
                    lore.add(ChatColor.translateAlternateColorCodes('&', line));
                }
                meta.setLore(lore);
            }
            if (section.contains("custom_model_data")) {
                meta.setCustomModelData(section.getInt("custom_model_data"));
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * A material name in any case gives one of it; "ia:namespace:item_id[:amount]" or
     * "itemsadder:namespace:item_id[:amount]" gives the ItemsAdder item with that amount on the
     * stack. Null when the item is unknown, or for ItemsAdder ids while ItemsAdder is absent.
     */
    public static ItemStack parseItemString(String input) {
        String lower = input.toLowerCase();
        if (lower.startsWith("ia:") || lower.startsWith("itemsadder:")) {
            String[] parts = input.substring(input.indexOf(':') + 1).split(":");
            if (parts.length < 2) {
                return null;
            }
            ItemStack item = getItemsAdderItem(parts[0] + ":" + parts[1]);
            if (item != null && parts.length >= 3) {
                try {
                    item.setAmount(Integer.parseInt(parts[2]));
                } catch (NumberFormatException e) {
                    // Not a number, the amount stays 1
                }
            }
            return item;
        }

        Material material = Material.matchMaterial(input);
        return material != null ? new ItemStack(material) : null;
    }

    /**
     * Returns "namespace:item_id" of an ItemsAdder item, or null for any other item.
     */
    public static String getItemsAdderId(ItemStack item) {
        if (item == null || !isItemsAdderEnabled()) {
            return null;
        }
        CustomStack customStack = CustomStack.byItemStack(item);
        return customStack != null ? customStack.getNamespacedID() : null;
    }

    public static boolean isItemsAdderEnabled() {
        return Bukkit.getPluginManager().getPlugin("ItemsAdder") != null;
    }

    /**
     * The display name when the item has one, otherwise the material name.
     */
    public static String getItemName(ItemStack item) {
        return item.hasItemMeta() && item.getItemMeta().hasDisplayName()
            ? item.getItemMeta().getDisplayName()
            : item.getType().toString();
    }

    private static ItemStack getItemsAdderItem(String namespacedId) {
        if (!isItemsAdderEnabled()) {
            return null;
        }
        CustomStack customStack = CustomStack.getInstance(namespacedId);
        return customStack != null ? customStack.getItemStack() : null;
    }
}
