// Stand-in for the Bukkit API (the Minecraft server is not rebuilt here): only what the plug-in and the stand-in server call.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, ARROW, BARRIER, BLAST_FURNACE, BUCKET, CHEST, CLOCK, DIAMOND, DIAMOND_SWORD, GOLD_INGOT, GOLD_ORE,
    GRAY_STAINED_GLASS_PANE, IRON_INGOT, KNOWLEDGE_BOOK, LAVA_BUCKET, LIME_DYE, MAGMA_BLOCK, NETHERITE_INGOT,
    PAPER, RAW_GOLD, RAW_IRON, STICK, STONE;

    public boolean isAir() {
        return this == AIR;
    }

    /** The material of that name in any case, or null. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
