// Stand-in for Minecraft's BlockPos: the whole coordinates of a block.
package net.minecraft;

public record class_2338(int x, int y, int z) {
}
