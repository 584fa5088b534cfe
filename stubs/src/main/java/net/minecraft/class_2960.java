// Stand-in for Minecraft's Identifier: a namespace and a path, printed as namespace:path.
package net.minecraft;

public record class_2960(String namespace, String path) {
    /**
     * Reads namespace:path; without a colon the namespace is minecraft.
     */
    public static class_2960 parse(String id) {
        // Unlike Minecraft, neither part is checked for allowed characters.
        int colon = id.indexOf(':');
        return colon < 0 ? new class_2960("minecraft", id) : new class_2960(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
