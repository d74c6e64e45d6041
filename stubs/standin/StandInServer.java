// Stand-in for a Minecraft server (the server is not rebuilt here): it loads the plug-in that
// plugin.yml on the class path names, runs its commands, events and timers on ticks of 20 a second,
// and lets players join, type and click screens. Everything it shows goes to one output: the
// players' and the console's messages with colour codes removed, and the plug-in's log.
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File folder;
    private final Consumer<String> out;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Boolean> defaultPermissions = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<StandInPlayer> players = new ArrayList<>();
    private JavaPlugin plugin;
    private long currentTick;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.accept("console> " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** With ItemsAdder, a plug-in of that name is shown as loaded; its API is the stand-in CustomStack. */
    public StandInServer(File folder, boolean withItemsAdder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        if (withItemsAdder) {
            plugins.put("ItemsAdder", new Plugin() {
                @Override
                public String getName() {
                    return "ItemsAdder";
                }

                @Override
                public void onEnable() {
                }

                @Override
                public void onDisable() {
                }
            });
        }
    }

    /** Reads plugin.yml, creates its main class with the data folder plugins/<name>/ and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws Exception {
        Map<String, Object> description;
        try (InputStream in = getClass().getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        for (String command : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(command.toLowerCase(), new PluginCommand() { });
        }
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
            .forEach((permission, entry) -> defaultPermissions.put(permission, Boolean.TRUE.equals(entry.get("default"))));

        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.accept("[" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });

        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), logger);
        plugins.put(name, plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plug-in, cancels its tasks and drops its listeners and commands. */
    public void disablePlugin() {
        plugin.onDisable();
        tasks.removeIf(task -> task.owner == plugin);
        registrations.removeIf(registration -> registration.owner() == plugin);
        plugins.remove(plugin.getName());
        commands.clear();
        plugin = null;
    }

    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(name, op);
        players.add(player);
        return player;
    }

    public CommandSender getConsole() {
        return console;
    }

    /** Runs a typed command line such as "forge recipe list". */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for a partly typed line; after a trailing space the last argument is "". */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || words.length == 1) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** One server tick: runs the tasks that are due. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (tasks.contains(task) && currentTick >= task.nextRun) {
                task.nextRun = currentTick + task.period;
                task.runnable.run();
            }
        }
    }

    /** Lets real seconds pass while the server ticks 20 times a second. */
    public void waitSeconds(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            tick();
            Thread.sleep(50);
        }
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    @Override
    public Player getPlayer(String name) {
        for (StandInPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted and the owner is dropped here, whereas Bukkit throws unless the
        // size is a multiple of 9 no larger than 54.
        return new StandInInventory(size, title);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are found here, while Bukkit also registers the listener's own
        // non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                registrations.add(new Registration(owner, listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order with no regard to priority or ignoreCancelled, and a
        // failing handler stops the call with an exception, whereas Bukkit orders handlers by
        // priority, skips ignoreCancelled handlers for cancelled events and logs a handler's
        // exception.
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    registration.method().invoke(registration.listener(), event);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Could not pass event " + event.getClass().getSimpleName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable runnable, long delay, long period) {
        Task task = new Task(owner, runnable, currentTick + delay, period);
        tasks.add(task);
        return task;
    }

    private record Registration(Plugin owner, Listener listener, Method method) {
    }

    private final class Task implements BukkitTask {
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long nextRun;

        Task(Plugin owner, Runnable runnable, long nextRun, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            tasks.remove(this);
        }
    }

    /** A player with an offline-mode UUID from the name, so the same name keeps its data. */
    public final class StandInPlayer implements Player {
        private final String name;
        private final UUID uniqueId;
        private final StandInInventory inventory = new StandInInventory(36, "Inventory");
        private boolean op;
        private ItemStack cursor;
        private InventoryView openView;

        StandInPlayer(String name, boolean op) {
            this.name = name;
            this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
            this.op = op;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return uniqueId;
        }

        @Override
        public Location getLocation() {
            return new Location();
        }

        @Override
        public void sendMessage(String message) {
            out.accept(name + "> " + ChatColor.stripColor(message));
        }

        /** An op has every permission; anyone else those whose plugin.yml default is true. */
        @Override
        public boolean hasPermission(String permission) {
            // Unlike Bukkit, an op here also gets permissions whose plugin.yml default is false,
            // and a non-op gets a permission only when its default is true, so defaults such as
            // "not op" count as false.
            return op || defaultPermissions.getOrDefault(permission, false);
        }

        public void setOp(boolean op) {
            this.op = op;
        }

        @Override
        public PlayerInventory getInventory() {
            return inventory;
        }

        public ItemStack getItemOnCursor() {
            return cursor;
        }

        @Override
        public InventoryView openInventory(Inventory top) {
            openView = new View(top);
            return openView;
        }

        /** The open screen, or the player's own crafting view when none is open. */
        public InventoryView getOpenInventory() {
            return openView != null ? openView : new View(new StandInInventory(5, "Crafting"));
        }

        @Override
        public void updateInventory() {
        }

        /**
         * Plays nothing here, while Bukkit sends the sound to the player.
         */
        @Override
        public void playSound(Location location, Sound sound, float volume, float pitch) {
        }

        /** Clicks a slot of the open screen or of the own inventory; unless cancelled, swaps it with the cursor. */
        public void click(boolean ownInventory, int slot, boolean shiftClick) {
            InventoryView view = getOpenInventory();
            Inventory clicked = ownInventory ? inventory : view.getTopInventory();
            InventoryClickEvent event = new InventoryClickEvent(view, clicked, slot, shiftClick);
            callEvent(event);
            // Bukkit's handling of an uncancelled click merges a cursor stack into a matching slot
            // and moves shift-clicked items, whereas here a plain click always swaps and a
            // shift-click changes nothing.
            if (!event.isCancelled() && !shiftClick) {
                ItemStack item = clicked.getItem(slot);
                clicked.setItem(slot, cursor);
                cursor = item;
            }
        }

        private final class View implements InventoryView {
            private final Inventory top;

            View(Inventory top) {
                this.top = top;
            }

            @Override
            public Inventory getTopInventory() {
                return top;
            }

            @Override
            public HumanEntity getPlayer() {
                return StandInPlayer.this;
            }

            @Override
            public String getTitle() {
                return ((StandInInventory) top).getTitle();
            }

            @Override
            public ItemStack getCursor() {
                return cursor;
            }

            @Override
            public void setCursor(ItemStack item) {
                cursor = item;
            }
        }
    }
}
