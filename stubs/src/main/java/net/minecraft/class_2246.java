// Stand-in for Minecraft's Blocks: the ore blocks, and a plain block for any other id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2246 {
    private static final Map<String, class_2248> ORES = new HashMap<>();

    public static final class_2248 field_10442 = ore("diamond_ore");
    public static final class_2248 field_29029 = ore("deepslate_diamond_ore");
    public static final class_2248 field_22109 = ore("ancient_debris");
    public static final class_2248 field_10013 = ore("emerald_ore");
    public static final class_2248 field_29220 = ore("deepslate_emerald_ore");
    public static final class_2248 field_10571 = ore("gold_ore");
    public static final class_2248 field_29026 = ore("deepslate_gold_ore");
    public static final class_2248 field_23077 = ore("nether_gold_ore");
    public static final class_2248 field_10212 = ore("iron_ore");
    public static final class_2248 field_29027 = ore("deepslate_iron_ore");
    public static final class_2248 field_10090 = ore("lapis_ore");
    public static final class_2248 field_29028 = ore("deepslate_lapis_ore");
    public static final class_2248 field_10080 = ore("redstone_ore");
    public static final class_2248 field_29030 = ore("deepslate_redstone_ore");
    public static final class_2248 field_27120 = ore("copper_ore");
    public static final class_2248 field_29221 = ore("deepslate_copper_ore");
    public static final class_2248 field_10418 = ore("coal_ore");
    public static final class_2248 field_29219 = ore("deepslate_coal_ore");

    private static class_2248 ore(String id) {
        class_2248 block = new class_2248(id);
        ORES.put(id, block);
        return block;
    }

    /**
     * The block of id: one of the ores above, else a plain block.
     */
    public static class_2248 get(String id) {
        // A non-ore id gets a new block on each call, so two lookups are never ==, unlike
        // Minecraft's blocks, one instance per id.
        return ORES.getOrDefault(id, new class_2248(id));
    }
}
