// Stand-in for the Bukkit API (the Minecraft server is not rebuilt here): only what the plug-in and the stand-in server call.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** A type, an amount and a meta (display name, lore, custom model data). */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private Meta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** True only when the meta holds something. */
    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /** A copy of the meta, or an empty one. */
    public ItemMeta getItemMeta() {
        // An AIR stack gets an empty meta here too, whereas Bukkit's getItemMeta gives null for
        // AIR.
        return meta != null ? meta.clone() : new Meta();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Any meta is taken and true is returned, whereas Bukkit returns false and keeps the old
        // meta when the meta does not apply to the stack's material.
        meta = itemMeta != null ? ((Meta) itemMeta).clone() : null;
        return true;
    }

    /** Same type and meta; the amount is not compared. */
    public boolean isSimilar(ItemStack stack) {
        return stack != null && type == stack.type && Objects.equals(effectiveMeta(), stack.effectiveMeta());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack && isSimilar((ItemStack) other) && amount == ((ItemStack) other).amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, effectiveMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta != null ? meta.clone() : null;
        return copy;
    }

    private Meta effectiveMeta() {
        return hasItemMeta() ? meta : null;
    }

    private static final class Meta implements ItemMeta {
        private String displayName;
        private List<String> lore;
        private Integer customModelData;

        boolean isEmpty() {
            return displayName == null && lore == null && customModelData == null;
        }

        @Override
        public boolean hasDisplayName() {
            return displayName != null;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            displayName = name;
        }

        @Override
        public boolean hasLore() {
            return lore != null && !lore.isEmpty();
        }

        @Override
        public List<String> getLore() {
            return lore != null ? new ArrayList<>(lore) : null;
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore != null ? List.copyOf(lore) : null;
        }

        @Override
        public boolean hasCustomModelData() {
            return customModelData != null;
        }

        @Override
        public int getCustomModelData() {
            return customModelData;
        }

        @Override
        public void setCustomModelData(Integer data) {
            customModelData = data;
        }

        @Override
        public Meta clone() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.lore = lore;
            copy.customModelData = customModelData;
            return copy;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Meta && Objects.equals(displayName, ((Meta) other).displayName)
                && Objects.equals(lore, ((Meta) other).lore)
                && Objects.equals(customModelData, ((Meta) other).customModelData);
        }

        @Override
        public int hashCode() {
            return Objects.hash(displayName, lore, customModelData);
        }
    }
}
