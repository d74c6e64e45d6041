// Stand-in for a Minecraft server's inventories (the server is not rebuilt here): a chest screen with
// its title, or a player's 36 storage slots with slot 0 as the held main-hand slot.
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements PlayerInventory {
    private final ItemStack[] items;
    private final String title;

    public StandInInventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int left = stacks[i].getAmount();
            for (int slot = 0; slot < items.length && left > 0; slot++) {
                if (items[slot] != null && items[slot].isSimilar(stacks[i])) {
                    // Every slot here holds up to 64 of any item, while Bukkit's addItem caps each
                    // slot at the material's own maximum stack size, such as 16 for eggs or 1 for
                    // tools.
                    int added = Math.max(0, Math.min(left, 64 - items[slot].getAmount()));
                    items[slot].setAmount(items[slot].getAmount() + added);
                    left -= added;
                }
            }
            for (int slot = 0; slot < items.length && left > 0; slot++) {
                if (items[slot] == null || items[slot].getType().isAir()) {
                    items[slot] = stacks[i].clone();
                    items[slot].setAmount(Math.min(left, 64));
                    left -= items[slot].getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = stacks[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return items[0] != null ? items[0] : new ItemStack(Material.AIR);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        items[0] = item;
    }
}
