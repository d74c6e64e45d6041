// Stand-in for the Bukkit API (the Minecraft server is not rebuilt here): only what the plug-in and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;

public interface Player extends HumanEntity {
    void updateInventory();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
