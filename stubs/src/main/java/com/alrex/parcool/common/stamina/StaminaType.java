// Stand-in for com.alrex.parcool.common.stamina.StaminaType: legacy stamina kinds and their handlers.
package com.alrex.parcool.common.stamina;

import com.alrex.parcool.common.attachment.common.ReadonlyStamina;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;

public enum StaminaType {
    PARCOOL;

    /** ParCool's own handler: it keeps its own points. */
    public IParCoolStaminaHandler newHandler(Player player) {
        return new IParCoolStaminaHandler() {
            @Override
            public ReadonlyStamina initializeStamina(LocalPlayer p, ReadonlyStamina previous) {
                return previous;
            }

            @Override
            public ReadonlyStamina consume(LocalPlayer p, ReadonlyStamina s, int amount) {
                if (s.isExhausted()) return s;
                int value = Math.max(0, s.value() - amount);
                return new ReadonlyStamina(value == 0, value, s.max());
            }

            @Override
            public ReadonlyStamina recover(LocalPlayer p, ReadonlyStamina s, int amount) {
                int value = Math.min(s.max(), s.value() + amount);
                return new ReadonlyStamina(s.isExhausted() && value < s.max(), value, s.max());
            }

            @Override
            public ReadonlyStamina onTick(LocalPlayer p, ReadonlyStamina s) {
                return s;
            }

            @Override
            public boolean shouldShowHUD(LocalPlayer p) {
                return true;
            }

            @Override
            public void processOnServer(Player p, int amount) {
            }

            @Override
            public boolean isExternalStamina() {
                return false;
            }
        };
    }
}
