/*
 * Drives the /forge command as Steve through type, then checks the chat through assertSaid, the
 * loaded state through forge() and data(), and the YAML on disk through file(). Steve is an
 * operator unless a test clears that. The tests assume the default config, where ores holds
 * gold_ingot and iron_ingot and parts holds one recipe, so a recipe added to ores lands at index
 * 2. Refusal tests also check that nothing changed, because a refused command must leave the
 * config, the loaded recipes and the player's data as they were.
 */
package com.norverio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norverio.managers.ForgeManager;
import com.norverio.models.Recipe;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** The /forge subcommands and their tab completion, and the rules they rest on. */
class ForgeCommandTest extends ServerTestBase {

    @Test
    void helpListsAdminCommandsOnlyForAdmins() {
        // As an operator, Steve's help includes the admin lines such as reload.
        type("forge help");
        assertSaid("/forge reload - Reload configuration");

        // Clearing the output first means the later check sees only the second help.
        output.clear();
        steve.setOp(false);
        type("forge help");
        assertSaid("/forge help - Show this help message");
        assertFalse(output.contains("Steve> Admin Commands:"));
    }

    @Test
    void reloadReadsConfigAndDataAgain() throws Exception {
        // Memory holds 100 mb, and data.yml is then edited to 700 outside the plugin. The reload
        // has to read the file again, so the fuel becomes 700, not 100.
        forge().addFuel(steve, 100);
        edit("config.yml", "recipe_categories.ores.display_name", "Ore Smelting");
        edit("data.yml", steve.getUniqueId() + ".fuel_amount", 700);

        type("forge reload");

        assertSaid("Forging999 config reloaded successfully!");
        assertEquals("Ore Smelting", forge().getRecipeCategory("ores").getDisplayName());
        assertEquals(700, forge().getFuelAmount(steve));
    }

    @Test
    void setTimeSetsForgingTime() {
        // 3600 seconds show as 1h, since the zero minute and second parts are left out.
        type("forge settime Steve 3600");
        assertSaid("Set Steve's forging time to 1h.");
        assertEquals(3600, data().getTotalForgingTime());

        // Each malformed call below is refused, and the time stays at 3600.
        type("forge settime Steve");
        assertSaid("Usage: /forge settime <player> <seconds>");
        type("forge settime Alex 10");
        assertSaid("Player not found!");
        type("forge settime Steve ten");
        assertSaid("Invalid number!");
        assertEquals(3600, data().getTotalForgingTime());
    }

    @Test
    void setLevelKeepsTheLevelWithinOneToFive() {
        type("forge setlevel Steve 3");
        assertEquals(3, data().getForgeLevel());
        // 9 is above the top level and is clamped to 5. 0 is below the bottom level and becomes 1.
        type("forge setlevel Steve 9");
        assertEquals(5, data().getForgeLevel());
        type("forge setlevel Steve 0");
        assertEquals(1, data().getForgeLevel());
        // The clamped level is already written to data.yml, with no save or disable in between.
        assertEquals(1, file("data.yml").getInt(steve.getUniqueId() + ".forge_level"));
    }

    @Test
    void recipeAddWritesTheRecipeToConfig() {
        // The arguments are category, result, lava cost, time and a comma-separated list of
        // material:amount. 1h30m is 3600 + 1800 = 5400 seconds, and the space after the comma is
        // accepted.
        type("forge recipe add ores DIAMOND_SWORD 800 1h30m DIAMOND:2, STICK:1");

        assertSaid("Recipe Added Successfully!");
        assertSaid("Forge Time: 1h 30m");
        assertSaid("  • DIAMOND x2");
        // Index 2 follows the two default ores recipes. The recipe's name is the result material
        // in lower case.
        Recipe recipe = forge().getRecipeCategory("ores").getRecipes().get(2);
        assertEquals("diamond_sword", recipe.getName());
        assertEquals(5400, recipe.getTimeInSeconds());
        assertEquals(800, recipe.getFuelCost());
        YamlConfiguration config = file("config.yml");
        String path = "recipe_categories.ores.recipes.diamond_sword.";
        assertEquals("DIAMOND_SWORD", config.getString(path + "result.material"));
        assertEquals(5400, config.getInt(path + "time_in_seconds"));
        assertEquals(800, config.getInt(path + "fuel_cost"));
        // Ingredients are stored under ingredient_0, ingredient_1 and so on, in the order they
        // were typed.
        assertEquals("DIAMOND", config.getString(path + "ingredients.ingredient_0.material"));
        assertEquals(2, config.getInt(path + "ingredients.ingredient_0.amount"));
        assertEquals("STICK", config.getString(path + "ingredients.ingredient_1.material"));
    }

