package com.telrifen.api;

import com.telrifen.event.ReactionRuntime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.ComboAttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.registry.entries.EpicFightSynchedAnimationVariableKeys;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Public, addon-facing API for choosing which stagger reaction a boss plays, based on
 * the move that hit it.
 *
 * <p>Addons can register classifiers for their own animations with
 * {@link #registerMeleeContext}, or hand a reaction over directly with {@link #stage}.
 */
public final class StaggerReactions {
    private StaggerReactions() {}

    /**
     * A concurrent map lets classifyHit drop a throwing classifier while it is iterating values().
     * Its iteration order is not registration order, so if two classifiers recognise the same
     * move, which one wins is not fixed.
     */
    private static final Map<ResourceLocation, BiFunction<LivingEntity, StaticAnimation, String>> MELEE_CONTEXTS = new ConcurrentHashMap<>();

    /**
     * Registers a classifier under the given id. It receives the attacker and the animation
     * it is playing, and returns a reaction name for the moves it recognises, or
     * {@code null} to decline. A classifier that throws is removed.
     */
    public static void registerMeleeContext(ResourceLocation id,
            java.util.function.BiFunction<LivingEntity, StaticAnimation, String> provider) {
        // Registering again under an existing id replaces the earlier classifier. A null provider
        // is rejected by ConcurrentHashMap with a NullPointerException.
        MELEE_CONTEXTS.put(id, provider);
    }

    /**
     * Stages a reaction for the target.
     *
     * @param target    the target about to be hit
     * @param grade     the reaction name, e.g. "short", "medium", "long"
     * @param sourcePos world-space position of the hit
     */
    public static void stage(LivingEntity target, String grade, Vec3 sourcePos) {
        ReactionRuntime.stage(target, grade, sourcePos);
    }

    /**
     * Runs the registered classifiers against the attacker's animation, then the built-in
     * defaults, then falls back to the held item's weapon category. Returns a reaction
     * name, or {@code null} for none.
     */
    public static String classifyHit(LivingEntity attacker,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> playing, StunType st) {
        if (playing != null) {
            for (java.util.function.BiFunction<LivingEntity, StaticAnimation, String> provider : MELEE_CONTEXTS.values()) {
                try {
                    String grade = provider.apply(attacker, playing.get());
                    if (grade != null) {
                        return grade;
                    }
                } catch (RuntimeException | LinkageError ignored) {
                    // The classifier is removed for all later hits, not just skipped for this one.
                    // The loop then goes on to the next classifier.
                    MELEE_CONTEXTS.values().remove(provider);
                }
            }
        }
        // The built-in defaults run even when playing is null. In that case classify looks up the
        // attacker's current animation itself.
        String builtInGrade = classify(attacker, playing, false);
        if (builtInGrade != null) {
            return builtInGrade;
        }
        // Only SHORT and LONG stuns fall back to the weapon category. Any other stun type gets no
        // reaction unless a classifier or default matched above.
        if (st != StunType.SHORT && st != StunType.LONG) {
            return null;
        }
        if (playing == null || !(playing.get() instanceof AttackAnimation a)) {
            return null;    // no attack animation to take a hand from
        }
        // long stuns are only graded for combo attacks
        if (st == StunType.LONG && !(a instanceof ComboAttackAnimation)) {
            return null;
        }
        LivingEntityPatch<?> ep = EpicFightCapabilities.getEntityPatch(attacker, LivingEntityPatch.class);
        // Without a patch, elapsed time 0 selects the phase at the start of the animation.
        float elapsed = ep == null ? 0.0F : ep.getAnimator().getPlayerFor(null).getElapsedTime();
        AttackAnimation.Phase phase = a.getPhaseByTime(elapsed);
        net.minecraft.world.InteractionHand hand =
                phase == null ? net.minecraft.world.InteractionHand.MAIN_HAND : phase.hand;
        return WeaponStaggerDefaults.forItem(attacker.getItemInHand(hand));
    }

    /**
     * Reaction for an effect hit, taken from the attacker's current animation, or
     * {@code null} for none.
     */
    public static String captureEffect(LivingEntity attacker) {
        return classify(attacker, null, true);
    }

    /**
     * Built-in reactions for er_animations and bks_weapon_arts moves. Without an animation,
     * the one the attacker is currently playing is used.
     */
    public static String classify(LivingEntity attacker, AnimationManager.AnimationAccessor<? extends StaticAnimation> playing, boolean effectMode) {
        LivingEntityPatch<?> ep = EpicFightCapabilities.getEntityPatch(attacker, LivingEntityPatch.class);
        if (ep == null) return null;
        AnimationPlayer player = ep.getAnimator().getPlayerFor(null);

        if (playing == null) {
            if (player == null || player.isEmpty()) return null;
            // This resolves the real animation behind the one being played, so its registry name
            // is what gets matched below.
            playing = player.getRealAnimation().get().getAccessor();
        }
        ResourceLocation key = playing.get().getRegistryName();
        if (key == null || (!key.getNamespace().equals("er_animations")
                && !key.getNamespace().equals("bks_weapon_arts"))) {
            return null;    // only these animation packs have built-in reactions
        }
        String p = key.getPath();

        // ticks the attacker has charged the move for
        int charging = ep.getAnimator().getVariables().get(
                EpicFightSynchedAnimationVariableKeys.CHARGING_TICKS.get(), playing).orElse(0);
        // A charge of 16 or more ticks counts as full. This only affects heavy greatsword and
        // tachi moves below.
        boolean fullCharge = charging >= 16;
        // Checks run in order and the first substring match wins. A broader pattern moved above a
        // narrower one would capture its paths.
        if (p.contains("vacuum_slash"))
            return effectMode ? "long" : "none";
        if (p.contains("impaling_thrust"))
            return "medium";
        if (p.contains("carian_piercer_attack"))
            return p.endsWith("_3") ? "knockdown" : "long";
        if (p.contains("lions_claw"))
            return "slam";
        if (p.contains("stomp") && (p.contains("attack") || p.contains("upper")))
            return "launch";
        if (p.contains("ground_slam") || p.contains("groundshatter"))
            return "knockdown";
        if (p.contains("vortex")) {
            // a recent vortex with more than one ring counts as the big variant
            CompoundTag data = attacker.getPersistentData();
            // Both values are read from the attacker's persistent data. 80 ticks is 4 seconds at
            // 20 ticks per second, so the big variant needs a vortex within that time and at least
            // 2 rings.
            boolean bigVortex = data.contains("epicfight_poise:vortex_at")
                    && attacker.level().getGameTime()
                            - data.getLong("epicfight_poise:vortex_at") < 80
                    && data.getInt("epicfight_poise:vortex_rings") > 1;
            return (effectMode || bigVortex) ? "long" : "medium";
        }
        if (p.contains("elemental_slash") || p.contains("sword_dance")
                || p.contains("colossus_slayer")) return "long";
        if (p.contains("elemental_strike") || p.contains("elemental_spew")
                || p.contains("flaming_strike"))       return "medium";
        if (p.contains("spinning_slash")) {
            // graded by the size of the main-hand weapon
            String category = EpicFightCapabilities.getItemStackCapability(attacker.getMainHandItem())
                    .getWeaponCategory().toString().toLowerCase(java.util.Locale.ROOT);
            boolean greatweapon = category.contains("great") || category.contains("tachi")
                    || category.contains("colossal");
            // For great weapons, variants not ending in "2" are always long. The "2" variant
            // becomes long only once 0.65 of elapsed time has passed.
            return greatweapon && (!p.endsWith("2") || player.getElapsedTime() >= 0.65F)
                    ? "long" : "medium";
        }
        if (p.contains("stance_attack") || p.contains("stance_magic"))
            return (effectMode || p.contains("attack2") || p.contains("attack_2"))
                    ? "long" : "medium";
        if (p.contains("crucible")) {
            return p.contains("rush") && player.getElapsedTime() < 1.4F
                    ? "medium" : "long";
        }
        if (p.contains("moonknight")) {
            return effectMode || p.contains("knights_demise") || p.contains("afterbasic_spin")
                    ? "long" : "medium";
        }
        if (effectMode) return null;    // effect hits get no reaction from the moves below
        if (p.contains("colossal")) return "long";
        boolean heavy = p.contains("heavy") || p.contains("thrust_attack");
        boolean air = p.contains("jump") || p.contains("air_");
        if (p.contains("katana") || p.contains("biped/sword/")) {
            if (heavy) return "medium";
            if (p.contains("powerstance") && p.contains("katana")) {
                if (air || p.contains("sneak"))
                    return "medium";
                if (playing.get() instanceof AttackAnimation pa) {
                    // still in the first phase of a multi-phase attack
                    if (pa.phases.length > 1 && pa.getPhaseByTime(player.getElapsedTime()) == pa.phases[0])
                        return "minimum";
                }
            }
            return "short";
        }
        if (p.contains("greatsword") || p.contains("tachi")) {
            // A heavy greatsword or tachi move is long when fully charged, when it is a second or
            // dash variant, or when airborne.
            if (heavy && (fullCharge || p.contains("second") || p.contains("dash") || air))
                return "long";
            if (air && p.contains("powerstance")) return "long";
            return "medium";
        }
        return null;
    }
}
