// Stand-in for Minecraft's Style (Minecraft is not served here): only the colour.
package net.minecraft;

public class class_2583 {
    public final class_5251 color;

    public class_2583(class_5251 color) {
        this.color = color;
    }

    public class_2583 method_27703(class_5251 color) { return new class_2583(color); }
}
