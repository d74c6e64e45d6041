// Stand-in for the Bukkit API (the Minecraft server is not rebuilt here): only what the plug-in and the stand-in server call.
// The stand-in server has no world, so a location carries nothing.
package org.bukkit;

public class Location {
}
