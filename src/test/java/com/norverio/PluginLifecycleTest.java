/*
 * Checks what the plug-in writes when enabled, what it saves on disable and on its timer, and what
 * a restart loads back, reading the YAML on disk through file().
 */
package com.norverio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Enabling, disabling and restarting the plug-in, and what it keeps on disk. */
class PluginLifecycleTest extends ServerTestBase {

    @Test
    void enableWritesDefaultsAndDisableSavesData() throws Exception {
        assertTrue(output.contains("[Forging999] Forging999 has been enabled!"));
        assertFalse(output.contains("[Forging999] ItemsAdder found! Custom item support enabled."));
        YamlConfiguration config = file("config.yml");
        // The defaults include two slots at level 2, 10% time cut per level, and 7200 seconds to
        // reach level 5.
        assertEquals(2, config.getInt("forge_settings.slots_per_level.2"));
        assertEquals(10, config.getInt("forge_settings.time_reduction_per_level"));
        assertEquals(7200, config.getInt("forge_settings.upgrade_requirements.5"));
        assertEquals("Parts", config.getString("recipe_categories.parts.display_name"));
        assertEquals("RAW_IRON", config.getString("recipe_categories.ores.recipes.iron_ingot.ingredients.raw_iron.material"));
        assertEquals(2, forge().getRecipeCategory("ores").getRecipes().size());

        // The fuel is changed only in memory, so finding 300 in data.yml shows that disabling
        // saved it.
        data().setFuelAmount(300);
        server.disablePlugin();
        assertEquals(300, file("data.yml").getInt(steve.getUniqueId() + ".fuel_amount"));
        server.loadPlugin(); // enabled again for the teardown
    }

    @Test
    void playerDataComesBackAfterRestart() throws Exception {
        addSwordRecipe("60");
        type("forge setlevel Steve 3");
        type("forge settime Steve 2500");
        giveSwordMaterialsAndFuel();
        chooseSwordInSlot1();
        long started = data().getStartTime(0);
        // Slot 1 gets gold_ingot, started far more than its 1800 seconds ago and marked complete,
        // so both an ongoing and a completed recipe must survive the restart.
        data().setActiveRecipe(1, forge().getRecipeCategory("ores").getRecipes().get(0), "ores", started - 1_000_000, 1800);
        data().completeRecipe(1);

        restart();

        // Level 3 cuts the 60-second sword by 20% to 48. That duration and the start time come
        // back unchanged, along with fuel of 1000 - 100 = 900.
        assertEquals(3, data().getForgeLevel());
        assertEquals(2500, data().getTotalForgingTime());
        assertEquals(900, data().getFuelAmount());
        assertEquals("diamond_sword", data().getActiveRecipe(0).getName());
        assertEquals(started, data().getStartTime(0));
        assertEquals(48, data().getTotalDuration(0));
        assertFalse(data().isRecipeCompleted(0));
        assertEquals("gold_ingot", data().getActiveRecipe(1).getName());
        assertTrue(data().isRecipeCompleted(1));
    }

    @Test
    void dataIsSavedEveryFiveMinutes() {
        data().setFuelAmount(555);
        // 20 × 299 ticks are 299 seconds, one short of five minutes, so data.yml does not hold the
        // fuel yet. The next 20 ticks reach 300 seconds and the save.
        for (int tick = 0; tick < 20 * 299; tick++) {
            server.tick();
        }
        assertEquals(0, file("data.yml").getInt(steve.getUniqueId() + ".fuel_amount"));
        for (int tick = 0; tick < 20; tick++) {
            server.tick();
        }
        assertEquals(555, file("data.yml").getInt(steve.getUniqueId() + ".fuel_amount"));
    }

    @Test
    void itemsAdderIdsAreInvalidWithoutItemsAdder() {
        // Without ItemsAdder loaded, ia: ids resolve to nothing. Both the result and the
        // ingredient are refused, and the ia hint is not offered.
        type("forge recipe add parts ia:forge:blade 100 60 IRON_INGOT:1");
        assertSaid("Invalid item: ia:forge:blade");
        type("forge recipe add parts DIAMOND 100 60 ia:forge:gem:2");
        assertSaid("Invalid ingredient: ia:forge:gem:2");
        assertFalse(server.tabComplete(steve, "forge recipe add parts ").contains("ia:<namespace>:<item_id>"));
    }
}
