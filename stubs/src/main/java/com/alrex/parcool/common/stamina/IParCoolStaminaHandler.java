// Stand-in for com.alrex.parcool.common.stamina.IParCoolStaminaHandler: legacy stamina handler SPI.
package com.alrex.parcool.common.stamina;

import com.alrex.parcool.common.attachment.common.ReadonlyStamina;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;

public interface IParCoolStaminaHandler {
    ReadonlyStamina initializeStamina(LocalPlayer player, ReadonlyStamina previous);

    ReadonlyStamina consume(LocalPlayer player, ReadonlyStamina current, int amount);

    ReadonlyStamina recover(LocalPlayer player, ReadonlyStamina current, int amount);

    ReadonlyStamina onTick(LocalPlayer player, ReadonlyStamina current);

    boolean shouldShowHUD(LocalPlayer player);

    void processOnServer(Player player, int amount);

    boolean isExternalStamina();
}
