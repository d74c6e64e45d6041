// Stand-in for the Bukkit API (the Minecraft server is not rebuilt here): only what the plug-in and the stand-in server call.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_LAND, BLOCK_ANVIL_PLACE, BLOCK_ANVIL_USE, ENTITY_PLAYER_LEVELUP, ITEM_BUCKET_EMPTY_LAVA
}
