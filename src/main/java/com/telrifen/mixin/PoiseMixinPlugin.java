/*
 * Decides, for each mixin in the config, whether it is applied at all. Mixins that depend on the
 * Invincible or ParCool mods are applied only when that mod id is in the loading mod list. Every
 * mixin, except the Invincible one, also needs its target class to be readable as bytecode. The
 * remaining plugin callbacks do nothing.
 */
package com.telrifen.mixin;

import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.LoadingModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/**
 * Skips mixins whose target class no longer exists or whose required mod is not installed.
 * The feature turns off, but the game still starts.
 */
public class PoiseMixinPlugin implements IMixinConfigPlugin {

    /**
     * No setup is needed when the config loads.
     */
    @Override public void onLoad(String mixinPackage) {}
    /**
     * Null leaves the refmap to the mixin config itself.
     */
    @Override public String getRefMapperConfig() { return null; }

    /**
     * Mixins are matched by class-name suffix, so the package they sit in does not matter.
     */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Only with Invincible installed.
        if (mixinClassName.endsWith(".ComboBasicAttackMixin")) {
            // Only the mod's presence is checked here, not whether the target class exists.
            return LoadingModList.get().getModFileById("invincible") != null;
        }
        // Needs ParCool and its StaminaType class.
        if (mixinClassName.endsWith(".StaminaTypeMixin") || mixinClassName.endsWith(".ExhaustionPenaltyMixin")) {
            // These two mixins check a fixed ParCool class rather than their own target class.
            var parcool = LoadingModList.get().getModFileById("parcool");
            // Both the mod and that class must be present; a missing mod short-circuits before any
            // class lookup.
            return parcool != null
                    && targetClassExists("com.alrex.parcool.common.stamina.StaminaType", mixinClassName);
        }
        // Needs ParCool and the target class.
        if (mixinClassName.endsWith(".ParCool4ProviderMixin")) {
            // This one checks its own target class, and only when ParCool is installed.
            return LoadingModList.get().getModFileById("parcool") != null
                    && targetClassExists(targetClassName, mixinClassName);
        }
        // Any other mixin is skipped only when its target class cannot be found.
        return targetClassExists(targetClassName, mixinClassName);
    }

    private static final Logger LOGGER = LogManager.getLogger("epicfight_poise");

    /**
     * Asks the bytecode provider for the class node without applying anything, so lookups stay
     * inside the mixin service.
     */
    private static boolean targetClassExists(String targetClassName, String mixinClassName) {
        try {
            MixinService.getService().getBytecodeProvider().getClassNode(targetClassName);
            // Reaching here means the class node was read.
            return true;
        } catch (ClassNotFoundException e) {
            // Only a ClassNotFoundException is logged and turns the mixin off.
            LOGGER.warn("Skipping {}: target class {} no longer exists (Epic Fight updated?). "
                    + "That feature is disabled; the game will still load.", mixinClassName, targetClassName);
            return false;
        } catch (Throwable t) {
            // Any other error while reading the class leaves the mixin enabled.
            return true;
        }
    }

    /**
     * Target sets are not inspected.
     */
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    /**
     * Null adds no extra mixins beyond those in the config.
     */
    @Override public List<String> getMixins() { return null; }
    /**
     * Nothing is changed before or after a mixin is applied.
     */
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
