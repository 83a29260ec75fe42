// Stand-in for com.mojang.brigadier.Message: a text for command feedback and errors.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
