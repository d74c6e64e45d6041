/*
 * Builds and reacts to three chest menus for a per-player forge: a 54-slot main screen, a category
 * picker and a per-category recipe list. openForgeInterface draws forge slots, timers, fuel,
 * upgrade and claim buttons from the player's PlayerForgeData obtained through ForgeManager.
 * handleMainInventoryClick and handleRecipeCategoryClick map clicked slot numbers back onto the
 * same layout, so slot positions in the drawing and handling code must change together. Starting a
 * recipe takes two clicks: an empty forge slot stores its index in the static pendingRecipeSlots
 * map, then a recipe click checks fuel and ingredients, removes them, records the recipe and
 * clears that entry. Claiming moves finished results into the player's inventory, clears the slot,
 * saves and redraws the main screen.
 */
package com.norverio.gui;

import com.norverio.Forging999Plugin;
import com.norverio.data.PlayerForgeData;
import com.norverio.managers.ForgeManager;
import com.norverio.models.Recipe;
import com.norverio.models.RecipeCategory;
import com.norverio.utils.ItemBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds no instance state; every member is static, and the only state shared between calls and
 * players is pendingRecipeSlots.
 */
public class ForgeGUI {

    /**
     * Number of forge slots drawn and clickable (GUI slots 20–24, with status icons at 29–33);
     * indices at or beyond getAvailableSlots are shown and treated as locked.
     */
    private static final int MAX_DISPLAY_SLOTS = 5;
    /**
     * Bottom-row button positions in the 54-slot grid, where slot = row * 9 + column: 45 upgrade
     * at the far left, 48 claim, 49 fuel, 53 recipes at the far right; handleMainInventoryClick
     * compares clicks against these same constants.
     */
    private static final int FUEL_SLOT = 49;
    private static final int UPGRADE_SLOT = 45;
    private static final int RECIPES_SLOT = 53;
    private static final int CLAIM_SLOT = 48;

    /**
     * Player UUID to the 0-based forge slot picked in the main menu. Written when an empty
     * unlocked slot is clicked, read and removed when a recipe starts, removed by the picker's
     * arrow at slot 22 or clearPendingSelection; its presence also switches the picker's arrow
     * label.
     */
    private static final Map<UUID, Integer> pendingRecipeSlots = new HashMap<>();

