// Stand-in for com.mojang.brigadier.suggestion.Suggestions: a list of suggested words.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {
    public boolean isEmpty() { return getList.isEmpty(); }
}
