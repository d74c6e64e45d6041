/*
 * Holds the forge state. loadConfig reads config.yml into a slot-per-level table, a time-reduction
 * step, upgrade thresholds and an ordered set of recipe categories, then loadData reads data.yml
 * into one record per player UUID. The admin methods change the in-memory categories or recipes
 * and then mirror the change into config.yml: each reloads the file, sets or clears one path, and
 * saves it. A repeating task checks online players once per second, marks finished recipes,
 * credits forging time, may raise the forge level, and saves. Categories must be loaded before
 * loadData, because saved slots are matched to recipes by category and recipe name.
 */
package com.norverio.managers;

import com.norverio.Forging999Plugin;
import com.norverio.data.PlayerForgeData;
import com.norverio.models.Recipe;
import com.norverio.models.RecipeCategory;
import com.norverio.utils.ItemBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Both maps are plain HashMap or LinkedHashMap instances. They are shared by the public methods
 * and by the timer task, which runTaskTimer schedules on the server main thread.
 */
public class ForgeManager {

    private final Forging999Plugin plugin;
    /**
     * Holds one record per player UUID. It is filled by loadData and also lazily by getPlayerData.
     * saveData writes every entry in it, including records that were only ever read.
     */
    private final Map<UUID, PlayerForgeData> playerDataMap = new HashMap<>();
    /**
     * Insertion order follows the config file, so getRecipeCategories lists categories in file
     * order. getRecipeCategory, addRecipe, removeRecipe and the category methods lowercase their
     * argument, so they find only keys stored in lower case. loadData, by contrast, looks up the
     * saved name exactly as written.
     */
    private final Map<String, RecipeCategory> recipeCategories = new LinkedHashMap<>();
    private final File dataFile;
    private final File configFile;
    private BukkitRunnable timerTask;
    /**
     * Maps a forge level to its slot count. getAvailableSlots falls back to 1 for any level
     * missing from this map.
     */
    private Map<Integer, Integer> slotsPerLevel = new HashMap<>();
    /**
     * Percentage points of time reduction granted for each level above 1. getTimeReduction caps
     * the total at 40.
     */
    private int timeReductionPerLevel = 10;
    /**
     * Maps a target level to the total forging seconds needed to reach it. A level missing from
     * this map reads as Long.MAX_VALUE through getRequiredForgingTimeForLevel, so that level can
     * never be reached.
     */
    private Map<Integer, Long> upgradeRequirements = new HashMap<>();
    
    /**
     * Only resolves the two file paths inside the plugin data folder. Nothing is read from disk
     * until loadConfig runs.
     */
    public ForgeManager(Forging999Plugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
        this.configFile = new File(plugin.getDataFolder(), "config.yml");
    }
    
    /**
     * Makes sure the folder and config file exist, reads the forge settings, then builds the
     * categories, and finally calls loadData. This method does not clear recipeCategories itself.
     * A repeat call replaces same-named categories through put but keeps any others, which is why
     * reloadConfig clears the map first.
     */
    public void loadConfig() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        
        if (!configFile.exists()) {
            createDefaultConfig();
        }
        
        // Parses the file fresh on every call, so edits written to disk by the admin save methods
        // are picked up on the next load.
        FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        
        // Load forge settings
        loadForgeSettings(config);
        