    /**
     * Rebuilds the whole forge screen from current data on every call: all 54 slots get gray panes
     * first, then forge slots 20–24, status icons 29–33 and the bottom-row buttons overwrite them,
     * so nothing from an earlier opening is reused.
     */
    public static void openForgeInterface(Player player) {
        Inventory gui = Bukkit.createInventory(null, 54, "Forge");

        ForgeManager forgeManager = Forging999Plugin.getInstance().getForgeManager();
        PlayerForgeData data = forgeManager.getPlayerData(player);
        int availableSlots = forgeManager.getAvailableSlots(player);

        // Filler goes in first so any slot not explicitly set later still shows a blank pane
        // instead of an empty gap.
        ItemStack glass = ItemBuilder.createItem(Material.GRAY_STAINED_GLASS_PANE, 1, " ", null);
        for (int i = 0; i < 54; i++) {
            gui.setItem(i, glass);
        }

        for (int i = 0; i < MAX_DISPLAY_SLOTS; i++) {
            int slot = 20 + i;
            // Indices past the available count are drawn locked; i + 1 turns the 0-based index
            // into the 1-based slot number getLevelForSlot expects, e.g. index 2 with two
            // available slots asks which level grants 3 slots.
            if (i >= availableSlots) {
                int requiredLevel = getLevelForSlot(i + 1, forgeManager);
                ItemStack lockedSlot = ItemBuilder.createItem(Material.BARRIER, 1,
                    "§c§lLOCKED",
                    Arrays.asList(
                        "§7This slot requires Forge Level §e" + requiredLevel,
                        "",
                        "§7Upgrade your forge to unlock!"
                    ));
                gui.setItem(slot, lockedSlot);
            } else {
                Recipe recipe = data.getActiveRecipe(i);
                if (recipe != null) {
                    ItemStack recipeItem = new ItemStack(Material.BLAST_FURNACE);
                    ItemMeta meta = recipeItem.getItemMeta();
                    List<String> lore = new ArrayList<>();

                    // Remaining time comes from wall-clock milliseconds since the stored start
                    // against a duration stored in seconds: a 30 s recipe started 12,000 ms ago
                    // leaves 18,000 ms, shown as formatTime(18); Math.max holds it at zero once
                    // overdue.
                    long currentTime = System.currentTimeMillis();
                    long elapsed = currentTime - data.getStartTime(i);
                    long remaining = Math.max(0, (data.getTotalDuration(i) * 1000L) - elapsed);
                    String timeStr = ForgeManager.formatTime((int)(remaining / 1000));

                    // The result's custom display name is preferred; without one the Material enum
                    // name, such as IRON_SWORD, is shown.
                    String itemName = recipe.getResult().hasItemMeta() && recipe.getResult().getItemMeta().hasDisplayName()
                        ? recipe.getResult().getItemMeta().getDisplayName()
                        : recipe.getResult().getType().toString();

                    lore.add("§7Active Recipe: §f" + itemName);
                    lore.add("§7Time remaining: §e" + timeStr);

                    // The stored completion flag decides between the claim prompt and a progress
                    // bar; the time line above is shown in both cases.
                    if (data.isRecipeCompleted(i)) {
                        lore.add("");
                        lore.add("§a§lREADY TO CLAIM!");
                        lore.add("§7Click to claim your item");
                    } else {
                        long totalDuration = data.getTotalDuration(i) * 1000L;
                        // Elapsed milliseconds are scaled to a percentage of the duration in
                        // milliseconds and clamped to 0–100, e.g. 15,000 of 60,000 ms gives 25.
                        int percent = (int)((elapsed * 100) / totalDuration);
                        percent = Math.min(100, Math.max(0, percent));

                        lore.add("");
                        lore.add(getProgressBar(percent));
                    }

                    meta.setLore(lore);
                    meta.setDisplayName("§6Forge Slot " + (i + 1));
                    recipeItem.setItemMeta(meta);
                    gui.setItem(slot, recipeItem);
                } else {
                    // An empty unlocked slot is the entry point for starting a recipe; clicking it
                    // records the slot in pendingRecipeSlots.
                    ItemStack emptySlot = ItemBuilder.createItem(Material.BLAST_FURNACE, 1,
                        "§7Forge Slot " + (i + 1),
                        Arrays.asList(
                            "§8Click to choose a recipe",
                            "",
                            "§a▶ Click to start forging"
                        ));
                    gui.setItem(slot, emptySlot);
                }
            }
        }

        // Fuel is displayed as the raw amount from ForgeManager; the fuel click handler adds 1000
        // per lava bucket.
        int fuelAmount = forgeManager.getFuelAmount(player);
        ItemStack fuelItem = ItemBuilder.createItem(Material.LAVA_BUCKET, 1,
            "§6Lava Fuel",
            Arrays.asList(
                "§7Current Fuel: §e" + fuelAmount + " §7mb",
                "",
                "§7Keep your Forge active!",
                "",
                "§a▶ Click with lava bucket to add fuel"
            ));
        gui.setItem(FUEL_SLOT, fuelItem);

        ItemStack upgradeItem = ItemBuilder.createItem(Material.MAGMA_BLOCK, 1,
            "§b⚒ Forge Upgrade",
            getUpgradeTooltip(data, forgeManager));
        gui.setItem(UPGRADE_SLOT, upgradeItem);

        ItemStack recipesItem = ItemBuilder.createItem(Material.KNOWLEDGE_BOOK, 1,
            "§e✦ Forge Recipes",
            Arrays.asList(
                "§7View all available recipes",
                "",
                "§a▶ Click to open recipe list"
            ));
        gui.setItem(RECIPES_SLOT, recipesItem);

        // Counts only available slots with the same test as claimCompletedRecipes, so the number
        // shown matches what the claim button would attempt.
        int completedCount = countCompletedRecipes(data, availableSlots);
        ItemStack claimItem = ItemBuilder.createItem(Material.CHEST, 1,
            "§e✦ Claim Completed Items",
            Arrays.asList(
                "§7Items Ready: §a" + completedCount,
                "",
                completedCount > 0 ? "§a▶ Click to claim all" : "§8No items ready"
            ));
        gui.setItem(CLAIM_SLOT, claimItem);

        // Status icons at 29–33 sit one 9-slot row directly under forge slots 20–24, repeating
        // each slot's timer; locked indices get a plain pane.
        for (int i = 0; i < MAX_DISPLAY_SLOTS; i++) {
            int slot = 29 + i;
            if (i >= availableSlots) {
                ItemStack lockedIndicator = ItemBuilder.createItem(Material.GRAY_STAINED_GLASS_PANE, 1, " ", null);
                gui.setItem(slot, lockedIndicator);
            } else {
                Recipe recipe = data.getActiveRecipe(i);
                if (recipe != null) {
                    long currentTime = System.currentTimeMillis();
                    long elapsed = currentTime - data.getStartTime(i);
                    long remaining = Math.max(0, (data.getTotalDuration(i) * 1000L) - elapsed);
                    String timeStr = ForgeManager.formatTime((int)(remaining / 1000));

                    // A finished slot switches from a clock to lime dye and shows COMPLETE instead
                    // of the remaining time.
                    Material clockMat = data.isRecipeCompleted(i) ? Material.LIME_DYE : Material.CLOCK;
                    String status = data.isRecipeCompleted(i) ? "§a§lCOMPLETE!" : "§f" + timeStr;

                    ItemStack clockItem = ItemBuilder.createItem(clockMat, 1,
                        "§eSlot " + (i + 1),
                        Arrays.asList("§7Status: " + status));
                    gui.setItem(slot, clockItem);
                } else {
                    ItemStack emptyClock = ItemBuilder.createItem(Material.CLOCK, 1,
                        "§7Slot " + (i + 1),
                        Arrays.asList("§8Empty"));
                    gui.setItem(slot, emptyClock);
                }
            }
        }

        // Opening happens last so the inventory is fully populated when shown; every redraw of the
        // main screen after a click goes through this method.
        player.openInventory(gui);
    }

