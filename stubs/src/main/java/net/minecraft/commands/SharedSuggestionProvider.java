// Stand-in for net.minecraft.commands.SharedSuggestionProvider: suggests the words that start with the typed text.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> words, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String word : words) {
            // Matches only at the start, unlike Minecraft's, which also matches after an
            // underscore.
            if (word.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(word);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(String[] words, SuggestionsBuilder builder) {
        return suggest(Arrays.asList(words), builder);
    }
}
