/*
 * Repeats recipe adding with ItemsAdder loaded. ia: ids must be stored in config.yml by id instead
 * of by material, and must come back as ItemsAdder items after a restart.
 */
package com.norverio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norverio.models.Recipe;
import com.norverio.utils.ItemBuilder;

import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** ItemsAdder items as recipe results and ingredients, with the ItemsAdder stand-in present. */
class ItemsAdderTest extends ServerTestBase {

    /**
     * Turns ItemsAdder on for the tests in this class.
     */
    @Override
    boolean withItemsAdder() {
        return true;
    }

    @Test
    void customItemsAreKeptInConfigByTheirIds() throws Exception {
        assertTrue(output.contains("[Forging999] ItemsAdder found! Custom item support enabled."));
        assertTrue(server.tabComplete(steve, "forge recipe add parts ").contains("ia:<namespace>:<item_id>"));

        // The name forge_blade comes from the id forge:blade with the colon turned into an
        // underscore. The trailing 3 in ia:forge:gem:3 is the ingredient amount.
        type("forge recipe add parts ia:forge:blade 100 60 IRON_INGOT:1, ia:forge:gem:3");
        assertSaid("Recipe Added Successfully!");
        YamlConfiguration config = file("config.yml");
        String path = "recipe_categories.parts.recipes.forge_blade.";
        assertEquals("forge:blade", config.getString(path + "result.itemsadder_id"));
        assertEquals("forge:gem", config.getString(path + "ingredients.ingredient_1.itemsadder_id"));
        assertEquals(3, config.getInt(path + "ingredients.ingredient_1.amount"));

        // A restart loads the recipe from config.yml again, not from memory.
        restart();

        Recipe recipe = forge().getRecipeCategory("parts").getRecipes().get(1);
        assertEquals("forge_blade", recipe.getName());
        assertEquals("forge:blade", ItemBuilder.getItemsAdderId(recipe.getResult()));
        // skip(1) picks the second ingredient, which relies on the ingredient map keeping the
        // typed order.
        Map.Entry<ItemStack, Integer> gem = recipe.getIngredients().entrySet().stream().skip(1).findFirst().orElseThrow();
        assertEquals("forge:gem", ItemBuilder.getItemsAdderId(gem.getKey()));
        assertEquals(3, gem.getValue());
    }
}