    /**
     * Draws 20 bars, one per 5 percent with integer division: 37 gives 7 green and 13 gray bars
     * followed by 37%. Callers clamp percent to 0–100 so both counts stay within 0–20.
     */
    private static String getProgressBar(int percent) {
        int filled = percent / 5;
        int empty = 20 - filled;
        StringBuilder bar = new StringBuilder("§7[§a");
        for (int i = 0; i < filled; i++) {
            bar.append("|");
        }
        bar.append("§8");
        for (int i = 0; i < empty; i++) {
            bar.append("|");
        }
        bar.append("§7] §e").append(percent).append("%");
        return bar.toString();
    }

    /**
     * Returns the lowest level from 1 to 5 whose configured slot count covers the requested
     * 1-based slot; a level missing from the map is taken to grant as many slots as its number.
     * With {1:1, 2:2, 3:3}, slot 3 gives level 3; if no level reaches the slot, 5 is returned.
     */
    private static int getLevelForSlot(int slot, ForgeManager forgeManager) {
        Map<Integer, Integer> slotsPerLevel = forgeManager.getSlotsPerLevel();
        for (int level = 1; level <= 5; level++) {
            int slots = slotsPerLevel.getOrDefault(level, level);
            if (slots >= slot) {
                return level;
            }
        }
        return 5;
    }

    /**
     * Builds the upgrade button lore: current slot count and time reduction, then, below the fixed
     * maximum of 5, either the forging time still needed with a progress bar or an upgrade prompt.
     */
    private static List<String> getUpgradeTooltip(PlayerForgeData data, ForgeManager forgeManager) {
        int currentLevel = data.getForgeLevel();
        List<String> lore = new ArrayList<>();

        lore.add("§7Current Level: §e" + currentLevel + "/5");
        lore.add("");

        // The current level's slot count falls back to 1 when the level is missing from the map,
        // while the next level's count below falls back to the level number.
        int slots = forgeManager.getSlotsPerLevel().getOrDefault(currentLevel, 1);
        // Reduction grows linearly from zero at level 1: level 3 with 10 per level reads -20%; the
        // line is left out when it is zero.
        int timeReduction = (currentLevel - 1) * forgeManager.getTimeReductionPerLevel();
        lore.add("§7Current Bonuses:");
        lore.add("§7• Forge Slots: §f" + slots);
        if (timeReduction > 0) {
            lore.add("§7• Time Reduction: §a-" + timeReduction + "%");
        }
        lore.add("");

        if (currentLevel < 5) {
            int nextLevel = currentLevel + 1;
            long requiredTime = forgeManager.getRequiredForgingTimeForLevel(nextLevel);
            long currentTime = data.getTotalForgingTime();
            // Clamped at zero so reaching or passing the requirement selects the ready branch
            // below.
            long remainingTime = Math.max(0, requiredTime - currentTime);

            int nextSlots = forgeManager.getSlotsPerLevel().getOrDefault(nextLevel, nextLevel);
            int nextTimeReduction = (nextLevel - 1) * forgeManager.getTimeReductionPerLevel();

            lore.add("§6Next Level (" + nextLevel + "):");
            lore.add("§7• Forge Slots: §f" + nextSlots);
            lore.add("§7• Time Reduction: §a-" + nextTimeReduction + "%");
            lore.add("");

            if (remainingTime > 0) {
                lore.add("§7Forging Time Needed:");
                // The long is capped at Integer.MAX_VALUE before the cast because formatTime takes
                // an int.
                lore.add("§c" + ForgeManager.formatTime((int)Math.min(remainingTime, Integer.MAX_VALUE)) + " §7remaining");
                lore.add("");

                // Reached only while time is still owed, e.g. 1,800 of 3,600 accumulated gives 50;
                // the clamp keeps the bar input within 0–100.
                int percent = (int)((currentTime * 100) / requiredTime);
                percent = Math.min(100, Math.max(0, percent));
                lore.add(getProgressBar(percent));
            } else {
                lore.add("§a✓ Ready to upgrade!");
                lore.add("");
                lore.add("§e▶ Click to upgrade!");
            }
        } else {
            lore.add("§a§l✓ MAX LEVEL REACHED!");
            lore.add("");
            lore.add("§7Your forge is fully upgraded.");
        }

        return lore;
    }

