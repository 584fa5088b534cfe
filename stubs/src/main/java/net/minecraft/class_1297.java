// Stand-in for Minecraft's Entity: a name, a UUID, a position and a rotation on a server.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_1297 {
    protected final MinecraftServer server;
    public final String name;
    public final UUID uuid;
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;

    public class_1297(MinecraftServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    /**
     * Always the stored name here; Minecraft's gives a custom name if set, else a default.
     */
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public UUID method_5667() {
        return uuid;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public MinecraftServer method_5682() {
        return server;
    }
}
