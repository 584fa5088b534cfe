// Stand-in for Minecraft's PlayerEntity: a player with a permission level, who is sent messages.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1657 extends class_1297 {
    public int permissionLevel;

    protected class_1657(MinecraftServer server, String name, UUID uuid) {
        super(server, name, uuid);
    }

    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    public abstract void method_7353(class_2561 message, boolean overlay);
}
