// Stand-in for Minecraft's ClickEvent: the command that clicking a text runs or suggests.
package net.minecraft;

public record class_2558(class_2559 action, String value) {
    /**
     * Run command, suggest command.
     */
    public enum class_2559 {
        field_11750, field_11745
    }
}
