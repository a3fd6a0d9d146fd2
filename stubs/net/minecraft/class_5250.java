// Stand-in for Minecraft's MutableText (Minecraft is not served here): its own string, a style and
// the texts appended to it, which take its colour unless they have their own.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String content;
    private class_2583 style = new class_2583(null);
    private final List<class_2561> siblings = new ArrayList<>();

    public class_5250(String content) {
        this.content = content;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content);
        for (class_2561 sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public String render(class_5251 inheritedColor) {
        class_5251 color = style.color != null ? style.color : inheritedColor;
        StringBuilder sb = new StringBuilder(color == null || content.isEmpty() ? content : color + "(" + content + ")");
        for (class_2561 sibling : siblings) sb.append(sibling.render(color));
        return sb.toString();
    }
}
