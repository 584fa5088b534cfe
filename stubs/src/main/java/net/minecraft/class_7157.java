// Stand-in for Minecraft's CommandRegistryAccess: handed to the command callback; the stand-in
// host has no registries for commands to read.
package net.minecraft;

public class class_7157 {
}
