/*
 * Holds one player's forge state: a level kept between 1 and 5, five recipe slots, a fuel amount,
 * the total forging time and a map of named upgrade flags. Each slot is an ActiveRecipeInfo.
 * setActiveRecipe fills a slot and marks it unfinished, completeRecipe flags it finished, and
 * clearActiveRecipe empties it again. Every slot method checks the index: an out-of-range read
 * returns null, 0 or false, and an out-of-range write does nothing.
 */
package com.norverio.data;

import com.norverio.models.Recipe;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayerForgeData {
    private final UUID playerUuid;
    private int forgeLevel = 1;
    /**
     * The array length sets how many slots there are, and getMaxActiveSlots reports it.
     */
    private final ActiveRecipeInfo[] activeRecipes = new ActiveRecipeInfo[5];
    private int fuelAmount = 0;
    private long totalForgingTime = 0;
    private final Map<String, Boolean> upgrades = new HashMap<>();

    public PlayerForgeData(UUID playerUuid) {
        this.playerUuid = playerUuid;
        // Inicializar slots vacíos
        for (int i = 0; i < activeRecipes.length; i++) {
            // Every slot starts as an object with a null recipe, so the slot methods never need a
            // null check on the array entry.
            activeRecipes[i] = new ActiveRecipeInfo();
        }
    }

    // Getters y Setters
    public UUID getPlayerUuid() { return playerUuid; }

    public int getForgeLevel() { return forgeLevel; }
    public void setForgeLevel(int forgeLevel) { 
        // Clamps into 1..5, so 0 becomes 1 and 7 becomes 5.
        this.forgeLevel = Math.min(5, Math.max(1, forgeLevel)); 
    }

    public Recipe getActiveRecipe(int slot) {
        if (slot >= 0 && slot < activeRecipes.length) {
            return activeRecipes[slot].recipe;
        }
        // An empty slot also returns null, so callers cannot tell an empty slot from a bad index
        // here.
        return null;
    }

    public String getActiveRecipeCategory(int slot) {
        if (slot >= 0 && slot < activeRecipes.length) {
            return activeRecipes[slot].categoryName;
        }
        return null;
    }

    public long getStartTime(int slot) {
        if (slot >= 0 && slot < activeRecipes.length) {
            return activeRecipes[slot].startTime;
        }
        return 0;
    }

    public int getTotalDuration(int slot) {
        if (slot >= 0 && slot < activeRecipes.length) {
            return activeRecipes[slot].totalDuration;
        }
        return 0;
    }

    public void setActiveRecipe(int slot, Recipe recipe, String categoryName, long startTime, int totalDuration) {
        if (slot >= 0 && slot < activeRecipes.length) {
            activeRecipes[slot].recipe = recipe;
            activeRecipes[slot].categoryName = categoryName;
            activeRecipes[slot].startTime = startTime;
            activeRecipes[slot].totalDuration = totalDuration;
            // Resetting the flag makes a reused slot count as unfinished even if its last recipe
            // was completed.
            activeRecipes[slot].completed = false;
        }
    }

    public void clearActiveRecipe(int slot) {
        if (slot >= 0 && slot < activeRecipes.length) {
            // A fresh object resets every field, including completed, in one step.
            activeRecipes[slot] = new ActiveRecipeInfo();
        }
    }

    public void completeRecipe(int slot) {
        if (slot >= 0 && slot < activeRecipes.length) {
            // An empty slot is never marked completed.
            if (activeRecipes[slot].recipe != null) {
                activeRecipes[slot].completed = true;
            }
        }
    }

    public boolean isRecipeCompleted(int slot) {
        if (slot >= 0 && slot < activeRecipes.length) {
            return activeRecipes[slot].completed;
        }
        return false;
    }

    public int getFuelAmount() { return fuelAmount; }
    /**
     * Negative values are stored as 0, so -20 becomes 0.
     */
    public void setFuelAmount(int fuelAmount) { this.fuelAmount = Math.max(0, fuelAmount); }

    public long getTotalForgingTime() { return totalForgingTime; }
    public void setTotalForgingTime(long totalForgingTime) { this.totalForgingTime = Math.max(0, totalForgingTime); }
    /**
     * Adds the amount directly; only setTotalForgingTime applies the zero floor.
     */
    public void addForgingTime(long seconds) { this.totalForgingTime += seconds; }

    /**
     * Returns the map field itself, so changes a caller makes show up in this object.
     */
    public Map<String, Boolean> getUpgrades() { return upgrades; }
    /**
     * An existing key is overwritten with the new flag.
     */
    public void addUpgrade(String upgrade, boolean enabled) { upgrades.put(upgrade, enabled); }
    
    public int getMaxActiveSlots() {
        return activeRecipes.length;
    }

    public static class ActiveRecipeInfo {
        Recipe recipe;
        String categoryName;
        long startTime;
        int totalDuration;
        boolean completed = false;
    }
}
