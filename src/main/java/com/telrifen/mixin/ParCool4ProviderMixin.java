/*
 * Makes ParCool's stamina registry hand out this mod's stamina provider whenever ParCool's modern
 * API is present and the compat config is on. Paraglider ids are left to the registry's own lookup
 * when the epgpc mod is installed. A linkage failure switches the modern path off for later calls
 * instead of crashing.
 */
package com.telrifen.mixin;

import com.telrifen.compat.parcool.ParCool4Stamina;
import com.telrifen.compat.parcool.ParCoolCompat;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.alrex.parcool.common.stamina.StaminaTypeRegistry", remap = false)
public abstract class ParCool4ProviderMixin {

    /**
     * require = 1 makes the mixin fail loudly if getProvider cannot be found, unlike the optional
     * hooks used elsewhere.
     */
    @Inject(method = "getProvider", at = @At("HEAD"), cancellable = true, require = 1)
    private void epicfight_poise$provider(ResourceLocation id, CallbackInfoReturnable<Object> cir) {

        if (!ParCoolCompat.modernApiPresent() || !ParCoolCompat.configEnabled()) {
            return;
        }

        // The id is lowercased with Locale.ROOT, so the match does not depend on the system
        // locale.
        if (ParCoolCompat.epgpcInstalled() && id.toString().toLowerCase(Locale.ROOT).contains("paraglider")) {
            return;
        }
        try {
            cir.setReturnValue(Bridge.provider());
        } catch (LinkageError e) {

            // The original lookup still runs on this call because no return value was set.
            ParCoolCompat.disableModern(e);
        }
    }

    /**
     * The reference to ParCool4Stamina is kept in its own class so that a linkage failure while
     * resolving it surfaces at the call inside the try block.
     */
    private static final class Bridge {
        static Object provider() {
            return ParCool4Stamina.PROVIDER;
        }
    }
}
