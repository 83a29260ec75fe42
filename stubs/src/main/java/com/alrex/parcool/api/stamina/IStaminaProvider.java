// Stand-in for com.alrex.parcool.api.stamina.IStaminaProvider: makes a player's stamina object.
package com.alrex.parcool.api.stamina;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IStaminaProvider<T> {
    T get(Player player, T previous);
}