        // Load recipe categories
        ConfigurationSection categoriesSection = config.getConfigurationSection("recipe_categories");
        if (categoriesSection != null) {
            // getKeys(false) returns only direct children, so each key here is one category name.
            // That name becomes both the map key and the category name.
            for (String categoryName : categoriesSection.getKeys(false)) {
                ConfigurationSection categorySection = categoriesSection.getConfigurationSection(categoryName);
                if (categorySection != null) {
                    String displayName = categorySection.getString("display_name", categoryName);
                    ItemStack icon = ItemBuilder.fromConfig(categorySection.getConfigurationSection("icon"));
                    
                    RecipeCategory category = new RecipeCategory(categoryName, displayName, icon);
                    
                    // Load recipes
                    ConfigurationSection recipesSection = categorySection.getConfigurationSection("recipes");
                    if (recipesSection != null) {
                        for (String recipeName : recipesSection.getKeys(false)) {
                            ConfigurationSection recipeSection = recipesSection.getConfigurationSection(recipeName);
                            if (recipeSection != null) {
                                ItemStack result = ItemBuilder.fromConfig(recipeSection.getConfigurationSection("result"));
                                // These defaults apply when a recipe omits the keys: 30 seconds
                                // and 100 fuel.
                                int timeInSeconds = recipeSection.getInt("time_in_seconds", 30);
                                int fuelCost = recipeSection.getInt("fuel_cost", 100);
                                // The amount is read from result.amount and applied after the item
                                // is built. Whatever amount ItemBuilder produced is overridden,
                                // with 1 used when the key is absent.
                                int resultAmount = recipeSection.getInt("result.amount", 1);
                                result.setAmount(resultAmount);
                                
                                // Load ingredients
                                ConfigurationSection ingredientsSection = recipeSection.getConfigurationSection("ingredients");
                                // Ingredients keep their config order. Because each ItemStack is a
                                // map key, two entries that build equal stacks collapse into one,
                                // and the later amount replaces the earlier one.
                                Map<ItemStack, Integer> ingredients = new LinkedHashMap<>();
                                
                                if (ingredientsSection != null) {
                                    for (String ingredientKey : ingredientsSection.getKeys(false)) {
                                        ConfigurationSection ingredientSection = ingredientsSection.getConfigurationSection(ingredientKey);
                                        if (ingredientSection != null) {
                                            ItemStack ingredient = ItemBuilder.fromConfig(ingredientSection);
                                            int amount = ingredientSection.getInt("amount", 1);
                                            ingredients.put(ingredient, amount);
                                        }
                                    }
                                }
                                
                                // The config key is used as the recipe name. This name is later
                                // matched case-sensitively by loadData and case-insensitively by
                                // the admin methods.
                                Recipe recipe = new Recipe(recipeName, result, ingredients, timeInSeconds, fuelCost);
                                category.addRecipe(recipe);
                            }
                        }
                    }
                    
                    // The category is stored even when it has no recipes section or no valid
                    // recipes.
                    recipeCategories.put(categoryName, category);
                }
            }
        }
        
