/*
 * Holds one recipe category: its key, the name shown on the Categories screen, its icon item and
 * the recipes added to it.
 */
package com.norverio.models;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class RecipeCategory {
    private final String name;
    private final String displayName;
    private final ItemStack icon;
    /**
     * Starts empty, and addRecipe only appends, so a recipe's index here is its place in the order
     * of adding.
     */
    private final List<Recipe> recipes = new ArrayList<>();

    public RecipeCategory(String name, String displayName, ItemStack icon) {
        this.name = name;
        this.displayName = displayName;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ItemStack getIcon() {
        return icon;
    }

    /**
     * Returns the category's own list in the order added, so removing from it removes the recipe.
     */
    public List<Recipe> getRecipes() {
        return recipes;
    }

    public void addRecipe(Recipe recipe) {
        recipes.add(recipe);
    }
}
