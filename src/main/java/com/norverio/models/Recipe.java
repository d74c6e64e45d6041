/*
 * Groups what a forge recipe needs: a name, the result item, the ingredient items with their
 * amounts, a duration in seconds and a fuel cost. All fields are set once in a constructor and are
 * only read afterward.
 */
package com.norverio.models;

import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class Recipe {
    private final String name;
    private final ItemStack result;
    private final Map<ItemStack, Integer> ingredients;
    private final int timeInSeconds;
    private final int fuelCost;

    public Recipe(String name, ItemStack result, Map<ItemStack, Integer> ingredients, int timeInSeconds) {
        // Delegates to the five-argument constructor with a fuel cost of 100.
        this(name, result, ingredients, timeInSeconds, 100); // Default fuel cost
    }

    public Recipe(String name, ItemStack result, Map<ItemStack, Integer> ingredients, int timeInSeconds, int fuelCost) {
        this.name = name;
        this.result = result;
        this.ingredients = ingredients;
        this.timeInSeconds = timeInSeconds;
        this.fuelCost = fuelCost;
    }

    public String getName() {
        return name;
    }

    public ItemStack getResult() {
        return result;
    }

    public Map<ItemStack, Integer> getIngredients() {
        return ingredients;
    }

    public int getTimeInSeconds() {
        return timeInSeconds;
    }

    public int getFuelCost() {
        return fuelCost;
    }
}
