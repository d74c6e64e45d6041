/*
 * Bukkit plugin entry point: enabling builds a ForgeManager, loads its config, wires the forge
 * command and click listener to this plugin, then starts the timer task. Disabling saves the
 * manager's data, and static getInstance plus getForgeManager let other classes reach the running
 * plugin and manager.
 */
package com.norverio;

import com.norverio.commands.ForgeCommand;
import com.norverio.listeners.ForgeClickListener;
import com.norverio.managers.ForgeManager;

import org.bukkit.plugin.java.JavaPlugin;

public class Forging999Plugin extends JavaPlugin {
    
    /**
     * Set in onEnable, so it stays null until the plugin is enabled.
     */
    private static Forging999Plugin instance;
    private ForgeManager forgeManager;
    
    @Override
    public void onEnable() {
        instance = this;
        
        // Initialize managers
        forgeManager = new ForgeManager(this);
        // Config loads before any command, listener or timer is registered, so none runs against
        // an unloaded manager.
        forgeManager.loadConfig();
        
        // Register commands
        ForgeCommand forgeCommand = new ForgeCommand(this);
        // getCommand returns null when "forge" is not declared in plugin.yml, which would throw
        // here.
        getCommand("forge").setExecutor(forgeCommand);
        getCommand("forge").setTabCompleter(forgeCommand);
        
        // Register listeners
        getServer().getPluginManager().registerEvents(new ForgeClickListener(this), this);
        
        // Start the forge timer task
        forgeManager.startTimerTask();
        
        getLogger().info("Forging999 has been enabled!");
        
        // Check if ItemsAdder is present and log it
        if (getServer().getPluginManager().getPlugin("ItemsAdder") != null) {
            // Only logs the detection; nothing in this class changes behaviour based on it.
            getLogger().info("ItemsAdder found! Custom item support enabled.");
        }
    }
    
    @Override
    public void onDisable() {
        // Save forge data
        if (forgeManager != null) {
            // The null check covers disabling after onEnable failed before the manager was
            // assigned.
            forgeManager.saveData();
        }
        getLogger().info("Forging999 has been disabled!");
    }
    
    public static Forging999Plugin getInstance() {
        return instance;
    }
    
    public ForgeManager getForgeManager() {
        return forgeManager;
    }
}
