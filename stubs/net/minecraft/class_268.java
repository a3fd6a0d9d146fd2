// Stand-in for Minecraft's Team (Minecraft is not served here): the name, the prefix and suffix
// shown around each member's name, and the rules the mod sets.
package net.minecraft;

public class class_268 extends class_270 {
    private final String name;
    public class_2561 prefix = class_2561.method_43473();
    public class_2561 suffix = class_2561.method_43473();
    public class_270.class_271 collisionRule;
    public boolean friendlyFire;

    public class_268(String name) {
        this.name = name;
    }

    public String method_1197() { return name; }

    public void method_1138(class_2561 prefix) { this.prefix = prefix; }

    public void method_1139(class_2561 suffix) { this.suffix = suffix; }

    public void method_1145(class_270.class_271 collisionRule) { this.collisionRule = collisionRule; }

    public void method_1135(boolean friendlyFire) { this.friendlyFire = friendlyFire; }
}
