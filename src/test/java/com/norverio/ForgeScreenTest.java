/*
 * Plays the forge screens through click(slot) on the open view, reads titles, items and text(slot)
 * from that view, and checks the results in the player's data, inventory, fuel and chat. Most
 * tests use addSwordRecipe to add a DIAMOND_SWORD recipe to ores with the given time in seconds.
 * That recipe sits at index 2 and appears in slot 2 of the Recipes screen, and it costs 100 mb.
 * giveSwordMaterialsAndFuel gives two diamonds, one stick and 1000 mb. Forging goes slot first,
 * then category, then recipe, and the refusal tests check that items and fuel stay untouched.
 */
package com.norverio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The player's jobs on the forge screens, and the rules they rest on. */
class ForgeScreenTest extends ServerTestBase {

    @Test
    void forgeCommandOpensTheForgeScreen() {
        // At level 1, only the first of the five forge slot buttons, 20 to 24, is open. The others
        // show barriers.
        type("forge");

        assertEquals("Forge", title());
        assertEquals(54, screen().getSize());
        assertEquals(Material.BLAST_FURNACE, screen().getItem(20).getType());
        for (int slot = 21; slot <= 24; slot++) {
            assertEquals(Material.BARRIER, screen().getItem(slot).getType());
        }
        // Slot 29 sits under slot 20 and labels forge slot 1.
        assertEquals("Slot 1 | Empty", text(29));
        // The bottom row holds upgrade at 45, claim all at 48, fuel at 49 and the recipe book at
        // 53.
        assertEquals(Material.MAGMA_BLOCK, screen().getItem(45).getType());
        assertEquals(Material.CHEST, screen().getItem(48).getType());
        assertTrue(text(49).contains("Current Fuel: 0 mb"));
        assertEquals(Material.KNOWLEDGE_BOOK, screen().getItem(53).getType());

        server.dispatch(server.getConsole(), "forge");
        assertTrue(output.contains("console> Only players can use this command!"));
    }

    @Test
    void lavaBucketFromHandOrCursorBecomesFuel() {
        steve.getInventory().setItemInMainHand(new ItemStack(Material.LAVA_BUCKET));
        type("forge");
        // Clicking fuel with a lava bucket in the main hand adds 1000 mb and leaves an empty
        // bucket in the hand.
        click(49);
        assertSaid("Added 1000mb of fuel to your forge!");
        assertEquals(Material.BUCKET, steve.getInventory().getItemInMainHand().getType());
        assertTrue(text(49).contains("Current Fuel: 1000 mb"));

        // A plain click in the own inventory below the screen picks the bucket up onto the cursor.
        steve.getInventory().setItem(5, new ItemStack(Material.LAVA_BUCKET));
        steve.click(true, 5, false);
        // A bucket on the cursor counts the same way, so the fuel reaches 2000 and the cursor
        // holds the empty bucket.
        click(49);
        assertEquals(2000, forge().getFuelAmount(steve));
        assertEquals(Material.BUCKET, steve.getItemOnCursor().getType());

        // With only empty buckets in the hand and on the cursor, the click is refused.
        click(49);
        assertSaid("Hold a lava bucket to add fuel to your forge!");
        assertEquals(2000, forge().getFuelAmount(steve));
    }