    @Test
    void recipeAddRefusals() {
        // Each call breaks one rule while its other arguments are valid, so each message checks a
        // single rule.
        type("forge recipe add gems DIAMOND 100 60 STONE:1");
        assertSaid("Category 'gems' does not exist!");
        type("forge recipe add ores NOT_AN_ITEM 100 60 STONE:1");
        assertSaid("Invalid item: NOT_AN_ITEM");
        // DIRTY is not a material, so the refusal names the whole ingredient token.
        type("forge recipe add ores DIAMOND 100 60 STONE:1,DIRTY:2");
        assertSaid("Invalid ingredient: DIRTY:2");
        // -5 parses but is refused. lots does not parse at all.
        type("forge recipe add ores DIAMOND -5 60 STONE:1");
        assertSaid("Lava cost must be positive!");
        type("forge recipe add ores DIAMOND lots 60 STONE:1");
        assertSaid("Invalid lava cost: lots");
        // A time of 0 is refused as not positive. abc fails to parse.
        type("forge recipe add ores DIAMOND 100 0 STONE:1");
        assertSaid("Forge time must be positive!");
        type("forge recipe add ores DIAMOND 100 abc STONE:1");
        assertSaid("Invalid forge time: abc");
        // A lone comma yields no ingredient entries.
        type("forge recipe add ores DIAMOND 100 60 ,");
        assertSaid("At least one ingredient is required!");
        // GOLD_INGOT would be named gold_ingot, which ores already holds.
        type("forge recipe add ores GOLD_INGOT 100 60 STONE:1");
        assertSaid("A recipe with this name already exists in this category!");
        // hand takes the result from the main hand, and Steve's hand is empty here.
        type("forge recipe add ores hand 100 60 STONE:1");
        assertSaid("You must hold an item in your hand!");

        // None of the refused calls added a recipe.
        assertEquals(2, forge().getRecipeCategory("ores").getRecipes().size());
    }

    @Test
    void formatTimeLeavesOutZeroParts() {
        // 3725 = 3600 + 120 + 5, so every part shows. 0 still gives 0s.
        assertEquals("1h 2m 5s", ForgeManager.formatTime(3725));
        assertEquals("1h", ForgeManager.formatTime(3600));
        assertEquals("2m", ForgeManager.formatTime(120));
        assertEquals("0s", ForgeManager.formatTime(0));
    }

    @Test
    void heldItemRecipeRoundTripsThroughReload() {
        // The stack has amount 2, a colored name, lore and model data, so each of these must
        // survive the write to config.yml and the reload.
        ItemStack blade = new ItemStack(Material.DIAMOND_SWORD, 2);
        ItemMeta meta = blade.getItemMeta();
        meta.setDisplayName("§bFire Blade!");
        meta.setLore(List.of("§7Hot"));
        meta.setCustomModelData(42);
        blade.setItemMeta(meta);
        steve.getInventory().setItemInMainHand(blade);

        type("forge recipe add ores hand 100 60 DIAMOND:1");
        type("forge reload");

        Recipe recipe = forge().getRecipeCategory("ores").getRecipes().get(2);
        // The name is built from the display name: the color code and the exclamation mark are
        // dropped, the text is lower-cased, and the space becomes an underscore.
        assertEquals("fire_blade", recipe.getName());
        // ItemStack equality also compares amount, so the stored result keeps its amount of 2.
        assertEquals(blade, recipe.getResult());
    }

    @Test
    void recipeRemoveStaysGoneAfterReload() {
        // Removal must also delete the config section, or the reload would bring the recipe back.
        type("forge recipe remove ores gold_ingot");
        assertSaid("Recipe 'gold_ingot' removed from category 'ores'!");
        type("forge reload");

        // With gold_ingot gone, iron_ingot moves to index 0.
        assertEquals("iron_ingot", forge().getRecipeCategory("ores").getRecipes().get(0).getName());
        assertEquals(1, forge().getRecipeCategory("ores").getRecipes().size());
        assertNull(file("config.yml").getConfigurationSection("recipe_categories.ores.recipes.gold_ingot"));
        // A second removal of the same recipe finds nothing.
        type("forge recipe remove ores gold_ingot");
        assertSaid("Recipe 'gold_ingot' not found in category 'ores'!");
    }

