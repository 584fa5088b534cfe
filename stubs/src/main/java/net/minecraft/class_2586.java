// Stand-in for Minecraft's BlockEntity: the blocks of the stand-in world have none, so none is
// ever passed.
package net.minecraft;

public class class_2586 {
}
