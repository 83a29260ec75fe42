// Stand-in for com.alrex.parcool.common.attachment.client.LocalStamina: the local player's legacy stamina.
package com.alrex.parcool.common.attachment.client;

import net.minecraft.client.player.LocalPlayer;

public class LocalStamina {
    /** Whether an exhaustion penalty was newly imposed; the stand-in has no penalty to impose. */
    public boolean imposeExhaustionPenalty(LocalPlayer player) {
        return false;
    }
}
