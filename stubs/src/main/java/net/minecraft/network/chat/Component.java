// Stand-in for net.minecraft.network.chat.Component: chat text, literal or a translation key.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.Arrays;

public interface Component extends Message {
    /** The text; a translatable shows its key (and arguments), there being no language files. */
    @Override
    String getString();

    static Component literal(String text) {
        return new Literal(text);
    }

    static Component translatable(String key, Object... args) {
        return new Translatable(key, args);
    }

    record Literal(String text) implements Component {
        @Override
        public String getString() {
            return text;
        }
    }

    record Translatable(String key, Object... args) implements Component {
        @Override
        public String getString() {
            return args.length == 0 ? key : key + Arrays.toString(args);
        }
    }
}
