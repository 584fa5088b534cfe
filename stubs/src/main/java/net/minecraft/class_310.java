// Stand-in for Minecraft's MinecraftClient: the client, whose tasks run on its main thread.
package net.minecraft;

public class class_310 extends class_1255 {
}
