/*
 * Handles the /forge command and its tab completion for the Forging999 plugin. With no arguments
 * it opens the forge GUI for a permitted player. Otherwise the first argument picks an admin
 * handler that edits player data, recipes or categories through the plugin's ForgeManager, or
 * prints help. Recipe creation parses free-form words (item, lava cost, time, ingredient list)
 * into a Recipe, names it from its result item, and rejects a name already present in the
 * category. Tab completion mirrors the same argument positions, suggesting subcommands, online
 * players, category and recipe names, and example values.
 */
package com.norverio.commands;

import com.norverio.Forging999Plugin;
import com.norverio.gui.ForgeGUI;
import com.norverio.managers.ForgeManager;
import com.norverio.models.Recipe;
import com.norverio.models.RecipeCategory;
import com.norverio.utils.ItemBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One object serves as both executor and tab completer, so the same plugin reference backs command
 * handling and suggestions.
 */
public class ForgeCommand implements CommandExecutor, TabCompleter {

    /**
     * Handlers fetch the ForgeManager through this reference on every call instead of caching it,
     * so each command uses whatever manager the plugin returns at that moment.
     */
    private final Forging999Plugin plugin;

    public ForgeCommand(Forging999Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Every branch returns true, so Bukkit never falls back to printing the command's usage text;
     * all error feedback is sent here as chat messages instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /forge is the only player-facing path: it needs a Player sender and the
        // forging999.use permission, while every subcommand except help checks forging999.admin
        // itself.
        if (args.length == 0) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("§cOnly players can use this command!");
                return true;
            }

            Player player = (Player) sender;
            if (!player.hasPermission("forging999.use")) {
                player.sendMessage("§cYou don't have permission to use this command!");
                return true;
            }

