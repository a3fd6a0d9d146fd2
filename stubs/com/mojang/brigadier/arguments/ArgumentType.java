// Stand-in for Brigadier's ArgumentType (Brigadier is not served here): how much of the rest of a
// typed line an argument takes.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** One word, unless the type says otherwise. */
    default String take(String rest) {
        return rest.split(" ", 2)[0];
    }
}
