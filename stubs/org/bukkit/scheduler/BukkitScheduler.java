// Stand-in for the Bukkit API (the Minecraft server is not rebuilt here): only what the plug-in and the stand-in server call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Runs the task after delay ticks, then every period ticks, at 20 ticks a second. */
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