        loadData();
    }
    
    /**
     * Clears and refills the level tables. Any level key that is not an integer is logged and
     * skipped. The built-in defaults are used only when a whole section is absent; a present but
     * empty section leaves that table empty.
     */
    private void loadForgeSettings(FileConfiguration config) {
        // Load slots per level
        slotsPerLevel.clear();
        ConfigurationSection slotsSection = config.getConfigurationSection("forge_settings.slots_per_level");
        if (slotsSection != null) {
            for (String levelStr : slotsSection.getKeys(false)) {
                try {
                    // For example, the key "3" with value 3 gives level 3 three slots, while a key
                    // such as "max" throws and is only logged.
                    int level = Integer.parseInt(levelStr);
                    // Bukkit's getInt returns 0 when the value is not numeric, so a malformed
                    // value gives that level zero slots.
                    int slots = slotsSection.getInt(levelStr);
                    slotsPerLevel.put(level, slots);
                } catch (NumberFormatException e) {
                    plugin.getLogger().warning("Invalid level in slots_per_level: " + levelStr);
                }
            }
        } else {
            // Default values if not specified
            slotsPerLevel.put(1, 1);
            slotsPerLevel.put(2, 2);
            slotsPerLevel.put(3, 3);
            slotsPerLevel.put(4, 4);
            slotsPerLevel.put(5, 5);
        }
        
        // Load time reduction per level
        timeReductionPerLevel = config.getInt("forge_settings.time_reduction_per_level", 10);
        
        // Load upgrade requirements
        upgradeRequirements.clear();
        // The values are seconds of forging time. The timer adds each finished recipe's duration
        // in seconds, so 1200 means 1200 seconds of completed recipes.
        ConfigurationSection upgradeSection = config.getConfigurationSection("forge_settings.upgrade_requirements");
        if (upgradeSection != null) {
            for (String levelStr : upgradeSection.getKeys(false)) {
                try {
                    int level = Integer.parseInt(levelStr);
                    long requiredTime = upgradeSection.getLong(levelStr);
                    upgradeRequirements.put(level, requiredTime);
                } catch (NumberFormatException e) {
                    plugin.getLogger().warning("Invalid level in upgrade_requirements: " + levelStr);
                }
            }
        } else {
            // Default upgrade requirements
            upgradeRequirements.put(2, 1200L);  // 20 minutes
            upgradeRequirements.put(3, 2400L);  // 40 minutes
            upgradeRequirements.put(4, 3600L);  // 1 hour
            upgradeRequirements.put(5, 7200L);  // 2 hours
        }
    }
    
    /**
     * Writes a starter config.yml. It uses the same level numbers as the in-code fallbacks in
     * loadForgeSettings, plus two example categories. Only the one file is written, and the values
     * can then be edited by hand.
     */
    private void createDefaultConfig() {
        FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        
        // Forge settings
        config.set("forge_settings.slots_per_level.1", 1);
        config.set("forge_settings.slots_per_level.2", 2);
        config.set("forge_settings.slots_per_level.3", 3);
        config.set("forge_settings.slots_per_level.4", 4);
        config.set("forge_settings.slots_per_level.5", 5);
        
        config.set("forge_settings.time_reduction_per_level", 10);
        
        config.set("forge_settings.upgrade_requirements.2", 1200);
        config.set("forge_settings.upgrade_requirements.3", 2400);
        config.set("forge_settings.upgrade_requirements.4", 3600);
        config.set("forge_settings.upgrade_requirements.5", 7200);
        
        // Example recipe categories
        // Parts category
        config.set("recipe_categories.parts.display_name", "Parts");
        config.set("recipe_categories.parts.icon.material", "IRON_INGOT");
        config.set("recipe_categories.parts.icon.name", "&7Parts");
        
        // Pickaxe head recipe
        config.set("recipe_categories.parts.recipes.iron_pickaxe_head.result.material", "IRON_INGOT");
        config.set("recipe_categories.parts.recipes.iron_pickaxe_head.result.name", "&fIron Pickaxe Head");
        config.set("recipe_categories.parts.recipes.iron_pickaxe_head.result.amount", 1);
        config.set("recipe_categories.parts.recipes.iron_pickaxe_head.result.custom_model_data", 10001);
        config.set("recipe_categories.parts.recipes.iron_pickaxe_head.time_in_seconds", 3600);
        config.set("recipe_categories.parts.recipes.iron_pickaxe_head.fuel_cost", 600);
        config.set("recipe_categories.parts.recipes.iron_pickaxe_head.ingredients.iron_ingot.material", "IRON_INGOT");
        config.set("recipe_categories.parts.recipes.iron_pickaxe_head.ingredients.iron_ingot.amount", 3);
        
        // Ores category
        config.set("recipe_categories.ores.display_name", "Ores");
        config.set("recipe_categories.ores.icon.material", "GOLD_ORE");
        config.set("recipe_categories.ores.icon.name", "&7Ores");
        
        // Gold ingot recipe
        config.set("recipe_categories.ores.recipes.gold_ingot.result.material", "GOLD_INGOT");
        config.set("recipe_categories.ores.recipes.gold_ingot.result.name", "&6Gold Ingot");
        config.set("recipe_categories.ores.recipes.gold_ingot.result.amount", 1);
        config.set("recipe_categories.ores.recipes.gold_ingot.time_in_seconds", 1800);
        config.set("recipe_categories.ores.recipes.gold_ingot.fuel_cost", 100);
        config.set("recipe_categories.ores.recipes.gold_ingot.ingredients.raw_gold.material", "RAW_GOLD");
        config.set("recipe_categories.ores.recipes.gold_ingot.ingredients.raw_gold.amount", 1);
        
        // Iron ingot recipe
        config.set("recipe_categories.ores.recipes.iron_ingot.result.material", "IRON_INGOT");
        config.set("recipe_categories.ores.recipes.iron_ingot.result.name", "&fIron Ingot");
        config.set("recipe_categories.ores.recipes.iron_ingot.result.amount", 1);
        config.set("recipe_categories.ores.recipes.iron_ingot.time_in_seconds", 3600);
        config.set("recipe_categories.ores.recipes.iron_ingot.fuel_cost", 400);
        config.set("recipe_categories.ores.recipes.iron_ingot.ingredients.raw_iron.material", "RAW_IRON");
        config.set("recipe_categories.ores.recipes.iron_ingot.ingredients.raw_iron.amount", 1);
        
        // A failed save is only logged. loadConfig then reads a missing file and ends up with no
        // categories and the default level tables.
        try {
            config.save(configFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save default config: " + e.getMessage());
        }
    }
    
    // Admin methods for recipe management
    
    /**
     * Add a recipe to the specified category
     */
    public boolean addRecipe(String categoryName, Recipe recipe) {
        // Returns false without touching the file when the category is unknown or a recipe with
        // the same name exists in it. The duplicate check ignores case, so "Iron_Ingot" counts as
        // a duplicate of "iron_ingot".
        RecipeCategory category = recipeCategories.get(categoryName.toLowerCase());
        if (category == null) {
            return false; // Category doesn't exist
        }
        
        // Check if recipe already exists
        for (Recipe existing : category.getRecipes()) {
            if (existing.getName().equalsIgnoreCase(recipe.getName())) {
                return false; // Recipe already exists
            }
        }
        
        // Add recipe to memory
        category.addRecipe(recipe);
        
        // Save to config
        saveRecipeToConfig(category.getName(), recipe);
        
        return true;
    }
    
    /**
     * Remove a recipe from the specified category
     */
    public boolean removeRecipe(String categoryName, String recipeName) {
        RecipeCategory category = recipeCategories.get(categoryName.toLowerCase());
        if (category == null) {
            return false; // Category doesn't exist
        }
        
        // Find and remove recipe from memory
        Recipe toRemove = null;
        for (Recipe recipe : category.getRecipes()) {
            if (recipe.getName().equalsIgnoreCase(recipeName)) {
                toRemove = recipe;
                break;
            }
        }
        
        if (toRemove != null) {
            category.getRecipes().remove(toRemove);
            
            // Remove from config
            removeRecipeFromConfig(category.getName(), toRemove.getName());
            
            return true;
        }
        
        return false; // Recipe not found
    }
    
    /**
     * Add a new recipe category
     */
    public boolean addCategory(String name, String displayName, ItemStack icon) {
        name = name.toLowerCase();
        if (recipeCategories.containsKey(name)) {
            return false; // Category already exists
        }
        
        // Add category to memory
        RecipeCategory category = new RecipeCategory(name, displayName, icon);
        recipeCategories.put(name, category);
        
        // Save to config
        saveCategoryToConfig(category);
        
        return true;
    }
    
    /**
     * Remove a recipe category
     */
    public boolean removeCategory(String name) {
        name = name.toLowerCase();
        if (!recipeCategories.containsKey(name)) {
            return false; // Category doesn't exist
        }
        
        // Remove from memory
        recipeCategories.remove(name);
        
        // Remove from config
        removeCategoryFromConfig(name);
        
        return true;
    }
    
    // Private save methods
    
    private void saveRecipeToConfig(String categoryName, Recipe recipe) {
        FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        String basePath = "recipe_categories." + categoryName + ".recipes." + recipe.getName();
        
        // Save result
        ItemStack result = recipe.getResult();
        String iaId = ItemBuilder.getItemsAdderId(result);
        if (iaId != null) {
            config.set(basePath + ".result.itemsadder_id", iaId);
        } else {
            config.set(basePath + ".result.material", result.getType().name());
        }
        config.set(basePath + ".result.amount", result.getAmount());
        
        // Save display name if it has one (with alternate codes instead of section signs)
        if (result.hasItemMeta()) {
            if (result.getItemMeta().hasDisplayName()) {
                // Converting § back to & stores colour codes in the same form as the hand-written
                // defaults, such as "&fIron Ingot".
                config.set(basePath + ".result.name", result.getItemMeta().getDisplayName().replace('§', '&'));
            }
            
            // Save lore if it has any (with alternate codes instead of section signs)
            if (result.getItemMeta().hasLore()) {
                List<String> lore = new ArrayList<>();
                for (String line : result.getItemMeta().getLore()) {
                    lore.add(line.replace('§', '&'));
                }
                config.set(basePath + ".result.lore", lore);
            }
            
            // Save custom model data if it has any
            if (result.getItemMeta().hasCustomModelData()) {
                config.set(basePath + ".result.custom_model_data", result.getItemMeta().getCustomModelData());
            }
        }
        
        // Save other properties
        config.set(basePath + ".time_in_seconds", recipe.getTimeInSeconds());
        config.set(basePath + ".fuel_cost", recipe.getFuelCost());
        
        // Save ingredients
        int ingredientIndex = 0;
        for (Map.Entry<ItemStack, Integer> entry : recipe.getIngredients().entrySet()) {
            ItemStack ingredient = entry.getKey();
            int amount = entry.getValue();
            
            String ingredientPath = basePath + ".ingredients.ingredient_" + ingredientIndex;
            
            // Save ingredient
            String ingredientIaId = ItemBuilder.getItemsAdderId(ingredient);
            if (ingredientIaId != null) {
                config.set(ingredientPath + ".itemsadder_id", ingredientIaId);
            } else {
                config.set(ingredientPath + ".material", ingredient.getType().name());
            }
            config.set(ingredientPath + ".amount", amount);
            
            // Save custom model data if it has any
            if (ingredient.hasItemMeta() && ingredient.getItemMeta().hasCustomModelData()) {
                config.set(ingredientPath + ".custom_model_data", ingredient.getItemMeta().getCustomModelData());
            }
            
            ingredientIndex++;
        }
        
        try {
            config.save(configFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save recipe to config: " + e.getMessage());
        }
    }
    
    /**
     * In Bukkit configuration, setting a path to null removes that key together with all of its
     * children.
     */
    private void removeRecipeFromConfig(String categoryName, String recipeName) {
        FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        String path = "recipe_categories." + categoryName + ".recipes." + recipeName;
        
        config.set(path, null);
        
        try {
            config.save(configFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to remove recipe from config: " + e.getMessage());
        }
    }
    
    /**
     * Writes only the display name and the icon. The icon uses the same id-or-material choice as
     * recipe results, plus an &-coded name when the icon has one.
     */
    private void saveCategoryToConfig(RecipeCategory category) {
        FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        String basePath = "recipe_categories." + category.getName();
        
        config.set(basePath + ".display_name", category.getDisplayName());
        
        // Save icon
        ItemStack icon = category.getIcon();
        
        String iaId = ItemBuilder.getItemsAdderId(icon);
        if (iaId != null) {
            config.set(basePath + ".icon.itemsadder_id", iaId);
        } else {
            config.set(basePath + ".icon.material", icon.getType().name());
        }
        
        // Always save the display name if it has one (using & codes instead of §)
        if (icon.hasItemMeta() && icon.getItemMeta().hasDisplayName()) {
            config.set(basePath + ".icon.name", icon.getItemMeta().getDisplayName().replace('§', '&'));
        }
        
        try {
            config.save(configFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save category to config: " + e.getMessage());
        }
    }
    
    private void removeCategoryFromConfig(String categoryName) {
        FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        config.set("recipe_categories." + categoryName, null);
        
        try {
            config.save(configFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to remove category from config: " + e.getMessage());
        }
    }
    
    /**
     * Returns without changes when data.yml does not exist. Every top-level key is expected to be
     * a player UUID. Integer.parseInt's NumberFormatException is a subclass of
     * IllegalArgumentException, so a non-numeric slot key also lands in the catch below: that
     * player's record is not stored, and the warning reports it as an invalid UUID.
     */
    public void loadData() {
        if (!dataFile.exists()) {
            return;
        }
        
        FileConfiguration dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        for (String uuidStr : dataConfig.getKeys(false)) {
            try {
                UUID playerUuid = UUID.fromString(uuidStr);
                PlayerForgeData playerData = new PlayerForgeData(playerUuid);
                
                // A player with no saved level starts at level 1 with 0 seconds of forging time.
                playerData.setForgeLevel(dataConfig.getInt(uuidStr + ".forge_level", 1));
                playerData.setTotalForgingTime(dataConfig.getLong(uuidStr + ".total_forging_time", 0L));
                
                // Load active recipes (Queue)
                ConfigurationSection activeRecipesSection = dataConfig.getConfigurationSection(uuidStr + ".active_recipes");
                if (activeRecipesSection != null) {
                    for (String slotStr : activeRecipesSection.getKeys(false)) {
                        int slot = Integer.parseInt(slotStr);
                        ConfigurationSection recipeSection = activeRecipesSection.getConfigurationSection(slotStr);
                        if (recipeSection != null) {
                            String categoryName = recipeSection.getString("category");
                            String recipeName = recipeSection.getString("recipe");
                            long startTime = recipeSection.getLong("start_time");
                            int totalDuration = recipeSection.getInt("total_duration");
                            boolean completed = recipeSection.getBoolean("completed", false);
                            
                            // The category is looked up using the saved name exactly as stored,
                            // and the recipe name must match exactly. If either is missing, the
                            // slot is dropped without a warning.
                            RecipeCategory category = recipeCategories.get(categoryName);
                            Recipe recipe = null;
                            
                            if (category != null) {
                                for (Recipe r : category.getRecipes()) {
                                    if (r.getName().equals(recipeName)) {
                                        recipe = r;
                                        break;
                                    }
                                }
                            }
                            
                            if (recipe != null) {
                                // The slot is restored first and then marked completed. This keeps
                                // a finished item waiting in its slot rather than restarting its
                                // timer.
                                playerData.setActiveRecipe(slot, recipe, categoryName, startTime, totalDuration);
                                if (completed) {
                                    playerData.completeRecipe(slot);
                                }
                            }
                        }
                    }
                }
                
                // Fuel defaults to 0 when the key is absent.
                playerData.setFuelAmount(dataConfig.getInt(uuidStr + ".fuel_amount", 0));
                
                // Load upgrades
                ConfigurationSection upgradesSection = dataConfig.getConfigurationSection(uuidStr + ".upgrades");
                if (upgradesSection != null) {
                    for (String upgrade : upgradesSection.getKeys(false)) {
                        playerData.addUpgrade(upgrade, upgradesSection.getBoolean(upgrade));
                    }
                }
                
                // put replaces any record already in memory for this UUID. A reload therefore
                // overwrites in-memory state with the file's contents, but only for players that
                // appear in the file.
                playerDataMap.put(playerUuid, playerData);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid UUID in data file: " + uuidStr);
            }
        }
    }
    
    /**
     * Builds a new document from playerDataMap alone and overwrites data.yml on every call.
     * Anything not in the map, such as a record that loadData skipped, is gone from the file after
     * the first save.
     */
    public void saveData() {
        FileConfiguration dataConfig = new YamlConfiguration();
        
        for (Map.Entry<UUID, PlayerForgeData> entry : playerDataMap.entrySet()) {
            UUID uuid = entry.getKey();
            PlayerForgeData playerData = entry.getValue();
            
            String uuidStr = uuid.toString();
            dataConfig.set(uuidStr + ".forge_level", playerData.getForgeLevel());
            dataConfig.set(uuidStr + ".total_forging_time", playerData.getTotalForgingTime());
            
            // Save active recipes (Queue)
            for (int slot = 0; slot < playerData.getMaxActiveSlots(); slot++) {
                if (playerData.getActiveRecipe(slot) != null) {
                    dataConfig.set(uuidStr + ".active_recipes." + slot + ".category", playerData.getActiveRecipeCategory(slot));
                    dataConfig.set(uuidStr + ".active_recipes." + slot + ".recipe", playerData.getActiveRecipe(slot).getName());
                    dataConfig.set(uuidStr + ".active_recipes." + slot + ".start_time", playerData.getStartTime(slot));
                    dataConfig.set(uuidStr + ".active_recipes." + slot + ".total_duration", playerData.getTotalDuration(slot));
                    dataConfig.set(uuidStr + ".active_recipes." + slot + ".completed", playerData.isRecipeCompleted(slot));
                }
            }
            
            dataConfig.set(uuidStr + ".fuel_amount", playerData.getFuelAmount());
            
            // Save upgrades
            for (Map.Entry<String, Boolean> upgradeEntry : playerData.getUpgrades().entrySet()) {
                dataConfig.set(uuidStr + ".upgrades." + upgradeEntry.getKey(), upgradeEntry.getValue());
            }
        }
        
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save data: " + e.getMessage());
        }
    }
    
    /**
     * getPlayerData already stores the record in the map and never returns null, so the put here
     * only re-stores the same object. The real effect is a full saveData, which rewrites the whole
     * data file for every player.
     */
    public void savePlayerData(Player player) {
        // Update the player data in the map
        PlayerForgeData playerData = getPlayerData(player);
        if (playerData != null) {
            playerDataMap.put(player.getUniqueId(), playerData);
        }
        
        // Save all player data to file
        saveData();
    }
    
    /**
     * Creates and stores a fresh record on first access. Even read-only callers such as
     * getFuelAmount therefore add a player whom the next saveData will persist.
     */
    public PlayerForgeData getPlayerData(Player player) {
        UUID uuid = player.getUniqueId();
        if (!playerDataMap.containsKey(uuid)) {
            playerDataMap.put(uuid, new PlayerForgeData(uuid));
        }
        return playerDataMap.get(uuid);
    }
    
    /**
     * Returns the map's live values view, in config order. Clearing or reloading categories is
     * visible through a view obtained earlier.
     */
    public Collection<RecipeCategory> getRecipeCategories() {
        return recipeCategories.values();
    }
    
    public RecipeCategory getRecipeCategory(String name) {
        return recipeCategories.get(name.toLowerCase());
    }
    
    /**
     * Unknown levels get one slot. For example, a player at level 6 with no "6" key in the table
     * has 1 slot.
     */
    public int getAvailableSlots(Player player) {
        PlayerForgeData data = getPlayerData(player);
        int level = data.getForgeLevel();
        return slotsPerLevel.getOrDefault(level, 1);
    }
    
    /**
     * With an empty table, caused by a present but empty or all-invalid slots_per_level section,
     * this returns 5 while getAvailableSlots returns 1 for every level.
     */
    public int getMaxSlots() {
        // Get the maximum number of slots from config
        return slotsPerLevel.values().stream()
                .max(Integer::compareTo)
                .orElse(5);
    }
    
    // Get the slots per level mapping
    public Map<Integer, Integer> getSlotsPerLevel() {
        // Returns a copy, so callers cannot change the live table.
        return new HashMap<>(slotsPerLevel);
    }
    
    // Get time reduction per level
    public int getTimeReductionPerLevel() {
        return timeReductionPerLevel;
    }
    
    // Get upgrade requirements
    public Map<Integer, Long> getUpgradeRequirements() {
        return new HashMap<>(upgradeRequirements);
    }
    
    // Get required forging time for a specific level
    public long getRequiredForgingTimeForLevel(int level) {
        // Using Long.MAX_VALUE for a missing level makes every comparison against total forging
        // time fail, so no upgrade happens.
        return upgradeRequirements.getOrDefault(level, Long.MAX_VALUE);
    }
    
    /**
     * Counts timer runs since the last full save. It is reset to 0 only after saveData.
     */
    private int autoSaveCounter = 0;
    private static final int AUTO_SAVE_INTERVAL = 300; // timer runs; one run per second, so 5 minutes
    
    /**
     * Cancels any task started earlier, so only one timer from this manager runs at a time.
     * runTaskTimer with a delay of 0 and a period of 20 ticks runs the body about once per second
     * on the main thread.
     */
    public void startTimerTask() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        
        timerTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    PlayerForgeData data = getPlayerData(player);
                    boolean dataChanged = false;
                    
                    // Check each active slot
                    for (int slot = 0; slot < getAvailableSlots(player); slot++) {
                        if (data.getActiveRecipe(slot) != null && !data.isRecipeCompleted(slot)) {
                            long currentTime = System.currentTimeMillis();
                            // Elapsed time uses wall-clock milliseconds, so time keeps counting
                            // while the server or player is offline. Only online players are
                            // scanned, however, so completion is noticed when the player is next
                            // online.
                            long elapsed = currentTime - data.getStartTime(slot);
                            // For example, a 1800-second recipe needs 1,800,000 ms to have passed
                            // since its start time.
                            long totalDurationMs = data.getTotalDuration(slot) * 1000L; // Convert seconds to milliseconds
                            
                            if (elapsed >= totalDurationMs) {
                                // Recipe completed
                                data.addForgingTime(data.getTotalDuration(slot));
                                data.completeRecipe(slot);
                                
                                dataChanged = true;
                                
                                Recipe completedRecipe = data.getActiveRecipe(slot);
                                String itemName = ItemBuilder.getItemName(completedRecipe.getResult());
                                player.sendMessage("§aYour " + itemName + " §ais ready!");
                                
                                // This may raise the level and save immediately. The dataChanged
                                // save below still runs as well.
                                checkAutoUpgrade(player);
                            }
                        }
                    }
                    
                    // Save if any changes occurred
                    if (dataChanged) {
                        savePlayerData(player);
                    }
                }
                
                // Auto-save all data every 5 minutes
                autoSaveCounter++;
                if (autoSaveCounter >= AUTO_SAVE_INTERVAL) {
                    saveData();
                    autoSaveCounter = 0;
                }
            }
        };
        
        timerTask.runTaskTimer(plugin, 0L, 20L);
    }
    
    /**
     * Raises the level by at most one per call. For example, at level 2 with 2500 seconds forged
     * against the default 2400 for level 3, the player reaches level 3, gets 3 default slots and
     * 20% reduction, and is saved. Level 5 is a hard limit here, regardless of which levels the
     * config defines.
     */
    private void checkAutoUpgrade(Player player) {
        PlayerForgeData data = getPlayerData(player);
        int currentLevel = data.getForgeLevel();
        
        if (currentLevel >= 5) {
            return; // Max level reached
        }
        
        // Check if we meet requirements for next level
        int nextLevel = currentLevel + 1;
        long requiredTime = getRequiredForgingTimeForLevel(nextLevel);
        
        if (data.getTotalForgingTime() >= requiredTime) {
            data.setForgeLevel(nextLevel);
            
            int newSlots = getAvailableSlots(player);
            int timeReduction = getTimeReduction(player);
            
            player.sendMessage("§6§l✦ FORGE UPGRADED! ✦");
            player.sendMessage("§aYour forge is now level §e" + nextLevel + "§a!");
            player.sendMessage("§7• Forge slots: §f" + newSlots);
            player.sendMessage("§7• Time reduction: §f" + timeReduction + "%");
            
            savePlayerData(player);
        }
    }
    
    /**
     * Applies the same test as checkAutoUpgrade without changing or saving anything.
     */
    public boolean canUpgrade(Player player) {
        PlayerForgeData data = getPlayerData(player);
        int currentLevel = data.getForgeLevel();
        
        if (currentLevel >= 5) {
            return false; // Max level reached
        }
        
        int nextLevel = currentLevel + 1;
        long requiredTime = getRequiredForgingTimeForLevel(nextLevel);
        return data.getTotalForgingTime() >= requiredTime;
    }
    
    /**
     * The manual upgrade path. It sends the player a reason on failure and a summary on success.
     */
    public boolean upgradeForge(Player player) {
        PlayerForgeData data = getPlayerData(player);
        int currentLevel = data.getForgeLevel();
        
        if (currentLevel >= 5) {
            player.sendMessage("§cYour forge is already at maximum level!");
            return false;
        }
        
        int nextLevel = currentLevel + 1;
        long requiredTime = getRequiredForgingTimeForLevel(nextLevel);
        long currentTime = data.getTotalForgingTime();
        
        if (currentTime < requiredTime) {
            long remaining = requiredTime - currentTime;
            // The remaining time is clamped into int range for formatTime. When the next level has
            // no requirement, the gap is near Long.MAX_VALUE, so it clamps to Integer.MAX_VALUE
            // and prints as "596523h 14m 7s".
            player.sendMessage("§cYou need " + formatTime((int)Math.min(remaining, Integer.MAX_VALUE)) + " more forging time to upgrade!");
            return false;
        }
        
        // The level is set and saved before the slot count and reduction are read, so the message
        // shows the new level's values.
        data.setForgeLevel(nextLevel);
        savePlayerData(player);
        
        int newSlots = getAvailableSlots(player);
        int timeReduction = getTimeReduction(player);
        
        player.sendMessage("§6§l✦ FORGE UPGRADED! ✦");
        player.sendMessage("§aYour forge is now level §e" + nextLevel + "§a!");
        player.sendMessage("§7• Forge slots: §f" + newSlots);
        player.sendMessage("§7• Time reduction: §f" + timeReduction + "%");
        
        return true;
    }
    
    public void addFuel(Player player, int amount) {
        PlayerForgeData data = getPlayerData(player);
        // The amount is added as given, without any range check, and the file is rewritten on
        // every call.
        data.setFuelAmount(data.getFuelAmount() + amount);
        savePlayerData(player); // Save after modifying data
    }
    
    /**
     * Deducts fuel only when the full amount is available. For example, with 500 fuel and a cost
     * of 600 it returns false, leaves fuel at 500, and writes nothing.
     */
    public boolean consumeFuel(Player player, int amount) {
        PlayerForgeData data = getPlayerData(player);
        if (data.getFuelAmount() >= amount) {
            data.setFuelAmount(data.getFuelAmount() - amount);
            savePlayerData(player); // Save after modifying data
            return true;
        }
        return false;
    }
    
    public int getFuelAmount(Player player) {
        PlayerForgeData data = getPlayerData(player);
        return data.getFuelAmount();
    }
    
    /**
     * The reduction is (level − 1) × timeReductionPerLevel, capped at 40. With the default of 10,
     * level 3 gives 20 and level 5 gives 40. With 15 per level, level 5 would give 60 but is
     * capped to 40.
     */
    public int getTimeReduction(Player player) {
        PlayerForgeData data = getPlayerData(player);
        int level = data.getForgeLevel();
        
        // Configurable reduction per level above 1, capped at 40%
        return Math.min(40, (level - 1) * timeReductionPerLevel);
    }
    
    /**
     * Returns the remaining percentage of base time. With the defaults, level 3 gives 100 − 20 =
     * 80.
     */
    public int getTimeMultiplier(Player player) {
        int timeReduction = getTimeReduction(player);
        return 100 - timeReduction;
    }
    
    /**
     * Splits seconds into hours, minutes and seconds, and omits zero parts. For example, 3725
     * gives "1h 2m 5s", while 3600 gives "1h" because trim removes the trailing space. Zero or
     * negative input gives "0s".
     */
    public static String formatTime(int seconds) {
        if (seconds <= 0) {
            return "0s";
        }
        
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        
        StringBuilder timeString = new StringBuilder();
        
        if (hours > 0) {
            timeString.append(hours).append("h ");
        }
        
        if (minutes > 0) {
            timeString.append(minutes).append("m ");
        }
        
        if (secs > 0 || timeString.length() == 0) {
            timeString.append(secs).append("s");
        }
        
        return timeString.toString().trim();
    }
    
    /**
     * Clears categories first, so categories deleted from the file disappear. Player records are
     * not cleared: loadData overwrites those found in data.yml, and others already in memory stay
     * as they are.
     */
    public void reloadConfig() {
        // Clear existing data
        recipeCategories.clear();
        
        // Reload config from file
        loadConfig();
        
        plugin.getLogger().info("Config reloaded successfully!");
    }
}