    /**
     * For each ingredient, sums stack sizes over every inventory stack isSimilarItem accepts and
     * fails at the first ingredient whose total is short; stacks in separate slots count together,
     * e.g. 3 + 5 meets a need of 8. An empty ingredient map passes.
     */
    private static boolean hasRequiredIngredients(Player player, Recipe recipe) {
        for (Map.Entry<ItemStack, Integer> entry : recipe.getIngredients().entrySet()) {
            ItemStack required = entry.getKey();
            int requiredAmount = entry.getValue();
            int playerAmount = 0;

            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && isSimilarItem(item, required)) {
                    playerAmount += item.getAmount();
                }
            }

            if (playerAmount < requiredAmount) {
                return false;
            }
        }
        return true;
    }

    private static boolean isSimilarItem(ItemStack item1, ItemStack item2) {
        if (item1 == null || item2 == null) return false;
        if (item1.getType() != item2.getType()) return false;

        // Items carrying custom model data are matched by that value alone
        if (item1.hasItemMeta() && item2.hasItemMeta()) {
            ItemMeta meta1 = item1.getItemMeta();
            ItemMeta meta2 = item2.getItemMeta();

            if (meta1.hasCustomModelData() && meta2.hasCustomModelData()) {
                return meta1.getCustomModelData() == meta2.getCustomModelData();
            }
        }

        // Without custom model data on both, Bukkit's isSimilar compares type and metadata while
        // ignoring stack size.
        return item1.isSimilar(item2);
    }

    /**
     * Verifies the whole ingredient set first so nothing is removed when any ingredient is short,
     * then removes each requirement from inventory stacks in slot order and refreshes the client
     * inventory only after all ingredients are handled.
     */
    private static boolean consumeIngredients(Player player, Recipe recipe) {
        if (!hasRequiredIngredients(player, recipe)) {
            return false;
        }

        for (Map.Entry<ItemStack, Integer> entry : recipe.getIngredients().entrySet()) {
            ItemStack required = entry.getKey();
            int requiredAmount = entry.getValue();

            int remaining = requiredAmount;
            ItemStack[] contents = player.getInventory().getContents();

            // Takes from the earliest matching stacks: needing 10 with stacks of 4 then 8, the
            // first slot is emptied by setting it to null and the second is left at 2.
            for (int i = 0; i < contents.length && remaining > 0; i++) {
                ItemStack item = contents[i];
                if (item != null && isSimilarItem(item, required)) {
                    int toRemove = Math.min(remaining, item.getAmount());
                    int newAmount = item.getAmount() - toRemove;

                    if (newAmount <= 0) {
                        player.getInventory().setItem(i, null);
                    } else {
                        item.setAmount(newAmount);
                    }

                    remaining -= toRemove;
                }
            }

            if (remaining > 0) {
                return false;
            }
        }

        player.updateInventory();
        return true;
    }

    /**
     * Dispatches a click on the forge screen by slot number: forge slots 20–24, fuel, upgrade,
     * recipes and claim; other slot numbers do nothing. event.getSlot() is the index within the
     * clicked inventory.
     */
    public static void handleMainInventoryClick(Player player, InventoryClickEvent event) {
        int slot = event.getSlot();
        ForgeManager forgeManager = Forging999Plugin.getInstance().getForgeManager();
        PlayerForgeData data = forgeManager.getPlayerData(player);
        int availableSlots = forgeManager.getAvailableSlots(player);

        // Slots 20–24 map to forge indices 0–4, mirroring the layout loop in openForgeInterface.
        if (slot >= 20 && slot <= 24) {
            int recipeSlot = slot - 20;
            if (recipeSlot >= availableSlots) {
                int requiredLevel = getLevelForSlot(recipeSlot + 1, forgeManager);
                player.sendMessage("§cThis slot is locked! Requires Forge Level " + requiredLevel);
                player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_LAND, 0.5f, 0.5f);
            } else if (data.getActiveRecipe(recipeSlot) != null) {
                if (data.isRecipeCompleted(recipeSlot)) {
                    Recipe recipe = data.getActiveRecipe(recipeSlot);
                    ItemStack result = recipe.getResult().clone();

                    // addItem returns what did not fit keyed by argument index; an empty map means
                    // the whole result was stored, and only then is the slot cleared, saved and
                    // the screen redrawn.
                    Map<Integer, ItemStack> leftover = player.getInventory().addItem(result);

                    if (leftover.isEmpty()) {
                        data.clearActiveRecipe(recipeSlot);

                        String itemName = result.hasItemMeta() && result.getItemMeta().hasDisplayName()
                            ? result.getItemMeta().getDisplayName()
                            : result.getType().toString();

                        player.sendMessage("§aSuccessfully claimed: " + itemName);
                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.5f);
                        forgeManager.savePlayerData(player);
                        openForgeInterface(player);
                    } else {
                        player.sendMessage("§cNot enough space in your inventory!");
                        player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_LAND, 0.5f, 0.5f);
                    }
                } else {
                    // Same remaining-time arithmetic as the screen, so the message agrees with the
                    // tooltip at the moment of the click.
                    long currentTime = System.currentTimeMillis();
                    long elapsed = currentTime - data.getStartTime(recipeSlot);
                    long remaining = Math.max(0, (data.getTotalDuration(recipeSlot) * 1000L) - elapsed);
                    String timeStr = ForgeManager.formatTime((int)(remaining / 1000));
                    player.sendMessage("§cThis recipe is still in progress! §7(" + timeStr + " remaining)");
                    player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_PLACE, 0.5f, 0.8f);
                }
            } else {
                // The empty slot is remembered before the category picker opens; the later recipe
                // click reads it back from pendingRecipeSlots.
                pendingRecipeSlots.put(player.getUniqueId(), recipeSlot);
                openRecipeCategorySelection(player);
            }
        } else if (slot == FUEL_SLOT) {
            // A lava bucket on the cursor is used first, otherwise one in the main hand; each adds
            // 1000 and swaps a single bucket for an empty bucket, while a larger stack loses one.
            ItemStack cursorItem = event.getCursor();
            if (cursorItem != null && cursorItem.getType() == Material.LAVA_BUCKET) {
                forgeManager.addFuel(player, 1000);

                if (cursorItem.getAmount() > 1) {
                    cursorItem.setAmount(cursorItem.getAmount() - 1);
                } else {
                    event.setCursor(new ItemStack(Material.BUCKET));
                }

                player.sendMessage("§aAdded 1000mb of fuel to your forge!");
                player.playSound(player.getLocation(), Sound.ITEM_BUCKET_EMPTY_LAVA, 1.0f, 1.0f);
                openForgeInterface(player);
            } else {
                ItemStack held = player.getInventory().getItemInMainHand();
                if (held.getType() == Material.LAVA_BUCKET) {
                    forgeManager.addFuel(player, 1000);

                    if (held.getAmount() > 1) {
                        held.setAmount(held.getAmount() - 1);
                    } else {
                        player.getInventory().setItemInMainHand(new ItemStack(Material.BUCKET));
                    }

                    player.updateInventory();
                    player.sendMessage("§aAdded 1000mb of fuel to your forge!");
                    player.playSound(player.getLocation(), Sound.ITEM_BUCKET_EMPTY_LAVA, 1.0f, 1.0f);
                    openForgeInterface(player);
                } else {
                    player.sendMessage("§cHold a lava bucket to add fuel to your forge!");
                }
            }
        } else if (slot == UPGRADE_SLOT) {
            // canUpgrade gates the attempt; upgradeForge's own result decides whether the sound
            // plays and the screen is redrawn.
            if (forgeManager.canUpgrade(player)) {
                if (forgeManager.upgradeForge(player)) {
                    player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 1.0f, 1.2f);
                    openForgeInterface(player);
                }
            } else {
                if (data.getForgeLevel() >= 5) {
                    player.sendMessage("§cYour forge is already at maximum level!");
                } else {
                    int nextLevel = data.getForgeLevel() + 1;
                    long required = forgeManager.getRequiredForgingTimeForLevel(nextLevel);
                    long current = data.getTotalForgingTime();
                    // The difference is capped at Integer.MAX_VALUE before the int cast for
                    // formatTime.
                    long remaining = required - current;

                    player.sendMessage("§cYou need §e" + ForgeManager.formatTime((int)Math.min(remaining, Integer.MAX_VALUE)) + " §cmore forging time to upgrade!");
                }
            }
        } else if (slot == RECIPES_SLOT) {
            // Opening the picker from here does not set pendingRecipeSlots, so choosing a recipe
            // afterwards gets the select-a-slot-first message unless an earlier selection is still
            // stored.
            openRecipeCategorySelection(player);
        } else if (slot == CLAIM_SLOT) {
            claimCompletedRecipes(player);
        }
    }

    /**
     * Handles clicks in both secondary menus, told apart by inventory title: Categories for the
     * picker and the Recipes: prefix for a category list. Starting a recipe checks, in order, that
     * it is forgeable, a slot is pending, the slot is unlocked and not running, fuel suffices and
     * ingredients are present, returning with a message at the first failure before anything is
     * taken.
     */
    public static void handleRecipeCategoryClick(Player player, String category, InventoryClickEvent event) {
        String title = event.getView().getTitle();
        int slot = event.getSlot();
        UUID playerId = player.getUniqueId();
        ForgeManager forgeManager = Forging999Plugin.getInstance().getForgeManager();

        if (title.equals("Categories")) {
            // Slot 22 is the picker's arrow; leaving here drops any pending slot, so a later
            // recipe click needs a fresh selection.
            if (slot == 22) {
                if (pendingRecipeSlots.containsKey(playerId)) {
                    pendingRecipeSlots.remove(playerId);
                }
                openForgeInterface(player);
                return;
            }

            Collection<RecipeCategory> categories = forgeManager.getRecipeCategories();
            List<RecipeCategory> categoryList = new ArrayList<>(categories);
            // Rebuilds the same category order and slot mapping used when drawing, so the i-th
            // slot position resolves to the i-th category; this relies on getRecipeCategories
            // iterating in the same order both times.
            int[] slots = getCategorySlots(categoryList.size());

            for (int i = 0; i < Math.min(categoryList.size(), slots.length); i++) {
                if (slot == slots[i]) {
                    RecipeCategory cat = categoryList.get(i);
                    openRecipeSelectionForCategory(player, cat.getName());
                    return;
                }
            }

        } else if (title.startsWith("Recipes: ")) {
            // Slot 49 is the list's back arrow; returning to the picker keeps the pending slot.
            if (slot == 49) {
                openRecipeCategorySelection(player);
                return;
            }

            // The category name is recovered by stripping the title prefix set in
            // openRecipeSelectionForCategory.
            String categoryName = title.replace("Recipes: ", "");
            RecipeCategory recipeCategory = forgeManager.getRecipeCategory(categoryName);

            // Slots 0–44 index the category's recipe list directly; clicks beyond the list or in
            // the bottom row fall through and do nothing.
            if (recipeCategory != null && slot < Math.min(recipeCategory.getRecipes().size(), 45)) {
                Recipe recipe = recipeCategory.getRecipes().get(slot);

                // Recipes with no time or no fuel cost are listed for display only and cannot be
                // started.
                if (recipe.getTimeInSeconds() <= 0 || recipe.getFuelCost() <= 0) {
                    player.sendMessage("§cThis item cannot be forged directly!");
                    return;
                }

                if (!pendingRecipeSlots.containsKey(playerId)) {
                    player.sendMessage("§cPlease select a forge slot first by clicking on it in the main menu!");
                    return;
                }

                int recipeSlot = pendingRecipeSlots.get(playerId);
                PlayerForgeData data = forgeManager.getPlayerData(player);
                int availableSlots = forgeManager.getAvailableSlots(player);

                // The stored index is checked again against the current available count before
                // use.
                if (recipeSlot >= availableSlots) {
                    player.sendMessage("§cThis slot is locked!");
                    return;
                }

                // Only an unfinished recipe blocks the slot; a completed one does not stop a new
                // recipe from being set there.
                if (data.getActiveRecipe(recipeSlot) != null &&
                    !data.isRecipeCompleted(recipeSlot)) {
                    player.sendMessage("§cThis recipe slot is already in use!");
                    return;
                }

                int requiredFuel = recipe.getFuelCost();
                if (forgeManager.getFuelAmount(player) < requiredFuel) {
                    player.sendMessage("§cNot enough fuel! Required: §e" + requiredFuel + "mb§c, Have: §e" + forgeManager.getFuelAmount(player) + "mb");
                    return;
                }

                // Each short ingredient is then listed with have/need counts, e.g. IRON_INGOT:
                // 3/8, using the same summing as hasRequiredIngredients.
                if (!hasRequiredIngredients(player, recipe)) {
                    player.sendMessage("§cYou don't have the required ingredients!");

                    for (Map.Entry<ItemStack, Integer> entry : recipe.getIngredients().entrySet()) {
                        ItemStack required = entry.getKey();
                        int requiredAmount = entry.getValue();
                        int playerAmount = 0;

                        for (ItemStack item : player.getInventory().getContents()) {
                            if (item != null && isSimilarItem(item, required)) {
                                playerAmount += item.getAmount();
                            }
                        }

                        if (playerAmount < requiredAmount) {
                            String itemName = required.hasItemMeta() && required.getItemMeta().hasDisplayName()
                                ? required.getItemMeta().getDisplayName()
                                : required.getType().toString();

                            player.sendMessage("§7• " + itemName + ": §c" + playerAmount + "/" + requiredAmount);
                        }
                    }
                    return;
                }

                if (!consumeIngredients(player, recipe)) {
                    player.sendMessage("§cFailed to consume ingredients!");
                    return;
                }

                // Fuel is taken only after ingredient removal succeeded, so a failed removal costs
                // no fuel.
                forgeManager.consumeFuel(player, requiredFuel);

                int baseDuration = recipe.getTimeInSeconds();
                int multiplier = forgeManager.getTimeMultiplier(player);
                // The multiplier is applied as a percentage with integer division: base 300 s at
                // 80 gives 240 s, and 45 s at 90 gives 40 (40.5 truncated).
                int actualDuration = (baseDuration * multiplier) / 100;

                // Start time is stored in epoch milliseconds and duration in seconds, the units
                // the timer code multiplies by 1000.
                data.setActiveRecipe(recipeSlot, recipe, recipeCategory.getName(), System.currentTimeMillis(), actualDuration);

                String itemName = recipe.getResult().hasItemMeta() && recipe.getResult().getItemMeta().hasDisplayName()
                    ? recipe.getResult().getItemMeta().getDisplayName()
                    : recipe.getResult().getType().toString();

                player.sendMessage("§aStarted forging: " + itemName);
                player.sendMessage("§7Time: §e" + ForgeManager.formatTime(actualDuration));
                player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 1.0f, 1.0f);

                // The pending selection is consumed only after a successful start; data is then
                // saved and the main screen reopened to show the running timer.
                pendingRecipeSlots.remove(playerId);
                forgeManager.savePlayerData(player);
                openForgeInterface(player);
            }
        }
    }

    // Slot positions in the middle row for the given number of categories
    private static int[] getCategorySlots(int count) {
        // Six or more categories share the full row 10–16, so only the first seven ever get a
        // position; callers loop to the smaller of the list size and this array's length.
        switch (count) {
            case 1:
                return new int[]{13};
            case 2:
                return new int[]{11, 15};
            case 3:
                return new int[]{10, 13, 16};
            case 4:
                return new int[]{10, 12, 14, 16};
            case 5:
                return new int[]{10, 11, 13, 15, 16};
            default:
                return new int[]{10, 11, 12, 13, 14, 15, 16};
        }
    }

    public static void openRecipeCategorySelection(Player player) {
        ForgeManager forgeManager = Forging999Plugin.getInstance().getForgeManager();
        Collection<RecipeCategory> categories = forgeManager.getRecipeCategories();

        // Seven or fewer categories use a 27-slot menu; more get 54 slots, with the mapping still
        // placing at most seven.
        int size = categories.size() <= 7 ? 27 : 54;
        Inventory gui = Bukkit.createInventory(null, size, "Categories");

        ItemStack glass = ItemBuilder.createItem(Material.GRAY_STAINED_GLASS_PANE, 1, " ", null);
        for (int i = 0; i < size; i++) {
            gui.setItem(i, glass);
        }

        List<RecipeCategory> categoryList = new ArrayList<>(categories);
        int[] slots = getCategorySlots(categoryList.size());

        for (int i = 0; i < Math.min(categoryList.size(), slots.length); i++) {
            RecipeCategory category = categoryList.get(i);
            // The icon is cloned so renaming it does not change the category's stored icon; an
            // icon without meta is shown unlabeled.
            ItemStack categoryItem = category.getIcon().clone();
            ItemMeta meta = categoryItem.getItemMeta();

            if (meta != null) {
                meta.setDisplayName("§e" + category.getDisplayName());

                List<String> lore = new ArrayList<>();
                lore.add("§7" + category.getRecipes().size() + " recipes available");
                lore.add("");
                lore.add("§a▶ Click to view recipes");

                meta.setLore(lore);
                categoryItem.setItemMeta(meta);
            }

            gui.setItem(slots[i], categoryItem);
        }

        // The arrow reads as cancel while a forge slot is pending and as back otherwise; slot 22
        // clears the pending entry either way.
        UUID playerId = player.getUniqueId();
        String backText = pendingRecipeSlots.containsKey(playerId)
            ? "§c✖ Cancel Selection"
            : "§7← Back to Forge";

        ItemStack backButton = ItemBuilder.createItem(Material.ARROW, 1, backText, null);
        gui.setItem(22, backButton);

        player.openInventory(gui);
    }

    /**
     * Builds a 54-slot list of up to 45 recipes in the top five rows, each showing its result
     * annotated with the player's current ingredient counts, adjusted time and fuel cost; the
     * bottom row is filler with a back arrow at 49.
     */
    private static void openRecipeSelectionForCategory(Player player, String category) {
        ForgeManager forgeManager = Forging999Plugin.getInstance().getForgeManager();
        RecipeCategory recipeCategory = forgeManager.getRecipeCategory(category);

        if (recipeCategory == null) {
            player.sendMessage("§cInvalid recipe category!");
            return;
        }

        Inventory gui = Bukkit.createInventory(null, 54, "Recipes: " + category);

        ItemStack glass = ItemBuilder.createItem(Material.GRAY_STAINED_GLASS_PANE, 1, " ", null);
        // Only the bottom row gets filler; recipe slots without a recipe stay empty.
        for (int i = 45; i < 54; i++) {
            gui.setItem(i, glass);
        }

        List<Recipe> recipes = recipeCategory.getRecipes();

        for (int i = 0; i < Math.min(recipes.size(), 45); i++) {
            Recipe recipe = recipes.get(i);
            ItemStack displayItem = recipe.getResult().clone();
            ItemMeta meta = displayItem.getItemMeta();

            List<String> lore = new ArrayList<>();

            // Evaluated per recipe against the live inventory and fuel, so the colors reflect the
            // moment the list was opened.
            boolean hasIngredients = hasRequiredIngredients(player, recipe);
            boolean hasFuel = forgeManager.getFuelAmount(player) >= recipe.getFuelCost();

            lore.add("");
            lore.add("§7Material Cost:");

            for (Map.Entry<ItemStack, Integer> entry : recipe.getIngredients().entrySet()) {
                // Ingredients with a zero or negative amount are left out of the list.
                if (entry.getValue() > 0) {
                    ItemStack ingredient = entry.getKey();
                    String name = ingredient.hasItemMeta() && ingredient.getItemMeta().hasDisplayName()
                        ? ingredient.getItemMeta().getDisplayName()
                        : ingredient.getType().toString();

                    int playerAmount = 0;
                    for (ItemStack item : player.getInventory().getContents()) {
                        if (item != null && isSimilarItem(item, ingredient)) {
                            playerAmount += item.getAmount();
                        }
                    }

                    String color = (playerAmount >= entry.getValue()) ? "§a" : "§c";
                    lore.add("§7• " + name + ": " + color + playerAmount + "/" + entry.getValue());
                }
            }

            // Same percentage arithmetic as the start handler, so the displayed time equals the
            // duration a start would store.
            int baseDuration = recipe.getTimeInSeconds();
            int multiplier = forgeManager.getTimeMultiplier(player);
            int actualDuration = (baseDuration * multiplier) / 100;

            lore.add("");
            lore.add("§7Forge Time:");

            // When the multiplier changes the time, both the base and the adjusted time are shown.
            if (baseDuration != actualDuration) {
                lore.add("§8" + ForgeManager.formatTime(baseDuration) + " §7→ §a" + ForgeManager.formatTime(actualDuration));
            } else {
                lore.add("§f" + ForgeManager.formatTime(baseDuration));
            }

            lore.add("");
            lore.add("§7Lava Cost:");
            String fuelColor = hasFuel ? "§a" : "§c";
            lore.add(fuelColor + recipe.getFuelCost() + " mb");
            lore.add("");

            // Forgeable recipes with enough ingredients and fuel invite a click; non-forgeable
            // ones are flagged before missing requirements are.
            if (hasIngredients && hasFuel && recipe.getTimeInSeconds() > 0 && recipe.getFuelCost() > 0) {
                lore.add("§a▶ Click to start forging");
            } else if (recipe.getTimeInSeconds() <= 0 || recipe.getFuelCost() <= 0) {
                lore.add("§8Cannot be forged directly");
            } else {
                lore.add("§c✖ Missing requirements");
            }

            meta.setLore(lore);
            displayItem.setItemMeta(meta);
            gui.setItem(i, displayItem);
        }

        ItemStack backButton = ItemBuilder.createItem(Material.ARROW, 1, "§7← Back to Categories", null);
        gui.setItem(49, backButton);

        player.openInventory(gui);
    }

    /**
     * Claims finished recipes in slot index order, stopping at the first result that does not fit;
     * claims made earlier in the same call are kept and saved.
     */
    private static void claimCompletedRecipes(Player player) {
        ForgeManager forgeManager = Forging999Plugin.getInstance().getForgeManager();
        PlayerForgeData data = forgeManager.getPlayerData(player);
        int availableSlots = forgeManager.getAvailableSlots(player);
        int claimed = 0;

        for (int i = 0; i < availableSlots; i++) {
            if (data.isRecipeCompleted(i) && data.getActiveRecipe(i) != null) {
                Recipe recipe = data.getActiveRecipe(i);
                ItemStack result = recipe.getResult().clone();

                Map<Integer, ItemStack> leftover = player.getInventory().addItem(result);

                // The slot is cleared only when the whole result fit, leaving it claimable later
                // otherwise.
                if (leftover.isEmpty()) {
                    data.clearActiveRecipe(i);
                    claimed++;

                    String itemName = result.hasItemMeta() && result.getItemMeta().hasDisplayName()
                        ? result.getItemMeta().getDisplayName()
                        : result.getType().toString();
                    player.sendMessage("§aClaimed: " + itemName);
                } else {
                    player.sendMessage("§cInventory full! Could not claim all items.");
                    break;
                }
            }
        }

        // Sound, save and redraw happen once for the batch; with nothing claimed only a message is
        // sent and the menu is not reopened.
        if (claimed > 0) {
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.5f);
            forgeManager.savePlayerData(player);
            openForgeInterface(player);
        } else {
            player.sendMessage("§cNo completed recipes to claim!");
        }
    }

    /**
     * Uses the same predicate as claimCompletedRecipes so the claim button's count matches what a
     * claim would try to take.
     */
    private static int countCompletedRecipes(PlayerForgeData data, int availableSlots) {
        int count = 0;
        for (int i = 0; i < availableSlots; i++) {
            if (data.isRecipeCompleted(i) && data.getActiveRecipe(i) != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Drops the player's stored forge-slot choice; nothing changes when none is stored.
     */
    public static void clearPendingSelection(Player player) {
        pendingRecipeSlots.remove(player.getUniqueId());
    }
}
