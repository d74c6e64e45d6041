package com.norverio.listeners;

import com.norverio.Forging999Plugin;
import com.norverio.gui.ForgeGUI;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Routes clicks on the Forge, Categories and "Recipes: <name>" screens to ForgeGUI by the view
 * title, the same titles ForgeGUI gives its screens.
 */
public class ForgeClickListener implements Listener {

    private final Forging999Plugin plugin;

    public ForgeClickListener(Forging999Plugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        boolean forgeScreen = title.equals("Forge");
        if (!forgeScreen && !title.equals("Categories") && !title.startsWith("Recipes: ")) {
            return; // Not one of our screens
        }

        // A plain click in the player's own inventory stays allowed, so a lava bucket can be picked
        // up onto the cursor for the fuel button. A shift-click there would move items into the
        // screen, so it is cancelled.
        boolean topClick = event.getClickedInventory() == event.getView().getTopInventory();
        if (!topClick && !event.isShiftClick()) {
            return;
        }

        event.setCancelled(true);
        if (!topClick) {
            return;
        }

        if (forgeScreen) {
            ForgeGUI.handleMainInventoryClick(player, event);
        } else {
            String category = title.startsWith("Recipes: ") ? title.substring("Recipes: ".length()) : null;
            ForgeGUI.handleRecipeCategoryClick(player, category, event);
        }
    }
}
