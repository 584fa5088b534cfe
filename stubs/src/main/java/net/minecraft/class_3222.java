// Stand-in for Minecraft's ServerPlayerEntity: a connected player, in offline mode (UUID from the
// name), who spawns at 0.5 64 0.5 in survival.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;
    public class_3218 world;
    public class_1934 gameMode = class_1934.field_9215;
    public class_1297 camera = this;

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        super(server, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.world = world;
        this.x = 0.5;
        this.y = 64;
        this.z = 0.5;
    }

    public class_3218 method_51469() {
        return world;
    }

    public boolean method_7336(class_1934 gameMode) {
        boolean changed = this.gameMode != gameMode;
        this.gameMode = gameMode;
        return changed;
    }

    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * The entity this player sees through; null gives the player's own view back.
     */
    public void method_14224(class_1297 entity) {
        this.camera = entity == null ? this : entity;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        // The overlay flag is ignored here; Minecraft shows such text on the action bar.
        field_13987.send("message", message.getString());
    }

    /**
     * This player as the source of a command, at its permission level now.
     */
    public class_2168 getCommandSource() {
        return new class_2168(server, this, permissionLevel, name, message -> method_7353(message, false));
    }
}
