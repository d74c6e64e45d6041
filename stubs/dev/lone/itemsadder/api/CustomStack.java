// Stand-in for ItemsAdder's API (ItemsAdder is a separate paid plug-in that is not served): it knows
// any "namespace:id", and its item is a PAPER stack named after the id's part after the colon, whose
// custom model data, worked out from the id, carries that id so that byItemStack gives it back.
package dev.lone.itemsadder.api;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CustomStack {
    private static final Map<Integer, String> ID_BY_MODEL_DATA = new HashMap<>();

    private final String namespacedId;

    private CustomStack(String namespacedId) {
        this.namespacedId = namespacedId;
    }

    /** The item of that "namespace:id", or null when the id is not of that form. */
    public static CustomStack getInstance(String namespacedID) {
        if (namespacedID == null || !namespacedID.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) {
            return null;
        }
        ID_BY_MODEL_DATA.put(modelData(namespacedID), namespacedID);
        return new CustomStack(namespacedID);
    }

    /** The custom item that the stack is, or null for a vanilla stack. */
    public static CustomStack byItemStack(ItemStack itemStack) {
        if (itemStack == null || itemStack.getType() != Material.PAPER || !itemStack.getItemMeta().hasCustomModelData()) {
            return null;
        }
        String namespacedId = ID_BY_MODEL_DATA.get(itemStack.getItemMeta().getCustomModelData());
        return namespacedId != null ? new CustomStack(namespacedId) : null;
    }

    public String getNamespacedID() {
        return namespacedId;
    }

    /** A new stack of one, named after the id ("forge:blade" gives "blade"). */
    public ItemStack getItemStack() {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(namespacedId.substring(namespacedId.indexOf(':') + 1));
        meta.setCustomModelData(modelData(namespacedId));
        item.setItemMeta(meta);
        return item;
    }

    private static int modelData(String namespacedId) {
        return 1_000_000 + Math.floorMod(namespacedId.hashCode(), 1_000_000);
    }
}
