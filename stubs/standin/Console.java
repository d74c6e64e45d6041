// Stand-in host's console (the Minecraft server is not rebuilt here): starts the stand-in server on a
// folder (default "server"), with the ItemsAdder stand-in only when "--itemsadder" is given, loads
// Forging999, lets the op player Steve join and reads one verb a line until "stop" (see README).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        String folder = options.stream().filter(option -> !option.startsWith("--")).findFirst().orElse("server");
        StandInServer server = new StandInServer(new File(folder), options.contains("--itemsadder"), System.out::println);
        server.loadPlugin();
        StandInServer.StandInPlayer steve = server.join("Steve", true);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            try {
                run(server, steve, line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        server.disablePlugin();
    }

    private static void run(StandInServer server, StandInServer.StandInPlayer steve, String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        if (line.startsWith("/")) {
            server.dispatch(steve, line.substring(1).trim());
            return;
        }
        switch (words[0]) {
            case "console" -> server.dispatch(server.getConsole(), line.substring("console".length()).trim());
            case "tab" -> System.out.println("tab> " + String.join(", ",
                server.tabComplete(steve, line.substring("tab".length()).stripLeading().replaceFirst("^/", ""))));
            case "click" -> {
                boolean own = words[1].equals("inv");
                steve.click(own, Integer.parseInt(words[own ? 2 : 1]), false);
            }
            case "give" -> steve.getInventory().addItem(stack(words));
            case "hold" -> steve.getInventory().setItemInMainHand(stack(words));
            case "show" -> show(steve.getOpenInventory().getTitle(), steve.getOpenInventory().getTopInventory());
            case "inv" -> {
                show("Inventory", steve.getInventory());
                System.out.println("cursor: " + describe(steve.getItemOnCursor()));
            }
            case "wait" -> server.waitSeconds(Double.parseDouble(words[1]));
            case "op", "deop" -> steve.setOp(words[0].equals("op"));
            case "restart" -> {
                server.disablePlugin();
                server.loadPlugin();
            }
            default -> System.out.println("unknown verb: " + words[0] + " (see README)");
        }
    }

    private static ItemStack stack(String[] words) {
        Material material = Material.matchMaterial(words[1]);
        if (material == null) {
            throw new IllegalArgumentException("unknown material " + words[1]);
        }
        return new ItemStack(material, words.length > 2 ? Integer.parseInt(words[2]) : 1);
    }

    private static void show(String title, Inventory inventory) {
        System.out.println("== " + title);
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                System.out.println(slot + ": " + describe(inventory.getItem(slot)));
            }
        }
    }

    private static String describe(ItemStack item) {
        if (item == null) {
            return "empty";
        }
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta.hasDisplayName()) {
            text.append(' ').append(ChatColor.stripColor(meta.getDisplayName()));
        }
        if (meta.hasLore()) {
            meta.getLore().forEach(lore -> text.append(" | ").append(ChatColor.stripColor(lore)));
        }
        return text.toString();
    }
}