            ForgeGUI.openForgeInterface(player);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so "/forge ReLoad" reaches the same case
        // as "reload".
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "reload":
                return handleReload(sender);
            case "settime":
                return handleSetTime(sender, args);
            case "setlevel":
                return handleSetLevel(sender, args);
            case "recipe":
                return handleRecipe(sender, args);
            case "category":
                return handleCategory(sender, args);
            case "help":
                return handleHelp(sender);
            default:
                sender.sendMessage("§cUnknown command. Use §e/forge help §cfor a list of commands.");
                return true;
        }
    }

    // ==================== BASIC COMMANDS ====================

    private boolean handleReload(CommandSender sender) {
        // The permission check comes first, so a sender without admin rights gets no hint about
        // the arguments.
        if (!sender.hasPermission("forging999.admin")) {
            sender.sendMessage("§cYou don't have permission to reload the config!");
            return true;
        }

        plugin.getForgeManager().reloadConfig();
        sender.sendMessage("§aForging999 config reloaded successfully!");
        return true;
    }

    private boolean handleSetTime(CommandSender sender, String[] args) {
        if (!sender.hasPermission("forging999.admin")) {
            sender.sendMessage("§cYou don't have permission to use this command!");
            return true;
        }

        if (args.length < 3) {
            sender.sendMessage("§cUsage: /forge settime <player> <seconds>");
            return true;
        }

        // Server.getPlayer looks up only online players, so an offline name ends here with "Player
        // not found" even if that player has saved data.
        Player target = plugin.getServer().getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found!");
            return true;
        }

        try {
            // A non-numeric value lands in the catch below before any data is changed; on success
            // the new total is written and then saved through the manager straight away.
            long seconds = Long.parseLong(args[2]);
            plugin.getForgeManager().getPlayerData(target).setTotalForgingTime(seconds);
            plugin.getForgeManager().savePlayerData(target);
            sender.sendMessage("§aSet " + target.getName() + "'s forging time to " +
                    ForgeManager.formatTime((int) seconds) + ".");
        } catch (NumberFormatException e) {
            sender.sendMessage("§cInvalid number!");
        }

        return true;
    }

    private boolean handleSetLevel(CommandSender sender, String[] args) {
        if (!sender.hasPermission("forging999.admin")) {
            sender.sendMessage("§cYou don't have permission to use this command!");
            return true;
        }

        if (args.length < 3) {
            sender.sendMessage("§cUsage: /forge setlevel <player> <level>");
            return true;
        }

        Player target = plugin.getServer().getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found!");
            return true;
        }

        try {
            // Same flow as settime: parse first so a bad number leaves the player's data
            // untouched, then set the level and save.
            int level = Integer.parseInt(args[2]);
            plugin.getForgeManager().getPlayerData(target).setForgeLevel(level);
            plugin.getForgeManager().savePlayerData(target);
            sender.sendMessage("§aSet " + target.getName() + "'s forge level to " + level + ".");
        } catch (NumberFormatException e) {
            sender.sendMessage("§cInvalid number!");
        }

        return true;
    }

    // ==================== RECIPE MANAGEMENT ====================

    private boolean handleRecipe(CommandSender sender, String[] args) {
        // This single admin check guards add, remove and list alike, so even listing recipes needs
        // forging999.admin.
        if (!sender.hasPermission("forging999.admin")) {
            sender.sendMessage("§cYou don't have permission to manage recipes!");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage("§cUsage: /forge recipe <add|remove|list> ...");
            sender.sendMessage("§7  add <category> <hand|item_id> <lava_cost> <forge_time> <materials>");
            sender.sendMessage("§7  remove <category> <recipe_name>");
            sender.sendMessage("§7  list [category]");
            return true;
        }

        String action = args[1].toLowerCase();

        switch (action) {
            case "add":
                return handleRecipeAdd(sender, args);
            case "remove":
                return handleRecipeRemove(sender, args);
            case "list":
                return handleRecipeList(sender, args);
            default:
                sender.sendMessage("§cUnknown action. Use: add, remove, or list");
                return true;
        }
    }

    /**
     * Validation runs in a fixed order (argument count, category, result item, lava cost, time,
     * ingredients, name clash) and stops at the first failure with a message, so nothing reaches
     * the manager until every part has parsed.
     */
    private boolean handleRecipeAdd(CommandSender sender, String[] args) {
        // Usage: /forge recipe add <category> <hand|item_id> <lava_cost> <forge_time> <materials>
        // Example: /forge recipe add ores hand 500 3600 RAW_IRON:1

        if (args.length < 7) {
            // Seven words are needed: "recipe", "add", category, item, lava cost, time and at
            // least one materials word.
            sender.sendMessage("§c§lUsage: §r§c/forge recipe add <category> <hand|item_id> <lava_cost> <forge_time> <materials>");
            sender.sendMessage("");
            sender.sendMessage("§7§lExamples:");
            sender.sendMessage("§7  /forge recipe add ores hand 500 3600 RAW_IRON:1");
            sender.sendMessage("§7  /forge recipe add parts DIAMOND_SWORD 800 7200 DIAMOND:2,STICK:1");
            sender.sendMessage("§7  /forge recipe add custom ia:namespace:item_id 600 1800 IRON_INGOT:4");
            sender.sendMessage("");
            sender.sendMessage("§7§lMaterial Format:");
            sender.sendMessage("§7  Vanilla: MATERIAL:AMOUNT");
            sender.sendMessage("§7  ItemsAdder: ia:namespace:item_id:amount");
            sender.sendMessage("§7  Multiple materials separated by commas");
            return true;
        }

        String categoryName = args[2].toLowerCase();
        String itemInput = args[3];
        String lavaCostStr = args[4];
        String forgeTimeStr = args[5];
        // Every word from index 6 onward belongs to the material list, so a list typed with spaces
        // after commas still arrives in one piece.
        StringBuilder materialsBuilder = new StringBuilder();
        for (int i = 6; i < args.length; i++) {
            if (i > 6) materialsBuilder.append(" ");
            materialsBuilder.append(args[i]);
        }
        // Removing the spaces rejoins the words, e.g. the words "IRON_INGOT:2," and "DIAMOND:1"
        // become "IRON_INGOT:2,DIAMOND:1".
        String materialsStr = materialsBuilder.toString().replace(" ", "");

        ForgeManager forgeManager = plugin.getForgeManager();

        // Check if category exists
        RecipeCategory category = forgeManager.getRecipeCategory(categoryName);
        // Categories are never created on the fly here; the admin is pointed to /forge category
        // add first.
        if (category == null) {
            sender.sendMessage("§cCategory '" + categoryName + "' does not exist!");
            sender.sendMessage("§7Use §e/forge category add " + categoryName + " §7to create it first.");
            return true;
        }

        // Parse result item
        ItemStack resultItem;
        // "hand" takes the held item, so a result with custom meta can be captured without typing
        // it out; it needs a player sender.
        if (itemInput.equalsIgnoreCase("hand")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("§cOnly players can use 'hand' parameter!");
                return true;
            }
            // Cloning gives the recipe its own copy of the held stack, including its amount and
            // meta, apart from the live inventory slot.
            resultItem = ((Player) sender).getInventory().getItemInMainHand().clone();
            if (resultItem.getType().isAir()) {
                sender.sendMessage("§cYou must hold an item in your hand!");
                return true;
            }
        } else {
            // Try to parse as item ID/material
            resultItem = ItemBuilder.parseItemString(itemInput);
            // Any non-"hand" word goes to ItemBuilder.parseItemString, which covers both plain
            // material names and the ia: form shown in the usage text.
            if (resultItem == null) {
                sender.sendMessage("§cInvalid item: " + itemInput);
                sender.sendMessage("§7Use material name (DIAMOND_SWORD) or ItemsAdder format (ia:namespace:item_id)");
                return true;
            }
        }

        // Parse lava cost
        int lavaCost;
        try {
            lavaCost = Integer.parseInt(lavaCostStr);
            // Zero passes this check; only negative values are refused.
            if (lavaCost < 0) {
                sender.sendMessage("§cLava cost must be positive!");
                return true;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage("§cInvalid lava cost: " + lavaCostStr);
            return true;
        }

        // Parse forge time
        int forgeTime;
        try {
            // parseTime accepts plain seconds or unit forms such as "1h30m"; zero or negative
            // results are refused here, and parse errors arrive as NumberFormatException in the
            // catch below.
            forgeTime = parseTime(forgeTimeStr);
            if (forgeTime <= 0) {
                sender.sendMessage("§cForge time must be positive!");
                return true;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage("§cInvalid forge time: " + forgeTimeStr);
            sender.sendMessage("§7Use seconds (3600) or formatted time (1h, 30m, 1h30m)");
            return true;
        }

        // Parse materials
        Map<ItemStack, Integer> ingredients = new LinkedHashMap<>();
        // Commas split the list into one entry per ingredient, e.g. "DIAMOND:2,STICK:1" gives
        // "DIAMOND:2" and "STICK:1".
        String[] materialParts = materialsStr.split(",");

        for (String materialPart : materialParts) {
            materialPart = materialPart.trim();
            // Empty pieces, such as one left by a trailing comma in "DIAMOND:2,", are skipped
            // rather than reported as invalid.
            if (materialPart.isEmpty()) continue;

            ItemStack ingredient;
            int amount = 1;

            // Check if it's ItemsAdder
            if (materialPart.toLowerCase().startsWith("ia:") ||
                    materialPart.toLowerCase().startsWith("itemsadder:")) {

                // ItemsAdder entries keep their colons for the item id, so the whole entry goes to
                // parseItemString, and the count is taken from whatever amount that call put on
                // the stack.
                ingredient = ItemBuilder.parseItemString(materialPart);
                if (ingredient != null) {
                    amount = ingredient.getAmount();
                    // The stack is cut back to 1 so the map key stands for one unit and the count
                    // lives only in the map value.
                    ingredient.setAmount(1);
                }

            } else {
                // Vanilla format: MATERIAL:AMOUNT
                String[] parts = materialPart.split(":");
                // For vanilla entries only the first colon-separated part is the material, e.g.
                // "DIAMOND:2" gives material "DIAMOND".
                String materialName = parts[0].toUpperCase();

                if (parts.length >= 2) {
                    try {
                        // The last part is the count when it parses as a number; otherwise the
                        // amount stays 1, and a bare "DIAMOND" also gets 1.
                        amount = Integer.parseInt(parts[parts.length - 1]);
                    } catch (NumberFormatException e) {
                        // Not a number, probably part of item name
                    }
                }

                // Only the uppercased material name is parsed, so the count never reaches the item
                // parser.
                ingredient = ItemBuilder.parseItemString(materialName);
            }

            if (ingredient == null) {
                sender.sendMessage("§cInvalid ingredient: " + materialPart);
                return true;
            }

            // The LinkedHashMap keeps ingredients in typed order for the summary below; a later
            // entry equal to an earlier key replaces its amount instead of adding to it.
            ingredients.put(ingredient, amount);
        }

        if (ingredients.isEmpty()) {
            sender.sendMessage("§cAt least one ingredient is required!");
            return true;
        }

        // Generate recipe name based on result item
        String recipeName = generateRecipeName(resultItem);

        // Check if recipe with this name already exists
        for (Recipe existing : category.getRecipes()) {
            // Names are compared without regard to case, so "Diamond_Sword" and "diamond_sword"
            // count as the same recipe within a category.
            if (existing.getName().equalsIgnoreCase(recipeName)) {
                sender.sendMessage("§cA recipe with this name already exists in this category!");
                sender.sendMessage("§7Remove it first with: §e/forge recipe remove " + categoryName + " " + recipeName);
                return true;
            }
        }

        // Create the recipe
        Recipe recipe = new Recipe(recipeName, resultItem, ingredients, forgeTime, lavaCost);

        // The summary is printed only when the manager reports success; a false return produces
        // only the failure message.
        if (forgeManager.addRecipe(categoryName, recipe)) {
            sender.sendMessage("§a§lRecipe Added Successfully!");
            sender.sendMessage("");
            sender.sendMessage("§7Result: §f" + ItemBuilder.getItemName(resultItem));
            sender.sendMessage("§7Category: §f" + category.getDisplayName());
            sender.sendMessage("§7Forge Time: §f" + ForgeManager.formatTime(forgeTime));
            sender.sendMessage("§7Lava Cost: §f" + lavaCost + " mb");
            sender.sendMessage("§7Ingredients:");

            // The amounts shown come from the map values, not from the key stacks, which hold a
            // single unit for ItemsAdder entries.
            for (Map.Entry<ItemStack, Integer> entry : ingredients.entrySet()) {
                sender.sendMessage("§7  • " + ItemBuilder.getItemName(entry.getKey()) + " §8x" + entry.getValue());
            }
        } else {
            sender.sendMessage("§cFailed to add recipe!");
        }

        return true;
    }

    private boolean handleRecipeRemove(CommandSender sender, String[] args) {
        // Recipe names here are the generated names shown by /forge recipe list.
        if (args.length < 4) {
            sender.sendMessage("§cUsage: /forge recipe remove <category> <recipe_name>");
            sender.sendMessage("§7Use /forge recipe list <category> to see recipe names");
            return true;
        }

        String categoryName = args[2].toLowerCase();
        // Lowercasing matches the generated names, which generateRecipeName always returns in
        // lowercase.
        String recipeName = args[3].toLowerCase();

        ForgeManager forgeManager = plugin.getForgeManager();

        RecipeCategory category = forgeManager.getRecipeCategory(categoryName);
        if (category == null) {
            sender.sendMessage("§cCategory '" + categoryName + "' does not exist!");
            return true;
        }

        // A false result from the manager is reported as the recipe not being found in that
        // category.
        if (forgeManager.removeRecipe(categoryName, recipeName)) {
            sender.sendMessage("§aRecipe '" + recipeName + "' removed from category '" + categoryName + "'!");
        } else {
            sender.sendMessage("§cRecipe '" + recipeName + "' not found in category '" + categoryName + "'!");
        }

        return true;
    }

    private boolean handleRecipeList(CommandSender sender, String[] args) {
        ForgeManager forgeManager = plugin.getForgeManager();

        // Without a category argument this prints each category with its recipe count instead of
        // recipes.
        if (args.length < 3) {
            // List all categories
            sender.sendMessage("§6§l=== Recipe Categories ===");
            for (RecipeCategory category : forgeManager.getRecipeCategories()) {
                sender.sendMessage("§7• §e" + category.getName() + " §7(" + category.getRecipes().size() + " recipes)");
            }
            sender.sendMessage("§7Use §e/forge recipe list <category> §7to view recipes");
            return true;
        }

        String categoryName = args[2].toLowerCase();
        RecipeCategory category = forgeManager.getRecipeCategory(categoryName);

        if (category == null) {
            sender.sendMessage("§cCategory '" + categoryName + "' does not exist!");
            return true;
        }

        sender.sendMessage("§6§l=== Recipes in " + category.getDisplayName() + " ===");

        if (category.getRecipes().isEmpty()) {
            sender.sendMessage("§7No recipes in this category.");
        } else {
            // Each line shows the recipe name needed by remove, its result item, its time via
            // formatTime and its fuel cost in mb.
            for (Recipe recipe : category.getRecipes()) {
                String itemName = ItemBuilder.getItemName(recipe.getResult());
                sender.sendMessage("§7• §e" + recipe.getName() + " §7-> §f" + itemName +
                        " §7(" + ForgeManager.formatTime(recipe.getTimeInSeconds()) + ", " +
                        recipe.getFuelCost() + "mb)");
            }
        }

        return true;
    }

    // ==================== CATEGORY MANAGEMENT ====================

    private boolean handleCategory(CommandSender sender, String[] args) {
        if (!sender.hasPermission("forging999.admin")) {
            sender.sendMessage("§cYou don't have permission to manage categories!");
            return true;
        }

        // Same admin gate as recipe management, checked before any argument is read.
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /forge category <add|remove|list> ...");
            sender.sendMessage("§7  add <name> [display_name] [icon_material]");
            sender.sendMessage("§7  remove <name>");
            sender.sendMessage("§7  list");
            return true;
        }

        String action = args[1].toLowerCase();
        ForgeManager forgeManager = plugin.getForgeManager();

        switch (action) {
            case "add":
                if (args.length < 3) {
                    sender.sendMessage("§cUsage: /forge category add <name> [display_name] [icon_material]");
                    return true;
                }

                // Category keys are stored lowercased, matching the lowercasing done by every
                // lookup in this class.
                String catName = args[2].toLowerCase().replace(" ", "_");
                // Underscores let a multi-word display name travel as one argument, e.g.
                // "Rare_Ores" becomes "Rare Ores"; without it the key doubles as the display name.
                String displayName = args.length >= 4 ? args[3].replace("_", " ") : catName;
                String iconMaterial = args.length >= 5 ? args[4].toUpperCase() : "CHEST";

                // An icon that fails to parse falls back to a chest instead of rejecting the
                // command.
                ItemStack icon = ItemBuilder.parseItemString(iconMaterial);
                if (icon == null) {
                    icon = new ItemStack(Material.CHEST);
                }

                // A false result from addCategory is reported as the category already existing.
                if (forgeManager.addCategory(catName, displayName, icon)) {
                    sender.sendMessage("§aCategory '" + catName + "' created successfully!");
                } else {
                    sender.sendMessage("§cCategory '" + catName + "' already exists!");
                }
                break;

            case "remove":
                if (args.length < 3) {
                    sender.sendMessage("§cUsage: /forge category remove <name>");
                    return true;
                }

                String removeName = args[2].toLowerCase();
                // A false result from removeCategory is reported as not found.
                if (forgeManager.removeCategory(removeName)) {
                    sender.sendMessage("§aCategory '" + removeName + "' removed!");
                } else {
                    sender.sendMessage("§cCategory '" + removeName + "' not found!");
                }
                break;

            case "list":
                sender.sendMessage("§6§l=== Recipe Categories ===");
                // Unlike the recipe list, this also shows each category's display name.
                for (RecipeCategory category : forgeManager.getRecipeCategories()) {
                    sender.sendMessage("§7• §e" + category.getName() + " §7(" + category.getDisplayName() +
                            ") - " + category.getRecipes().size() + " recipes");
                }
                break;

            default:
                sender.sendMessage("§cUnknown action. Use: add, remove, or list");
                break;
        }

        return true;
    }

    // ==================== HELP ====================

    private boolean handleHelp(CommandSender sender) {
        // Help needs no permission; the admin section below appears only to senders who hold
        // forging999.admin.
        sender.sendMessage("§6§l=== Forging999 Commands ===");
        sender.sendMessage("§e/forge §7- Open the forge GUI");
        sender.sendMessage("§e/forge help §7- Show this help message");

        if (sender.hasPermission("forging999.admin")) {
            sender.sendMessage("");
            sender.sendMessage("§6§lAdmin Commands:");
            sender.sendMessage("§e/forge reload §7- Reload configuration");
            sender.sendMessage("§e/forge settime <player> <seconds> §7- Set player's forging time");
            sender.sendMessage("§e/forge setlevel <player> <level> §7- Set player's forge level");
            sender.sendMessage("");
            sender.sendMessage("§6§lRecipe Management:");
            sender.sendMessage("§e/forge recipe add <category> <hand|item> <lava> <time> <materials>");
            sender.sendMessage("§e/forge recipe remove <category> <recipe_name>");
            sender.sendMessage("§e/forge recipe list [category]");
            sender.sendMessage("");
            sender.sendMessage("§6§lCategory Management:");
            sender.sendMessage("§e/forge category add <name> [display] [icon]");
            sender.sendMessage("§e/forge category remove <name>");
            sender.sendMessage("§e/forge category list");
        }

        return true;
    }

    // ==================== HELPER METHODS ====================

    private int parseTime(String timeStr) throws NumberFormatException {
        // Lowercasing lets "1H30M" work like "1h30m"; trimming removes surrounding whitespace
        // before either parse.
        timeStr = timeStr.toLowerCase().trim();

        // Try to parse as plain seconds
        try {
            // A plain integer returns as is, including 0 or a negative value, which the caller
            // then rejects.
            return Integer.parseInt(timeStr);
        } catch (NumberFormatException e) {
            // Not a plain number, try formatted time
        }

        int totalSeconds = 0;
        StringBuilder currentNumber = new StringBuilder();

        // Digits build up a number, and the next unit letter spends it, e.g. "1h30m" gives 1*3600
        // + 30*60 = 5400.
        for (char c : timeStr.toCharArray()) {
            if (Character.isDigit(c)) {
                currentNumber.append(c);
            } else if (currentNumber.length() > 0) {
                // A letter with no digits before it is skipped without error, so in "1hh" the
                // second h does nothing.
                int value = Integer.parseInt(currentNumber.toString());
                currentNumber = new StringBuilder();

                switch (c) {
                    case 'h':
                        totalSeconds += value * 3600;
                        break;
                    case 'm':
                        totalSeconds += value * 60;
                        break;
                    case 's':
                        totalSeconds += value;
                        break;
                    default:
                        // Any letter other than h, m or s after a number fails the whole input,
                        // e.g. "2d".
                        throw new NumberFormatException("Invalid time unit: " + c);
                }
            }
        }

        // If there's a trailing number without unit, treat as seconds
        if (currentNumber.length() > 0) {
            // A number left without a unit counts as seconds, so "1h30" gives 3600 + 30 = 3630.
            totalSeconds += Integer.parseInt(currentNumber.toString());
        }

        // A total of zero, e.g. from "h" or "0m", is treated as a format error rather than
        // returned.
        if (totalSeconds == 0) {
            throw new NumberFormatException("Invalid time format");
        }

        return totalSeconds;
    }

    /**
     * Picks a name source in priority order (ItemsAdder id, then display name, then material) and
     * cleans it into a lowercase key used for clash checks and removal.
     */
    private String generateRecipeName(ItemStack item) {
        String name;

        // Try ItemsAdder first
        String iaId = ItemBuilder.getItemsAdderId(item);
        // An ItemsAdder id such as "ns:blade" becomes "ns_blade", since colons would be stripped
        // by the cleanup below.
        if (iaId != null) {
            name = iaId.replace(":", "_");
        }
        // Try custom name
        else if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            // Color codes are stripped before cleanup, so a colored display name "Fire Blade"
            // yields "fire_blade".
            name = item.getItemMeta().getDisplayName();
            // Remove color codes
            name = ChatColor.stripColor(name);
        }
        // Use material name
        else {
            name = item.getType().name();
        }

        // Clean up the name
        name = name.toLowerCase()
                .replace(" ", "_")
                .replaceAll("[^a-z0-9_]", "");

        // The cleanup above lowercased the name, turned spaces into underscores and dropped every
        // other character outside a-z, 0-9 and underscore, e.g. "Knight's Axe" becomes
        // "knights_axe".
        return name;
    }

    /**
     * args.length counts the word being typed, so each branch handles one argument position, and
     * most suggestions are filtered by a case-insensitive prefix match on that word.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Non-admins are offered only "help"; the admin subcommands are added only for
        // forging999.admin holders.
        if (args.length == 1) {
            List<String> subCommands = new ArrayList<>();
            subCommands.add("help");

            if (sender.hasPermission("forging999.admin")) {
                subCommands.add("reload");
                subCommands.add("settime");
                subCommands.add("setlevel");
                subCommands.add("recipe");
                subCommands.add("category");
            }

            for (String sub : subCommands) {
                if (sub.toLowerCase().startsWith(args[0].toLowerCase())) {
                    completions.add(sub);
                }
            }

        } else if (args.length == 2) {
            // Recipe and category share the same three actions, so both branches offer add, remove
            // and list.
            if (args[0].equalsIgnoreCase("recipe")) {
                for (String action : Arrays.asList("add", "remove", "list")) {
                    if (action.startsWith(args[1].toLowerCase())) {
                        completions.add(action);
                    }
                }
            } else if (args[0].equalsIgnoreCase("category")) {
                for (String action : Arrays.asList("add", "remove", "list")) {
                    if (action.startsWith(args[1].toLowerCase())) {
                        completions.add(action);
                    }
                }
            } else if (args[0].equalsIgnoreCase("settime") || args[0].equalsIgnoreCase("setlevel")) {
                // Only online player names are suggested, matching the online-only lookup in the
                // settime and setlevel handlers.
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    if (player.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
                        completions.add(player.getName());
                    }
                }
            }

        } else if (args.length == 3) {
            // The third word is a category name for every recipe action and for category remove;
            // category add gets no suggestion because it takes a new name.
            if (args[0].equalsIgnoreCase("recipe") &&
                    (args[1].equalsIgnoreCase("add") || args[1].equalsIgnoreCase("remove") || args[1].equalsIgnoreCase("list"))) {

                for (RecipeCategory category : plugin.getForgeManager().getRecipeCategories()) {
                    if (category.getName().toLowerCase().startsWith(args[2].toLowerCase())) {
                        completions.add(category.getName());
                    }
                }
            } else if (args[0].equalsIgnoreCase("category") && args[1].equalsIgnoreCase("remove")) {
                for (RecipeCategory category : plugin.getForgeManager().getRecipeCategories()) {
                    if (category.getName().toLowerCase().startsWith(args[2].toLowerCase())) {
                        completions.add(category.getName());
                    }
                }
            }

        } else if (args.length == 4) {
            if (args[0].equalsIgnoreCase("recipe")) {
                if (args[1].equalsIgnoreCase("add")) {
                    // "hand" is always offered whatever has been typed, while the example
                    // materials are filtered by prefix.
                    completions.add("hand");
                    // Add common materials as examples
                    for (String mat : Arrays.asList("DIAMOND_SWORD", "IRON_INGOT", "GOLD_INGOT", "DIAMOND", "NETHERITE_INGOT")) {
                        if (mat.toLowerCase().startsWith(args[3].toLowerCase())) {
                            completions.add(mat);
                        }
                    }
                    // Add ItemsAdder format hint
                    if (ItemBuilder.isItemsAdderEnabled()) {
                        completions.add("ia:<namespace>:<item_id>");
                    }
                } else if (args[1].equalsIgnoreCase("remove")) {
                    // List recipes in the specified category
                    RecipeCategory category = plugin.getForgeManager().getRecipeCategory(args[2]);
                    // Recipe names are suggested only when the typed category exists; otherwise
                    // the list stays empty.
                    if (category != null) {
                        for (Recipe recipe : category.getRecipes()) {
                            if (recipe.getName().toLowerCase().startsWith(args[3].toLowerCase())) {
                                completions.add(recipe.getName());
                            }
                        }
                    }
                }
            }

        } else if (args.length == 5) {
            if (args[0].equalsIgnoreCase("recipe") && args[1].equalsIgnoreCase("add")) {
                // Lava cost, time and materials suggestions are fixed examples and are not
                // filtered by what has been typed.
                completions.addAll(Arrays.asList("100", "500", "1000"));
            }

        } else if (args.length == 6) {
            if (args[0].equalsIgnoreCase("recipe") && args[1].equalsIgnoreCase("add")) {
                // Both unit forms and plain seconds are offered, matching what parseTime accepts.
                completions.addAll(Arrays.asList("30m", "1h", "2h", "1800", "3600", "7200"));
            }

        } else if (args.length == 7) {
            if (args[0].equalsIgnoreCase("recipe") && args[1].equalsIgnoreCase("add")) {
                // One sample shows the comma-separated MATERIAL:AMOUNT format expected by the add
                // handler.
                completions.add("IRON_INGOT:2,DIAMOND:1");
            }
        }

        return completions;
    }
}
