// Stand-in for Minecraft's Text (Minecraft is not served here).
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String text) { return new class_5250(text); }

    static class_5250 method_43473() { return new class_5250(""); }

    String getString();

    /** The text as the host shows it: each coloured run as #RRGGBB(run). */
    String render(class_5251 inheritedColor);
}