    @Test
    void choosingSlotCategoryAndRecipeStartsForging() {
        addSwordRecipe("60");
        giveSwordMaterialsAndFuel();
        // The extra diamond makes three, so the lore reads 3/2 and one diamond is left after
        // forging.
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND));

        type("forge");
        // Choosing forge slot 1 opens Categories. Its button at 22 then reads Cancel Selection
        // after the first two characters of the name.
        click(20);
        assertEquals("Categories", title());
        assertEquals("Cancel Selection", text(22).substring(2));
        // 15 is the ores category, and the sword recipe sits at slot 2, its index in ores.
        click(15);
        assertEquals("Recipes: ores", title());
        assertTrue(text(2).contains("DIAMOND: 3/2 | • STICK: 1/1"));
        click(2);

        assertSaid("Started forging: DIAMOND_SWORD");
        assertSaid("Time: 1m");
        // The recipe goes into forge slot 0. Diamonds drop to 3 - 2 = 1, sticks to 0, and fuel to
        // 1000 - 100 = 900. The view then returns to Forge.
        assertEquals("diamond_sword", data().getActiveRecipe(0).getName());
        assertEquals(60, data().getTotalDuration(0));
        assertEquals(1, count(Material.DIAMOND));
        assertEquals(0, count(Material.STICK));
        assertEquals(900, forge().getFuelAmount(steve));
        assertEquals("Forge", title());
        assertTrue(text(20).contains("Active Recipe: DIAMOND_SWORD"));
    }

    @Test
    void ingredientsAreTakenAcrossSeveralStacks() {
        addSwordRecipe("60");
        forge().addFuel(steve, 1000);
        // Two single diamonds in separate stacks together meet the amount of 2, and all three
        // stacks are emptied.
        steve.getInventory().setItem(3, new ItemStack(Material.DIAMOND));
        steve.getInventory().setItem(7, new ItemStack(Material.DIAMOND));
        steve.getInventory().setItem(9, new ItemStack(Material.STICK));

        chooseSwordInSlot1();

        assertSaid("Started forging: DIAMOND_SWORD");
        assertNull(steve.getInventory().getItem(3));
        assertNull(steve.getInventory().getItem(7));
        assertNull(steve.getInventory().getItem(9));
    }

    @Test
    void shortIngredientsOrFuelTakeNothing() {
        addSwordRecipe("60");
        steve.getInventory().addItem(new ItemStack(Material.DIAMOND), new ItemStack(Material.STICK));

        // Fuel is checked before ingredients. With 0 mb the refusal names the fuel, even though a
        // diamond is also short.
        chooseSwordInSlot1();
        assertSaid("Not enough fuel! Required: 100mb, Have: 0mb");

        forge().addFuel(steve, 1000);
        // Now that there is fuel, the ingredient refusal lists only the short diamond at 1/2, not
        // the stick that is met.
        click(2);
        assertSaid("You don't have the required ingredients!");
        assertSaid("• DIAMOND: 1/2");
        assertFalse(output.contains("Steve> • STICK: 1/1"));
        assertEquals(1, count(Material.DIAMOND));
        assertEquals(1, count(Material.STICK));
        assertEquals(1000, forge().getFuelAmount(steve));
        assertNull(data().getActiveRecipe(0));
    }

    @Test
    void startRefusals() {
        addSwordRecipe("60");
        // A lava cost of 0 is accepted, but the recipe is marked as not forgeable directly. It
        // sits at index 3, so it appears in slot 3.
        type("forge recipe add ores STICK 0 60 DIAMOND:1");
        giveSwordMaterialsAndFuel();
        type("forge");

        // Opening the recipes from the book at 53 selects no forge slot, so choosing the sword is
        // refused.
        click(53);
        click(15);
        click(2);
        assertSaid("Please select a forge slot first by clicking on it in the main menu!");

        type("forge");
        // Slot 21 is forge slot 2, which stays locked until level 2.
        click(21);
        assertSaid("This slot is locked! Requires Forge Level 2");

        click(20);
        click(15);
        assertTrue(text(3).endsWith("Cannot be forged directly"));
        click(3);
        assertSaid("This item cannot be forged directly!");

        // Forge slot 0 is filled directly while it is still selected on the open Recipes screen,
        // so the next choice for it is refused.
        data().setActiveRecipe(0, forge().getRecipeCategory("ores").getRecipes().get(2), "ores",
            System.currentTimeMillis(), 60);
        click(2);
        assertSaid("This recipe slot is already in use!");
        type("forge");
        // Clicking the busy slot reports that the recipe is still in progress. The message goes on
        // after that, so only its start is checked.
        click(20);
        assertTrue(output.get(output.size() - 1).startsWith("Steve> This recipe is still in progress!"));
        // None of the refusals took diamonds or fuel.
        assertEquals(2, count(Material.DIAMOND));
        assertEquals(1000, forge().getFuelAmount(steve));
    }

    @Test
    void backAndCancelButtons() {
        addSwordRecipe("60");
        giveSwordMaterialsAndFuel();
        type("forge");
        click(20);
        click(15);

        // On Recipes, 49 goes back to Categories. On Categories with a slot selected, 22 cancels
        // and returns to Forge.
        click(49);
        assertEquals("Categories", title());
        click(22);
        assertEquals("Forge", title());
        click(53);
        // Without a selection, the same button reads Back to Forge.
        assertEquals("Back to Forge", text(22).substring(2));
        click(15);
        // The cancel cleared the selection, so choosing a recipe is refused and slot 0 stays
        // empty.
        click(2);
        assertSaid("Please select a forge slot first by clicking on it in the main menu!");
        assertNull(data().getActiveRecipe(0));
    }

    @Test
    void timerCompletesRecipeAndCreditsForgingTime() throws Exception {
        addSwordRecipe("1");
        giveSwordMaterialsAndFuel();
        chooseSwordInSlot1();

        // 1.6 seconds lets the 1-second recipe end and the timer run after it.
        server.waitSeconds(1.6);

        assertSaid("Your DIAMOND_SWORD is ready!");
        assertTrue(data().isRecipeCompleted(0));
        // Completion credits the recipe's duration, 1 second, to the forging time.
        assertEquals(1, data().getTotalForgingTime());
        type("forge");
        assertTrue(text(20).contains("READY TO CLAIM!"));
        assertEquals("Slot 1 | Status: COMPLETE!", text(29));
    }

    @Test
    void timerLevelsTheForgeUpWhenTheCreditReachesTheNextLevel() {
        addSwordRecipe("60");
        // 1170 + 60 = 1230 reaches the 1200 seconds that level 2 needs, so the completion itself
        // levels the forge up.
        type("forge settime Steve 1170");
        finishSwordInSlot(0);

        assertSaid("Your forge is now level 2!");
        assertEquals(2, data().getForgeLevel());
        assertEquals(1230, data().getTotalForgingTime());
    }

    @Test
    void claimingPutsTheItemInTheInventory() {
        addSwordRecipe("60");
        type("forge");
        // Claim all is refused while nothing is complete.
        click(48);
        assertSaid("No completed recipes to claim!");

        finishSwordInSlot(0);
        type("forge");
        // Clicking a completed forge slot claims only that slot and clears it.
        click(20);
        assertSaid("Successfully claimed: DIAMOND_SWORD");
        assertEquals(1, count(Material.DIAMOND_SWORD));
        assertNull(data().getActiveRecipe(0));

        finishSwordInSlot(0);
        // Claim all then takes the next completed sword, which makes two.
        click(48);
        assertSaid("Claimed: DIAMOND_SWORD");
        assertEquals(2, count(Material.DIAMOND_SWORD));
    }

    @Test
    void fullInventoryKeepsTheCompletedItem() {
        addSwordRecipe("60");
        finishSwordInSlot(0);
        // Slots 0 to 35 are the main inventory and hotbar, and full stone stacks there leave no
        // room.
        for (int slot = 0; slot < 36; slot++) {
            steve.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        }
        type("forge");

        click(20);
        assertSaid("Not enough space in your inventory!");
        click(48);
        assertSaid("Inventory full! Could not claim all items.");
        // Both claims fail, and the sword stays completed in slot 0.
        assertTrue(data().isRecipeCompleted(0));
        assertEquals(0, count(Material.DIAMOND_SWORD));
    }

    @Test
    void upgradeRaisesTheLevelWithEnoughForgingTime() {
        // 1200 seconds is exactly the level 2 requirement.
        type("forge settime Steve 1200");
        type("forge");
        click(45);

        assertSaid("Your forge is now level 2!");
        assertEquals(2, data().getForgeLevel());
        // Level 2 opens forge slot 2 at button 21, labelled at 30.
        assertEquals(Material.BLAST_FURNACE, screen().getItem(21).getType());
        assertEquals("Slot 2 | Empty", text(30));
    }

    @Test
    void upgradeRefusalsAndLevelRules() throws Exception {
        type("forge settime Steve 1000");
        type("forge");
        click(45);
        // 1200 - 1000 = 200 seconds are missing, shown as 3m 20s.
        assertSaid("You need 3m 20s more forging time to upgrade!");
        assertEquals(1, data().getForgeLevel());

        // With no level 2 requirement, the remaining time shows as 596523h 14m 7s. That is 596523
        // × 3600 + 14 × 60 + 7 = 2147483647 seconds, or Integer.MAX_VALUE.
        edit("config.yml", "forge_settings.upgrade_requirements.2", null);
        type("forge reload");
        type("forge");
        assertTrue(text(45).contains("596523h 14m 7s remaining"));
        click(45);
        assertSaid("You need 596523h 14m 7s more forging time to upgrade!");

        // Level 3 opens button 22, and button 23 names level 4.
        type("forge setlevel Steve 3");
        type("forge");
        assertEquals(Material.BLAST_FURNACE, screen().getItem(22).getType());
        assertTrue(text(23).contains("This slot requires Forge Level 4"));

        type("forge setlevel Steve 5");
        type("forge");
        // At level 5 the upgrade is refused, and the button says the maximum is reached.
        click(45);
        assertSaid("Your forge is already at maximum level!");
        assertTrue(text(45).contains("MAX LEVEL REACHED!"));
    }

    @Test
    void levelTimeReductionIsCappedAtFortyPercent() throws Exception {
        // At 10 per level, level 3 takes 20% off 100 seconds, which gives 80.
        addSwordRecipe("100");
        type("forge setlevel Steve 3");
        giveSwordMaterialsAndFuel();
        chooseSwordInSlot1();
        assertEquals(80, data().getTotalDuration(0));

        // At 25 per level, level 3 would take 50%, but the cut is capped at 40%. That gives 60
        // seconds, shown as 1m.
        edit("config.yml", "forge_settings.time_reduction_per_level", 25);
        type("forge reload");
        // Slot 0 is cleared so the same slot can be chosen again.
        data().clearActiveRecipe(0);
        giveSwordMaterialsAndFuel();
        chooseSwordInSlot1();
        assertSaid("Time: 1m");
        assertEquals(60, data().getTotalDuration(0));
    }

    @Test
    void recipesButtonOpensTheCategories() {
        type("forge");
        click(53);

        assertEquals("Categories", title());
        // A category button joins display name, recipe count, an empty line and a hint with " | ".
        // Parts at 11 uses its iron ingot icon, ores at 15 its gold ore, and 22 is a back arrow.
        assertEquals("Parts | 1 recipes available |  | ▶ Click to view recipes", text(11));
        assertEquals(Material.IRON_INGOT, screen().getItem(11).getType());
        assertEquals("Ores", text(15).split(" \\| ")[0]);
        assertEquals(Material.GOLD_ORE, screen().getItem(15).getType());
        assertEquals(Material.ARROW, screen().getItem(22).getType());
    }

    /** Puts the sword recipe in a forge slot as started long ago and lets the timer run once (20 ticks). */
    private void finishSwordInSlot(int slot) {
        // The recipe started 61 seconds ago with a 60-second duration, so it is already due when
        // the timer runs.
        data().setActiveRecipe(slot, forge().getRecipeCategory("ores").getRecipes().get(2), "ores",
            System.currentTimeMillis() - 61_000, 60);
        for (int tick = 0; tick < 20; tick++) {
            server.tick();
        }
    }
}