    @Test
    void recipeListShowsCategoriesOrRecipes() {
        // With no argument the command lists the categories with their recipe counts. With a
        // category key it lists that category's recipes with result name, time and lava cost.
        type("forge recipe list");
        assertSaid("• parts (1 recipes)");
        assertSaid("• ores (2 recipes)");
        type("forge recipe list ores");
        assertSaid("=== Recipes in Ores ===");
        assertSaid("• gold_ingot -> Gold Ingot (30m, 100mb)");
        assertSaid("• iron_ingot -> Iron Ingot (1h, 400mb)");
    }

    @Test
    void categoryAddWritesTheCategoryToConfig() {
        // The arguments are key, display name with underscores standing for spaces, and icon
        // material.
        type("forge category add gems Rare_Gems DIAMOND");

        assertSaid("Category 'gems' created successfully!");
        assertEquals("Rare Gems", forge().getRecipeCategory("gems").getDisplayName());
        assertEquals("Rare Gems", file("config.yml").getString("recipe_categories.gems.display_name"));
        assertEquals("DIAMOND", file("config.yml").getString("recipe_categories.gems.icon.material"));
        // Gems is lower-cased to gems, and the duplicate is reported even though only the key is
        // given.
        type("forge category add Gems");
        assertSaid("Category 'gems' already exists!");
    }

    @Test
    void categoryRemoveStaysGoneAfterReload() {
        // As with recipe removal, the category's section leaves config.yml, so the category stays
        // gone after the reload.
        type("forge category remove parts");
        assertSaid("Category 'parts' removed!");
        type("forge reload");

        assertNull(forge().getRecipeCategory("parts"));
        assertFalse(file("config.yml").contains("recipe_categories.parts"));
        type("forge category remove parts");
        assertSaid("Category 'parts' not found!");
    }

    @Test
    void categoryListShowsNamesAndCounts() {
        type("forge category list");
        assertSaid("• parts (Parts) - 1 recipes");
        assertSaid("• ores (Ores) - 2 recipes");
    }

    @Test
    void tabCompletionOffersWhatCanBeTyped() {
        // An operator sees all six subcommands in this order, and a typed prefix narrows them.
        assertEquals(List.of("help", "reload", "settime", "setlevel", "recipe", "category"), server.tabComplete(steve, "forge "));
        assertEquals(List.of("settime", "setlevel"), server.tabComplete(steve, "forge se"));
        assertEquals(List.of("add"), server.tabComplete(steve, "forge recipe a"));
        assertEquals(List.of("ores"), server.tabComplete(steve, "forge recipe list o"));
        // The recipe names offered come from the loaded recipes of the chosen category.
        assertEquals(List.of("gold_ingot", "iron_ingot"), server.tabComplete(steve, "forge recipe remove ores "));
        assertEquals(List.of("Steve"), server.tabComplete(steve, "forge settime St"));
        // hand is offered ahead of the matching materials, even though it does not start with dia.
        assertEquals(List.of("hand", "DIAMOND_SWORD", "DIAMOND"), server.tabComplete(steve, "forge recipe add ores dia"));
        // For the time argument, 30 minutes, 1 hour and 2 hours are offered in both suffixed and
        // plain-seconds forms.
        assertEquals(List.of("30m", "1h", "2h", "1800", "3600", "7200"), server.tabComplete(steve, "forge recipe add ores DIAMOND 100 "));
    }

    @Test
    void adminCommandsRefuseAndHideFromNonOps() {
        // Without op, each admin command is refused with its own message and changes nothing.
        steve.setOp(false);

        type("forge reload");
        assertSaid("You don't have permission to reload the config!");
        type("forge settime Steve 5000");
        type("forge setlevel Steve 5");
        assertSaid("You don't have permission to use this command!");
        type("forge recipe remove ores gold_ingot");
        assertSaid("You don't have permission to manage recipes!");
        type("forge category remove ores");
        assertSaid("You don't have permission to manage categories!");

        // Time, level and recipe count still hold their values from before the refused commands.
        assertEquals(0, data().getTotalForgingTime());
        assertEquals(1, data().getForgeLevel());
        assertEquals(2, forge().getRecipeCategory("ores").getRecipes().size());
        // Tab completion hides the admin subcommands, while plain /forge still opens the screen.
        assertEquals(List.of("help"), server.tabComplete(steve, "forge "));
        type("forge");
        assertEquals("Forge", title());
    }
}
