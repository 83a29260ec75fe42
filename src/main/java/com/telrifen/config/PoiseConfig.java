package com.telrifen.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds this mod's single config spec. Every field is assigned once in the static block, in the
 * order its key appears in the file.
 */
public class PoiseConfig {

    private static final Logger LOGGER = LogManager.getLogger("epicfight_poise");

    // ── Config migration ──────────────────────────────────────────────────────
    //
    // Forge writes a config file's defaults ONCE and never rewrites them afterwards, so a
    // rebalanced default in a later version would never reach an existing file.
    //
    // So every managed value is registered in MANAGED, and the file carries its own
    // version (config_version). applyUpdatePolicy restores the defaults of exactly the
    // registered entries according to UPDATE_MODE and stamps the current version.
    //
    // Bump CURRENT_CONFIG_VERSION whenever a default changes; nothing else signals it.
    public static final int CURRENT_CONFIG_VERSION = 5;

    public static final ModConfigSpec SPEC;

    /** Whether the file is reset to this version's defaults on launch. */
    public enum UpdateMode { ALWAYS, ON_UPDATE, NEVER }

    public static final ModConfigSpec.EnumValue<UpdateMode> UPDATE_MODE;
    /** Written by the mod, not by the user. Drives {@link UpdateMode#ON_UPDATE}. */
    public static final ModConfigSpec.IntValue CONFIG_VERSION;
    /**
     * Private and not tracked. Only migrateStaminaDefaults reads and writes it, and the restore
     * pass never resets it.
     */
    private static final ModConfigSpec.IntValue STAMINA_DEFAULTS_REVISION;

    // ── Natural base poise ────────────────────────────────────────────────────
    // Added on top of the per-armor-point bonus (POISE_PER_ARMOR_POINT below).
    // "Unlisted" = 70, so only list mobs that should be MEANINGFULLY different.
    public static final ModConfigSpec.ConfigValue<List<? extends String>> NATURAL_POISE_ENTRIES;

    /**
     * Poise a mob gains for each point of armor worn, on top of its natural poise.
     *
     * <p>Players are unaffected: their poise comes from the armor items' own modifiers, so worn
     * armor is never counted twice.
     */
    public static final double DEFAULT_POISE_PER_ARMOR_POINT = 8.0;
    public static final ModConfigSpec.DoubleValue POISE_PER_ARMOR_POINT;

    /**
     * Stance an enemy gains for each point of armor worn, on top of {@link #BASE_STANCE}.
     * Only enemies have a stance pool, so this never affects players.
     */
    // A zombie in full iron (armor 15) → BASE_STANCE + 15 × this = 28 + 45 = 73.
    public static final double DEFAULT_STANCE_PER_ARMOR_POINT = 3.0;
    public static final ModConfigSpec.DoubleValue STANCE_PER_ARMOR_POINT;

    // ── Stamina: weight-class penalties (subtractive) ─────────────────────────
    // The class comes from the weapon's Epic Fight weapon category; the vanilla attack speed is
    // only a fallback for weapons whose CATEGORY doesn't map to one of the five classes. Heavier
    // classes reduce maximum stamina; medium and smaller classes have no penalty. Re-equip to apply.
    private static final List<ModConfigSpec.ConfigValue<?>> MANAGED = new ArrayList<>();

    public static final ModConfigSpec.DoubleValue STAMINA_FAST;
    public static final ModConfigSpec.DoubleValue STAMINA_SHORTSWORD;
    public static final ModConfigSpec.DoubleValue STAMINA_MEDIUM_FAST;
    public static final ModConfigSpec.DoubleValue STAMINA_MEDIUM;
    public static final ModConfigSpec.DoubleValue STAMINA_MEDIUM_SLOW;
    public static final ModConfigSpec.DoubleValue STAMINA_SLOW;

    // ── Stamina: shields (subtractive, per guard class) ───────────────────────
    // The class comes from the epicfight_poise:shields/* item tags; a shield in no tag is medium.
    // Held in EITHER hand. Re-equip to apply, exactly like the weapon penalties above.
    public static final ModConfigSpec.DoubleValue STAMINA_SHIELD_LIGHT;
    public static final ModConfigSpec.DoubleValue STAMINA_SHIELD_MEDIUM;
    public static final ModConfigSpec.DoubleValue STAMINA_SHIELD_GREAT;
    public static final ModConfigSpec.DoubleValue STAMINA_SHIELD_COLOSSAL;

    // ── Shields: passive poise, per guard class ───────────────────────────────
    // Granted while held, in EITHER hand.
    public static final ModConfigSpec.DoubleValue POISE_SHIELD_LIGHT;
    public static final ModConfigSpec.DoubleValue POISE_SHIELD_MEDIUM;
    public static final ModConfigSpec.DoubleValue POISE_SHIELD_GREAT;
    public static final ModConfigSpec.DoubleValue POISE_SHIELD_COLOSSAL;

    /** Armour points granted by COLOSSAL shields only; every other class gives zero. */
    public static final ModConfigSpec.DoubleValue ARMOR_SHIELD_COLOSSAL;

    public static final double DEFAULT_MIN_MAX_STAMINA = 4.0;
    /**
     * The floor the max-stamina pool never drops below, however the weapon, armour, shield and
     * other mods' penalties stack. Players only (mobs have no stamina).
     */
    public static final ModConfigSpec.DoubleValue MIN_MAX_STAMINA;

    // ── Guard ─────────────────────────────────────────────────────────────────
    // The guard numbers live in the GuardClass declarations; this section only holds the
    // diagnostics switch and the walking speed while guarding.
    public static final ModConfigSpec.BooleanValue GUARD_DEBUG_LOG;
    /**
     * Bounded to 0.05–1.0, so guarding can slow walking but can neither stop it nor speed it up.
     */
    public static final ModConfigSpec.DoubleValue GUARD_MOVE_SPEED;

    // ── Epic Fight Nightfall: per-swing stamina for EFN weapons ───────────────
    // EFN weapons bypass EF's stamina system entirely, so the mod charges this
    // flat cost per swing instead. If you can't afford it, the swing is cancelled.
    public static final ModConfigSpec.DoubleValue EFN_ATTACK_COST;

    // ── Stamina regen ─────────────────────────────────────────────────────────
    // Regen PACE: a flat stamina-per-tick (not Epic Fight's fill-dependent curve).
    // Regen only STARTS after a recovery delay:
    //   • ATTACK     → (attack_swing_factor / weaponAttackSpeed) + attack_flat_delay seconds,
    //                  measured from the swing's START, so slower weapons wait longer.
    //   • DODGE/ROLL → a flat dodge_delay.
    public static final ModConfigSpec.DoubleValue REGEN_ATTACK_SWING_FACTOR;
    public static final ModConfigSpec.DoubleValue REGEN_ATTACK_FLAT_DELAY;
    public static final ModConfigSpec.DoubleValue REGEN_DODGE_DELAY;
    public static final ModConfigSpec.DoubleValue REGEN_GUARD_HIT_DELAY;
    public static final ModConfigSpec.DoubleValue REGEN_GUARD_HOLD_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue REGEN_FLAT_PER_TICK;

    // ── Poise-break knockback tuning ──────────────────────────────────────────
    // Knockback is RECOMPUTED from a normalized impact (player base 0.5 +
    // weapon modifiers), so mobs push exactly like players do, and the same
    // weapon hits with the same force on anyone who holds it.
    /** Final multiplier on the computed knockback. 1.0 = formula as-is. */
    public static final ModConfigSpec.DoubleValue KNOCKBACK_SCALE;
    /**
     * Minimum impact fed into poise-break knockback, so a weapon-less attacker (impact 0.5)
     * still shoves the target.
     */
    public static final ModConfigSpec.DoubleValue KNOCKBACK_MIN_IMPACT;

    // ── Stun: SHORT-stagger duration override ─────────────────────────────────
    // Epic Fight derives a staggered entity's stun from the attack's impact and the
    // target's knockback resistance. This overrides it to a fixed total time, the
    // same for every hit and every entity:
    // ≈ blend-in + stagger clip + return-to-idle.
    public static final ModConfigSpec.DoubleValue STUN_TOTAL_SECONDS;

    // ── Stun types exempt from poise suppression (enemies only) ───────────────
    // SHORT and LONG staggers are routine flinches that poise is meant to gate. KNOCKDOWN
    // (launching skills) and NEUTRALIZE (guard crushes) are built around their stun landing,
    // so by default they play even while an enemy's poise holds. A player's own poise still
    // gates every stun type.
    /** Stun-type names that punch through an enemy's held poise pool. */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> POISE_BYPASS_STUN_TYPES;

    // ── Universal poise/stance fallback ───────────────────────────────────────
    // Attacks outside Epic Fight's stun pipeline get delayed poise/stance handling. Epic Fight
    // attackers keep the weapon-derived amount; non-Epic-Fight attackers need a matching server
    // datapack profile in epicfight_poise/poise_damage, and unconfigured generic hits deal no
    // automatic poise damage.
    /** Master switch for the delayed fallback. Epic Fight's normal stun event is unaffected. */
    public static final boolean DEFAULT_UNIVERSAL_POISE = true;
    /**
     * The DEFAULT_ constants are the same numbers passed to the define calls, so they can serve as
     * getOr's fallback without drifting from the spec.
     */
    public static final ModConfigSpec.BooleanValue UNIVERSAL_POISE;

    /**
     * Scales weapon-derived poise and stance damage in the delayed fallback only. Datapack
     * values for non-Epic-Fight attackers are absolute and take precedence.
     */
    public static final double DEFAULT_UNIVERSAL_POISE_MULTIPLIER = 1.0;
    public static final ModConfigSpec.DoubleValue UNIVERSAL_POISE_MULTIPLIER;

    // ── Dodge invulnerability ────────────────────────────────────────────────
    // EF gives a dodge no invulnerability window of its own: it marks the whole animation
    // un-hittable, from the blend-in to past the clip's end (about 0.78s for a roll).
    //
    // This caps the invulnerable part of ANY dodge, counted from the input. It never EXTENDS a
    // window: a dodge whose animation is already shorter keeps its own shorter one. The
    // invulnerability execution animations give their performer is not a dodge and is untouched.
    //
    // Raising the value above the longest dodge clip (2.0 s is plenty) restores Epic Fight's
    // behaviour.
    public static final double DEFAULT_DODGE_IFRAME_SECONDS = 0.55;
    public static final ModConfigSpec.DoubleValue DODGE_IFRAME_SECONDS;

    // ── Client-side visual tweaks ─────────────────────────────────────────────
    // When true, only the local player's own weapon trails are hidden in first person;
    // other players' trails stay visible.
    public static final ModConfigSpec.BooleanValue HIDE_OWN_TRAIL_FIRST_PERSON;

    // ── Stance pool ───────────────────────────────────────────────────────────
    // A SEPARATE resource from poise, ENEMIES ONLY. Per-hit damage comes from
    // WeaponTier.stanceDamage. BASE_STANCE is the enemy base max stance before the
    // per-armor-point bonus; a non-zero epicfight_poise:max_stance from a datapack
    // overrides it for that entity type alone.
    public static final double DEFAULT_BASE_STANCE = 28.0;
    public static final ModConfigSpec.DoubleValue BASE_STANCE;

    /** Draw a stance bar above stance-pool entities. Off by default — read by the SERVER side too
     *  (the server only sends the meter when its own copy is on). */
    public static final ModConfigSpec.BooleanValue SHOW_STANCE_BAR;

    /**
     * Seconds an enemy resists further stance damage after a break, counted from the END of the
     * break. The reduction is {@link #BREAK_RESIST_MULTIPLIER}. 0 disables it.
     */
    public static final double DEFAULT_BREAK_RESIST_SECONDS = 3.0;
    public static final ModConfigSpec.DoubleValue BREAK_RESIST_SECONDS;

    /** Stance damage multiplier during the resist windows. 0.0 = immune, 1.0 = no reduction. */
    public static final double DEFAULT_BREAK_RESIST_MULTIPLIER = 0.5;
    public static final ModConfigSpec.DoubleValue BREAK_RESIST_MULTIPLIER;

    /**
     * Seconds the attacker is invulnerable after starting a front stab. Damage that ignores
     * invulnerability outright still goes through. 0 disables it.
     */
    public static final double DEFAULT_FRONT_STAB_INVULN_SECONDS = 3.0;
    public static final ModConfigSpec.DoubleValue FRONT_STAB_INVULN_SECONDS;

    /**
     * Seconds a front-stabbed enemy resists further stance damage once the finisher ends, using
     * {@link #BREAK_RESIST_MULTIPLIER}. Whichever resist window has longer left applies.
     */
    public static final double DEFAULT_FRONT_STAB_RESIST_SECONDS = 3.0;
    public static final ModConfigSpec.DoubleValue FRONT_STAB_RESIST_SECONDS;

    /** Fraction of its max stance a front-stabbed enemy is left with once the finisher ends, 0–1. */
    public static final double DEFAULT_FRONT_STAB_REFILL_FRACTION = 0.5;
    public static final ModConfigSpec.DoubleValue FRONT_STAB_REFILL_FRACTION;

    /**
     * Extra seconds an enemy that was NOT front-stabbed stays immune to poise damage after its
     * front-stab window closes, covering the tail of the re-played break pose.
     */
    public static final double DEFAULT_STANCE_BREAK_LOCK_GRACE_SECONDS = 0.3;
    public static final ModConfigSpec.DoubleValue STANCE_BREAK_LOCK_GRACE_SECONDS;

    // ── Compat: Combat Evolution ──────────────────────────────────────────────
    // When on, a stance break puts the enemy into Combat Evolution's guard-broken state, and
    // its executions replace this mod's front stab. The stance meter still decides WHEN.
    public static final ModConfigSpec.BooleanValue CE_HANDOFF;

    // ── Compat: Epic Fight x Paraglider Compat ────────────────────────────────
    // Restores Epic Fight's stamina bar when that mod hides it without its redirect being live.
    public static final ModConfigSpec.BooleanValue RESTORE_STAMINA_BAR;

    // ── Compat: ParCool stamina drain ─────────────────────────────────────────
    // When this is on, parkour actions (vault, roll, wall run, cat leap...) charge EPIC FIGHT's
    // stamina instead of ParCool's own pool.
    public static final ModConfigSpec.BooleanValue PARCOOL_EF_STAMINA;

    /**
     * ParCool stamina points per ONE point of Epic Fight stamina — a divisor, so it works the
     * OPPOSITE way round to a cost: HALVE it to double what every parkour action spends, double it
     * to halve them.
     */
    public static final double DEFAULT_PARCOOL_POINTS_PER_STAMINA = 40.0;
    public static final ModConfigSpec.DoubleValue PARCOOL_POINTS_PER_STAMINA;

    /**
     * Rebases a Combat Evolution execution hit onto the executor's own attack damage: each hit
     * deals {@code ATTACK_DAMAGE × this} instead of its authored damage. An execution lands two
     * hits. 0 leaves the damage untouched.
     */
    public static final double DEFAULT_CE_EXECUTION_DAMAGE = 2.0;
    public static final ModConfigSpec.DoubleValue CE_EXECUTION_DAMAGE;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment(
                "How this file behaves when the mod is updated.",
                "Forge only ever writes defaults ONCE. Without this, a rebalance shipped in a later version",
                "(mob base stance 32 -> 28, for example) would never reach anyone who had already run the mod.",
                "",
                "  ALWAYS     restore every setting below to the mod's defaults on every launch.",
                "             Your edits are discarded. Use this if you just want the intended balance.",
                "  ON_UPDATE  restore only when the mod ships new defaults (config_version changes).",
                "             Your edits survive until then. RECOMMENDED if you tune anything.",
                "  NEVER      never touch this file. You keep your values and receive no rebalances.",
                "",
                "config_version is written by the mod. Don't edit it — lowering it just forces one extra reset.")
                .push("config");
        // Neither this nor config_version goes through track, so ALWAYS never resets the mode
        // itself or the version stamp.
        UPDATE_MODE = b.comment("ALWAYS / ON_UPDATE / NEVER")
                .defineEnum("update_mode", UpdateMode.ON_UPDATE);
        // A fresh file reads 0, which differs from CURRENT_CONFIG_VERSION. Under ON_UPDATE the
        // first launch therefore runs the restore pass, where nothing differs yet, and stamps the
        // version.
        CONFIG_VERSION = b.comment("Managed by the mod. Which set of defaults this file was last written from.")
                .defineInRange("config_version", 0, 0, Integer.MAX_VALUE);
        // Starts at 0 so the stamina migration runs on the first pass over a file.
        STAMINA_DEFAULTS_REVISION = b.comment(
                        "Scoped stamina migration; preserves non-default custom values.")
                .defineInRange("stamina_defaults_revision", 0, 0, Integer.MAX_VALUE);
        b.pop();

        b.push("natural_poise");
        // The validator only checks for an '='. The mob id and the number after it are not checked
        // here, so an entry like "x=abc" passes.
        NATURAL_POISE_ENTRIES = track(b.comment(
                        "Natural base poise for specific mobs (added on top of the per-armor-point bonus below).",
                        "Mobs not listed here default to 70 natural poise.",
                        "Format: \"modid:mob_name=value\"",
                        "Example: \"minecraft:iron_golem=200\"")
                .defineListAllowEmpty(List.of("entries"),
                        () -> Arrays.asList(
                                "minecraft:iron_golem=200",
                                "minecraft:ravager=180",
                                "minecraft:hoglin=100",
                                "minecraft:zoglin=100",
                                "minecraft:wither=400",
                                "minecraft:ender_dragon=500",
                                "minecraft:piglin_brute=60",
                                "minecraft:warden=400",
                                "minecraft:elder_guardian=150"),
                        o -> o instanceof String s && s.contains("=")));

        // Worked number: at the default 8, a zombie in full iron has 70 + 15 × 8 = 190 poise,
        // against 70 bare.
        POISE_PER_ARMOR_POINT = track(b.comment(
                        "Poise a MOB gains per point of armor, on top of its natural poise above.",
                        "A zombie in full iron (armor 15) gets 15 × this; at the default that is 120 poise on",
                        "top of its natural 70, so armored mobs are meaningfully harder to stagger than bare ones.",
                        "Players are not affected — their poise comes from the armor items' own modifiers, which",
                        "are deliberately excluded here so worn armor is never counted twice.",
                        "Set to 0 to make a mob's armor irrelevant to poise.")
                .defineInRange("poise_per_armor_point", DEFAULT_POISE_PER_ARMOR_POINT, 0.0, 1000.0));
        b.pop();

        // ── Stamina: weight-class penalties ──────────────────────────────────────
        b.comment("Max-stamina bonus granted by the held weapon, by weight class.",
                        "The class comes from the weapon's Epic Fight weapon category; its vanilla attack speed is",
                        "only a fallback for weapons whose category doesn't map to one of the five classes.",
                        "Medium and smaller weapons have no penalty; heavier classes reduce maximum stamina. Re-equip the weapon for changes to apply.")
                .push("weapon_stamina");
        // These values range from -1024 to 1024, so a positive one raises maximum stamina.
        // min_max_stamina only floors the combined result.
        STAMINA_FAST = track(b.comment("Daggers (attack speed > 2.0)")
                .defineInRange("fast", 0.0, -1024.0, 1024.0));
        STAMINA_SHORTSWORD = track(b.comment("Shortswords (1.6 - 2.0)")
                .defineInRange("shortsword", 0.0, -1024.0, 1024.0));
        STAMINA_MEDIUM_FAST = track(b.comment("Swords, tachi and longswords (1.35 - 1.6)")
                .defineInRange("medium_fast", 0.0, -1024.0, 1024.0));
        STAMINA_MEDIUM = track(b.comment("Axes (1.1 - 1.35)")
                .defineInRange("medium", -1.5, -1024.0, 1024.0));
        STAMINA_MEDIUM_SLOW = track(b.comment("Greatswords (0.9 - 1.1)")
                .defineInRange("medium_slow", -3.0, -1024.0, 1024.0));
        STAMINA_SLOW = track(b.comment("Colossal weapons (<= 0.9) - and every colossal greatsword of BK's Armaments, whatever its speed")
                .defineInRange("slow", -4.5, -1024.0, 1024.0));
        b.pop();

        // ── Stamina: shields ─────────────────────────────────────────────────────
        b.comment("What a held SHIELD does to you, by guard class. The class comes from the",
                        "epicfight_poise:shields/<light|medium|great|colossal> item tags; a shield in no tag is",
                        "medium, which is where the vanilla shield belongs. Applies in either hand; re-equip to apply.",
                        "Stamina is a penalty that grows with the shield, poise a passive bonus that grows faster,",
                        "and only a colossal shield is big enough to count as armour.")
                .push("shield");
        STAMINA_SHIELD_LIGHT = track(b.comment("Max-stamina change, light shields")
                .defineInRange("stamina_light", -2.0, -1024.0, 1024.0));
        STAMINA_SHIELD_MEDIUM = track(b.comment("Max-stamina change, medium shields")
                .defineInRange("stamina_medium", -4.0, -1024.0, 1024.0));
        STAMINA_SHIELD_GREAT = track(b.comment("Max-stamina change, great shields")
                .defineInRange("stamina_great", -6.0, -1024.0, 1024.0));
        STAMINA_SHIELD_COLOSSAL = track(b.comment("Max-stamina change, colossal shields")
                .defineInRange("stamina_colossal", -8.0, -1024.0, 1024.0));
        POISE_SHIELD_LIGHT = track(b.comment("Passive poise while held, light shields")
                .defineInRange("poise_light", 10.0, -1024.0, 1024.0));
        POISE_SHIELD_MEDIUM = track(b.comment("Passive poise while held, medium shields")
                .defineInRange("poise_medium", 30.0, -1024.0, 1024.0));
        POISE_SHIELD_GREAT = track(b.comment("Passive poise while held, great shields")
                .defineInRange("poise_great", 60.0, -1024.0, 1024.0));
        POISE_SHIELD_COLOSSAL = track(b.comment("Passive poise while held, colossal shields")
                .defineInRange("poise_colossal", 100.0, -1024.0, 1024.0));
        // The only shield value with a lower bound of 0, so it can add armour but never take it
        // away. The other shield values accept negatives.
        ARMOR_SHIELD_COLOSSAL = track(b.comment("Armour points while held, colossal shields (the other classes give none)")
                .defineInRange("armor_colossal", 4.0, 0.0, 1024.0));
        MIN_MAX_STAMINA = track(b.comment(
                        "The max-stamina pool never drops below this, whatever the weapon, armour, shield and any",
                        "other mod's penalties add up to. Players only (mobs have no stamina).")
                .defineInRange("min_max_stamina", DEFAULT_MIN_MAX_STAMINA, 0.0, 1024.0));
        b.pop();

        // ── Guard diagnostics ─────────────────────────────────────────────────────
        b.comment("The guard system (GuardClass): what a block or parry costs, negates, locks out and punishes.",
                        "The numbers themselves live in the guard classes; this only switches diagnostics.")
                .push("guard");
        GUARD_DEBUG_LOG = track(b.comment("Log every block and parry to the game log: class, effectiveness, boost, stamina cost,",
                        "chip damage, lockout, and what the punish did to the attacker. Off unless you are testing.")
                .define("debug_log", false));
        GUARD_MOVE_SPEED = track(b.comment("Walking speed while the guard is held, as a fraction of normal walking speed.",
                        "Epic Fight itself halves it (0.5); sprinting is cancelled either way.")
                .defineInRange("move_speed", 0.7, 0.05, 1.0));
        b.pop();

        // ── Epic Fight Nightfall: per-swing stamina for EFN weapons ──────────────
        b.comment("Epic Fight Nightfall (EFN) weapons bypass EF's stamina system, so the mod charges this",
                        "flat stamina per swing. If you don't have this much stamina, the EFN swing is cancelled.")
                .push("efn");
        EFN_ATTACK_COST = track(b.comment("Stamina per EFN weapon swing")
                .defineInRange("attack_cost", 1.5, 0.0, 1024.0));
        b.pop();

        // ── Stamina regen ─────────────────────────────────────────────────────────
        b.comment("How fast stamina comes back, and when it starts.",
                        "RATE is a flat amount per tick (flat_per_tick) — it does NOT depend on how full the bar is.",
                        "WHEN it starts depends on the weapon: after an ATTACK, regen begins",
                        "(attack_swing_factor / weaponAttackSpeed) + attack_flat_delay seconds from the swing's start,",
                        "so slower weapons wait longer.",
                        "  e.g. sword speed 1.6: 1.85/1.6 = ~1.16s;  greatsword 1.0: 1.85/1.0 = ~1.85s.")
                .push("stamina_regen");
        // With a factor of 0 the attack delay is just attack_flat_delay. Example: an axe at speed
        // 1.2 waits 1.85 / 1.2 ≈ 1.54 s.
        REGEN_ATTACK_SWING_FACTOR = track(b.comment("Multiplier on the weapon's swing time (1/attackSpeed)")
                .defineInRange("attack_swing_factor", 1.85, 0.0, 100.0));
        REGEN_ATTACK_FLAT_DELAY = track(b.comment("Extra flat seconds added after that (0 = none)")
                .defineInRange("attack_flat_delay", 0.0, 0.0, 100.0));
        REGEN_DODGE_DELAY = track(b.comment("Seconds before regen after a dodge / roll / step")
                .defineInRange("dodge_delay", 0.75, 0.0, 100.0));
        REGEN_GUARD_HIT_DELAY = track(b.comment(
                        "Seconds before regen after a hit lands on your guard (block, parry or guard break),",
                        "and after a raised vanilla shield takes one. Elden Ring pauses recovery for about a second.")
                .defineInRange("guard_hit_delay", 1.0, 0.0, 100.0));
        // Worked number: 0.3 × 0.33 ≈ 0.1 stamina per tick, or about 2 per second. A 15-stamina
        // bar then takes about 7.6 s to refill behind a raised guard, instead of 2.5 s.
        REGEN_GUARD_HOLD_MULTIPLIER = track(b.comment(
                        "Regen rate while the guard is held up (Epic Fight guard or a raised vanilla shield), as a",
                        "fraction of flat_per_tick. Elden Ring recovers much slower behind a raised shield - drop",
                        "the guard between hits to recover. 1.0 = no penalty.")
                .defineInRange("guard_hold_multiplier", 0.33, 0.0, 1.0));
        REGEN_FLAT_PER_TICK = track(b.comment(
                        "Stamina restored per tick once regen is running, as a FLAT amount.",
                        "Epic Fight's own regen accelerates as the bar fills (1x when empty up to 5x when full);",
                        "this replaces that curve with a constant rate, so recovery no longer depends on how much",
                        "stamina you currently have. Still multiplied by the Stamina Regen attribute (default 1.0).",
                        "0.3 per tick = 6.0 stamina per second = a full 15-stamina bar in 2.5s.")
                .defineInRange("flat_per_tick", 0.3, 0.0, 100.0));
        b.pop();

        // ── Knockback tuning ──────────────────────────────────────────────────────
        b.comment("Poise-break knockback is RECOMPUTED from a normalized impact (player base 0.5 + the",
                        "weapon's modifiers), so identical weapons give identical knockback on ANY attacker —",
                        "mobs push exactly like players (EF's own value varies per attack animation and per mob):",
                        "  min(0.25 + 0.1*impact, 2) * 80 / (effWeight + 300),  effWeight = 40 + 0.7*(weight-40),",
                        "with an impact taper (unchanged at 1.6, -15% at 4.5, linear, capped -50%) and knockback",
                        "resistance at 50% effectiveness (resistance >= 1.0 stays fully immune).",
                        "strength_multiplier scales the final result. Other EF knockback sources (guard/parry)",
                        "get the same weight curve applied to their native strength.")
                .push("knockback");
        KNOCKBACK_SCALE = track(b.comment("Final multiplier on the reshaped knockback (1.0 = formula as-is).")
                .defineInRange("strength_multiplier", 1.0, 0.0, 10.0));
        // Worked number: impact 0.5 gives 0.25 + 0.1 × 0.5 = 0.30 in the formula's first term.
        // Raised to the floor of 2.5, it gives 0.50, before weight, taper and resistance apply.
        KNOCKBACK_MIN_IMPACT = track(b.comment(
                        "Poise-break knockback counts every attack as at least this much impact.",
                        "Without it, attackers with no EF weapon modifiers (zombies, bare fists) would",
                        "compute as impact 0.5 and barely shove the target.")
                .defineInRange("min_attacker_impact", 2.5, 0.0, 20.0));
        b.pop();

        // ── Stun: fixed SHORT-stagger length ──────────────────────────────────────
        b.comment("Stagger (SHORT stun) duration. Epic Fight normally derives it from the attack's impact",
                        "and the target's knockback resistance; the mod overrides it to a FIXED total instead:",
                        "  total = blend-in + the 0.4s stagger clip + ~0.05s return-to-idle.")
                .push("stun");
        // The default of 0.55 s, less the 0.4 s clip and the 0.05 s return, leaves about 0.1 s for
        // the blend-in.
        STUN_TOTAL_SECONDS = track(b.comment("Total stagger length in seconds — same for every hit and every entity.")
                .defineInRange("total_seconds", 0.55, 0.0, 10.0));
        // Matched case-insensitively through Locale.ROOT, so "KNOCKDOWN" is accepted, and a
        // locale-specific case mapping cannot turn a valid name into an invalid one.
        POISE_BYPASS_STUN_TYPES = track(b.comment(
                        "Stun types that punch THROUGH a held poise pool instead of being suppressed by it.",
                        "Poise's job is to gate the routine hit flinch (short/long staggers), but skills that",
                        "launch a target into the air (knockdown) or crush its guard (neutralize) are built",
                        "AROUND their stun landing — with poise swallowing those, such a skill silently did",
                        "nothing against any enemy whose poise was still standing.",
                        "Types listed here play Epic Fight's own stun even while the target's poise holds",
                        "(only the launch/crush itself: EF converts hold to a short flinch internally, and",
                        "true grab skills apply their stun directly, never through this gate at all).",
                        "The hit still deals its poise damage.",
                        "ENEMIES ONLY — a player's own poise still gates every stun type as normal, so",
                        "mob attacks tagged knockdown/neutralize cannot walk through your poise.",
                        "Valid entries: knockdown, neutralize, hold, long, short. Set to [] to disable the",
                        "bypass entirely — but note a list whose entries are ALL invalid is reset to the",
                        "default, not treated as empty.",
                        "Never applies while an enemy's stance-break window is open: nothing may knock a",
                        "breakable enemy out of the front-stab pose.")
                .defineListAllowEmpty(List.of("poise_bypass_stun_types"),
                        () -> Arrays.asList("knockdown", "neutralize"),
                        o -> o instanceof String s && Set.of(
                                "short", "long", "hold", "knockdown", "neutralize")
                                .contains(s.toLowerCase(Locale.ROOT))));
        b.pop();

        // ── Dodge invulnerability ─────────────────────────────────────────────
        b.comment("How long a dodge makes you untouchable.",
                        "Epic Fight gives a dodge NO invulnerability window of its own: it marks the whole",
                        "animation as un-hittable, and that runs from the blend-in (before the roll is even",
                        "visible) to one tick past the clip's end — about 0.78s for a roll, with no vulnerable",
                        "recovery at all. This caps it instead.")
                .push("dodge");
        // At the default 0.55 s, a roll of about 0.78 s loses its last 0.23 s of invulnerability,
        // while a step of about 0.45 s keeps its whole window.
        DODGE_IFRAME_SECONDS = track(b.comment(
                        "Seconds of invulnerability a dodge grants, counted from the INPUT — the window",
                        "opens the instant you press dodge, and covers the blend-in, the roll and its tail.",
                        "This is a CAP, never an extension: a dodge whose animation ends sooner (a step, at",
                        "~0.45s) keeps its own shorter window and is unaffected.",
                        "Applies to every dodge, whichever mod supplies it — Epic Fight's roll and step,",
                        "Nightfall's, Resurrection's, and any other. It does NOT touch the invulnerability",
                        "that execution animations give their performer; that is not a dodge and capping it",
                        "would leave you open mid-execution.",
                        "Raise it above the longest dodge clip (2.0 is plenty) to restore Epic Fight's",
                        "untouched behaviour.")
                .defineInRange("iframe_seconds", DEFAULT_DODGE_IFRAME_SECONDS, 0.0, 10.0));
        b.pop();

        // ── Client-side visual tweaks ─────────────────────────────────────────────
        b.comment("Client-side visual tweaks.").push("client");
        HIDE_OWN_TRAIL_FIRST_PERSON = track(b.comment("Hide YOUR OWN weapon trails while in first person (others' trails stay visible).")
                .define("hide_own_trail_in_first_person", true));
        b.pop();

        // ── Stance ────────────────────────────────────────────────────────────────
        b.comment("The Stance pool — a SEPARATE resource from poise, ENEMIES ONLY. Depleted by weapon hits",
                        "(see WeaponTier.stanceDamage); breaking it fully refills the pool and triggers a stance-",
                        "break state during which a well-placed follow-up attack becomes a critical front-stab.")
                .push("stance");
        BASE_STANCE = track(b.comment(
                        "Base max stance for enemies, before the per-armor-point bonus below.",
                        "This is the fallback for every mob whose max_stance ATTRIBUTE is still 0 (the",
                        "default), which is all of them until something tunes one. Give an entity type a",
                        "non-zero epicfight_poise:max_stance from a datapack to override this for that mob",
                        "alone; armor still adds on top either way.")
                .defineInRange("base_stance", DEFAULT_BASE_STANCE, 0.0, 10000.0));
        // Worked number: a zombie in full iron has 28 + 15 × 3 = 73 stance against 28 bare, about
        // 2.6 times as much.
        STANCE_PER_ARMOR_POINT = track(b.comment(
                        "Stance an enemy gains per point of armor, on top of the base above.",
                        "A zombie in full iron (armor 15) gets 15 × this; at the default that is 45 stance",
                        "on top of the base 28, so an armored enemy takes roughly two and a half times as",
                        "many hits to break as an unarmored one.",
                        "Only enemies have a stance pool at all, so this never affects players.",
                        "Set to 0 to make armor irrelevant to stance.")
                .defineInRange("stance_per_armor_point", DEFAULT_STANCE_PER_ARMOR_POINT, 0.0, 1000.0));
        // Not passed to track, so the update policy never resets it, even under ALWAYS. The same
        // holds for restore_epicfight_stamina_bar.
        SHOW_STANCE_BAR = b.comment(
                        "Draw a small stance bar above enemies that have a stance pool. Off by default.",
                        "The bar is only a readout — nothing about how stance builds or breaks changes.",
                        "On a server BOTH sides read this key: the server sends the meter only when its own",
                        "copy is true, and the client draws it only when its copy is true. A client alone",
                        "cannot turn the bar on against a server that has it off, and vice versa.")
                .define("show_stance_bar", false);
        BREAK_RESIST_SECONDS = track(b.comment(
                        "How long an enemy resists further Stance damage AFTER a break, in seconds.",
                        "This is counted from the END of the break, i.e. it is the window that is still",
                        "running once the enemy is back on its feet — the break itself already blocks",
                        "Stance damage outright, so the two do not overlap in any way you can feel.",
                        "Long enough to stop an instant re-break, short enough that it is not most of the",
                        "next exchange. Set to 0 to disable.")
                .defineInRange("break_resist_seconds", DEFAULT_BREAK_RESIST_SECONDS, 0.0, 60.0));
        BREAK_RESIST_MULTIPLIER = track(b.comment(
                        "Stance damage multiplier during that window. 0.5 = half damage, 0.0 = immune,",
                        "1.0 = no reduction at all.")
                .defineInRange("break_resist_multiplier", DEFAULT_BREAK_RESIST_MULTIPLIER, 0.0, 1.0));
        FRONT_STAB_INVULN_SECONDS = track(b.comment(
                        "How long the attacker is invulnerable for after starting a front stab, in",
                        "seconds. The animation locks you in place with no way to react, so without this a",
                        "second enemy can freely punish you for landing the finisher. Blocks damage, stuns",
                        "and knockback alike. Damage that ignores invulnerability outright (the void,",
                        "/kill) still goes through. Set to 0 to disable.")
                .defineInRange("front_stab_invulnerable_seconds",
                        DEFAULT_FRONT_STAB_INVULN_SECONDS, 0.0, 60.0));
        FRONT_STAB_RESIST_SECONDS = track(b.comment(
                        "How long a front-stabbed enemy resists further Stance damage once the finisher",
                        "ENDS, in seconds. Uses break_resist_multiplier above for the reduction.",
                        "Separate from break_resist_seconds because that window is anchored to the break",
                        "and this one to the end of the animation; whichever has longer left is the one",
                        "that applies, so the two never cut each other short. Set to 0 to disable.")
                .defineInRange("front_stab_resist_seconds",
                        DEFAULT_FRONT_STAB_RESIST_SECONDS, 0.0, 60.0));
        // At the default 0.5, with break_resist_multiplier also at 0.5, half a bar at half damage
        // costs as much as a full bar at full damage. With base stance 28, the 14 stance left
        // takes 28 points of weapon stance damage.
        FRONT_STAB_REFILL_FRACTION = track(b.comment(
                        "How much Stance a front-stabbed enemy is left with once the finisher ends, as a",
                        "fraction of its maximum. 0.5 = half a bar, 1.0 = completely full, 0.0 = empty.",
                        "Breaking an enemy already refills its bar, so at 1.0 a finisher leaves you chipping",
                        "a WHOLE fresh bar while front_stab_resist_seconds is still halving your damage —",
                        "roughly four times the work instead of two. Half a bar keeps the finisher meaningful",
                        "without that.")
                .defineInRange("front_stab_refill_fraction",
                        DEFAULT_FRONT_STAB_REFILL_FRACTION, 0.0, 1.0));
        STANCE_BREAK_LOCK_GRACE_SECONDS = track(b.comment(
                        "Extra seconds an enemy that was NOT finished stays immune to poise damage after",
                        "its front-stab window closes. The break pose is a 2.85s clip re-played every tick",
                        "for the whole 2.7s window, so its last copy runs well past the window's end; this",
                        "is how long that overhang is allowed to matter. Small on purpose — the point is",
                        "that once an enemy can no longer be finished, it can be staggered again.",
                        "Does not apply to an enemy that WAS front stabbed; that case is timed off the",
                        "finisher instead.")
                .defineInRange("stance_break_lock_grace_seconds",
                        DEFAULT_STANCE_BREAK_LOCK_GRACE_SECONDS, 0.0, 10.0));
        b.pop();

        // ── Externals compat ──────────────────────────────────────────────────────
        b.comment("Compatibility with other mods. Every option here is ignored unless the mod it names is",
                        "actually installed, so these are safe to leave alone.")
                .push("compat");
        CE_HANDOFF = track(b.comment(
                        "Combat Evolution only. When true, breaking an enemy's stance puts it into Combat",
                        "Evolution's guard-broken state instead of this mod's: its execution animations and",
                        "its execution key replace the front stab, so the two systems never both fire on the",
                        "same break. The stance meter itself is unchanged — it is still what decides WHEN an",
                        "enemy breaks. Set to false to keep this mod's own front stab with Combat Evolution",
                        "installed.")
                .define("combat_evolution_execution", true));
        RESTORE_STAMINA_BAR = b.comment(
                        "'Epic Fight x Paraglider Compat' only. That mod hides Epic Fight's stamina",
                        "bar whenever it is installed, without checking whether its own Paraglider",
                        "redirect is actually switched on — and it only switches on when ParCool's",
                        "used_stamina is \"Paraglider\". On any other setting the bar ends up hidden for a",
                        "feature that is doing nothing, leaving no readout of the pool your attacks and",
                        "(with the ParCool link above) your parkour are spending.",
                        "When true, this puts the bar back in exactly that case. While that mod's",
                        "redirect IS live it keeps its bar hidden — that is its call to make.",
                        "Set to false to leave the bar hidden either way.")
                .define("restore_epicfight_stamina_bar", true);
        PARCOOL_EF_STAMINA = track(b.comment(
                        "ParCool only. When true, parkour actions (vault, roll, wall run, cat leap...)",
                        "drain EPIC FIGHT's stamina bar instead of ParCool's own stamina pool — one",
                        "stamina, everywhere, in BOTH battle and mining mode. While linked, ParCool's own",
                        "pool is completely dormant: it never drains, never recovers, never exhausts, and",
                        "its HUD shows the Epic Fight value in mining mode (Epic Fight's own bar covers",
                        "battle mode). Empty Epic Fight stamina blocks parkour actions.",
                        "ParCool's own 'used_stamina' client setting is ignored while this is on.",
                        "Set to false to give ParCool its stock stamina system back, untouched.",
                        "AUTO-DISABLES only while 'Epic Fight x Paraglider Compat'",
                        "(epicfightparaglidercompat) is actually redirecting stamina — that mod makes",
                        "Paraglider the master pool and mirrors it into Epic Fight, which would",
                        "double-charge actions if this linked too. It turns that redirect on ONLY when",
                        "ParCool's own used_stamina is set to \"Paraglider\", so that one setting picks the",
                        "owner: leave it on anything else and parkour drains Epic Fight stamina through",
                        "this option; set it to \"Paraglider\" and that mod takes over instead.",
                        "Merely having it installed does not disable this.",
                        "Takes effect on world (re)join.")
                .define("parcool_use_epicfight_stamina", true));
        // The lower bound of 1.0 keeps this divisor from reaching zero. At 20, a roll costs 100 /
        // 20 = 5 Epic Fight stamina.
        PARCOOL_POINTS_PER_STAMINA = track(b.comment(
                        "How many ParCool stamina points equal ONE point of Epic Fight stamina.",
                        "ParCool costs live on a ~2000 scale (roll 100, vault ~40, fast run 2/tick) while",
                        "Epic Fight stamina is ~15, hence a divisor: at 40 a roll costs 100/40 = 2.5 EF",
                        "stamina, a sixth of a default 15 bar.",
                        "This is a DIVISOR, so it works the opposite way round to a cost: HALVE it to",
                        "double what every parkour action spends, double it to halve them.",
                        "Per-action costs themselves are tuned in parcool-client.toml under",
                        "[Stamina.Consumption] if you want to reprice one action rather than all of them.")
                .defineInRange("parcool_points_per_stamina",
                        DEFAULT_PARCOOL_POINTS_PER_STAMINA, 1.0, 100000.0));
        // At the default 2, the two hits deal 2 + 2 = 4 times the executor's attack damage, before
        // Combat Evolution's own scaling.
        CE_EXECUTION_DAMAGE = track(b.comment(
                        "Combat Evolution only. Rebases an execution hit onto the executor's own attack",
                        "damage: the hit deals ATTACK_DAMAGE x this value instead of whatever its animation",
                        "was authored to deal.",
                        "PER HIT, and an execution lands TWO of them — so the default is 2 + 2, i.e. 4x the",
                        "weapon overall. Raise it to 4 only if you want 8x in total.",
                        "Resistance is applied by hand on top of this, because Combat Evolution's execution",
                        "damage type is tagged bypasses_effects and vanilla would skip the potion entirely.",
                        "Combat Evolution's own scaling (Massacre, its execution_damage_multiply attribute)",
                        "still applies, and it still clamps a non-final hit so the target survives.",
                        "Set to 0 to leave its damage completely untouched.")
                .defineInRange("combat_evolution_execution_damage",
                        DEFAULT_CE_EXECUTION_DAMAGE, 0.0, 1000.0));
        UNIVERSAL_POISE = track(b.comment(
                        "Enable delayed poise/stance handling for attacks outside Epic Fight's stun pipeline.",
                        "Epic Fight attackers keep the existing weapon-derived fallback. Non-Epic-Fight",
                        "attackers require a matching server datapack profile in epicfight_poise/poise_damage;",
                        "unconfigured generic hits deal no automatic poise damage. Explicit ExternalHitPoise",
                        "API calls also require a matching profile for non-Epic-Fight attackers and obey exclusions.",
                        "Profile-enabled non-Epic-Fight hits share the player's 20-tick protection window.",
                        "This toggle affects the delayed fallback only, not Epic Fight's normal stun event.")
                .define("universal_poise_damage", DEFAULT_UNIVERSAL_POISE));
        UNIVERSAL_POISE_MULTIPLIER = track(b.comment(
                        "Scales weapon-derived poise and stance damage in the delayed fallback only.",
                        "Normal Epic Fight stun events are unchanged. Non-Epic-Fight datapack poise values",
                        "are absolute outgoing amounts before target hyper armor and take precedence over",
                        "weapon-derived amounts. Set this to 0 to disable the delayed fallback.")
                .defineInRange("universal_poise_multiplier",
                        DEFAULT_UNIVERSAL_POISE_MULTIPLIER, 0.0, 100.0));
        b.pop();

        // Every push above has its matching pop, so build() sees the root level again. A missing
        // pop would nest every later section inside the unclosed one.
        SPEC = b.build();
    }

    /**
     * Every value passed through here is reset by applyUpdatePolicy. MANAGED must be initialised
     * before the static block runs. Its declaration sits above the block, and Java runs static
     * initialisers in textual order, so moving it below would make this add throw a
     * NullPointerException. Returning the argument's own type lets each field keep its DoubleValue
     * or BooleanValue type.
     */
    private static <T extends ModConfigSpec.ConfigValue<?>> T track(T value) {
        MANAGED.add(value);
        return value;
    }

    /** Re-entrancy guard for {@link #applyUpdatePolicy()}. */
    private static boolean applying;

    /**
     * Restore defaults for registered values according to {@link #UPDATE_MODE}, and stamp the
     * current config version.
     *
     * <p><b>Never throws.</b> On failure the error is logged and the values already on disk
     * are kept.
     */
    public static void applyUpdatePolicy() {
        if (applying) return; // already running further up the stack
        try {
        // Read inside the try, so even a failed read of update_mode is logged instead of escaping
        // the caller.
        UpdateMode mode = UPDATE_MODE.get();
        // NEVER leaves before the guard is set and before any migration, so the file stays exactly
        // as loaded.
        if (mode == UpdateMode.NEVER) return;

        applying = true;
        // The stamina migration runs before the version check, so under ON_UPDATE it still reaches
        // files already stamped with the current version. Under NEVER it never runs, and
        // stamina_defaults_revision stays 0, so it will run on the first launch after the mode is
        // changed. Under ALWAYS the restore loop below overwrites its result with the defaults,
        // but the revision is still stamped.
        boolean staminaChanged = migrateStaminaDefaults();
        int stamped = CONFIG_VERSION.get();
        // Under ON_UPDATE with a current version no default is restored. Only a stamina migration
        // from this launch needs saving.
        if (mode == UpdateMode.ON_UPDATE && stamped == CURRENT_CONFIG_VERSION) {
            if (staminaChanged) SPEC.save();
            return;
        }

        int restored = 0;
        for (ModConfigSpec.ConfigValue<?> v : MANAGED) {
            if (restoreDefault(v)) restored++;
        }
        // Under ALWAYS the version can already be current. In that case only the restored values,
        // if any, are what gets saved.
        boolean stampChanged = stamped != CURRENT_CONFIG_VERSION;
        if (stampChanged) CONFIG_VERSION.set(CURRENT_CONFIG_VERSION);

        // Saved only when something changed, so an untouched file is not rewritten on every
        // launch.
        if (restored > 0 || stampChanged || staminaChanged) {
            SPEC.save();
            LOGGER.info("[Poise & Stance] update_mode={}: restored {} setting(s) to defaults, config_version {} -> {}",
                    mode, restored, stamped, CURRENT_CONFIG_VERSION);
        }
        } catch (Throwable t) {
            LOGGER.error("[Poise & Stance] Could not apply the config update policy; "
                    + "keeping the values already on disk.", t);
        } finally {
            // Cleared in finally so that the early returns and any failure release the guard. If
            // it were left set, every later call would stop at the first check.
            applying = false;
        }
    }

    /** Only original defaults are replaced, preserving explicit custom stamina pool sizes. */
    private static boolean migrateStaminaDefaults() {
        // Revision 1 marks the stamina migration as done, so it runs at most once per file. Only a
        // hand edit of the key back to 0 brings it back.
        if (STAMINA_DEFAULTS_REVISION.get() >= 1) return false;
        ModConfigSpec.DoubleValue[] values = {
                STAMINA_FAST, STAMINA_SHORTSWORD, STAMINA_MEDIUM_FAST,
                STAMINA_MEDIUM, STAMINA_MEDIUM_SLOW, STAMINA_SLOW
        };
        // Index-matched to values above: oldDefaults[i] is the previous default of values[i], so
        // reordering one array without the other would migrate the wrong setting. Example: a
        // medium still at the old 0.0 becomes -1.5, and a slow still at the old -4.0 becomes -4.5.
        // A hand-set medium of 1.0 is left alone.
        double[] oldDefaults = {4.0, 3.0, 2.0, 0.0, -2.0, -4.0};
        for (int i = 0; i < values.length; i++) {
            // Only an exact match is replaced, so 2.0001 counts as a custom value. Double.compare
            // also tells -0.0 from 0.0, so a medium written as -0.0 is kept as it is.
            if (Double.compare(values[i].get(), oldDefaults[i]) == 0) {
                values[i].set(values[i].getDefault());
            }
        }
        // Stamped whether or not any value matched. A fresh file, whose values are already the new
        // defaults, only gets the stamp.
        STAMINA_DEFAULTS_REVISION.set(1);
        LOGGER.info("[Poise & Stance] migrated default weapon stamina values; custom values preserved");
        // Always true once the migration runs, because the revision key itself changed and has to
        // be saved.
        return true;
    }

    /** @return whether the value differed from its default and was rewritten. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean restoreDefault(ModConfigSpec.ConfigValue value) {
        // Raw types because MANAGED holds ConfigValue<?>, whose set cannot take an Object through
        // the wildcard.
        Object def = value.getDefault();
        // Boxed values compare by equals. A double matches only exactly, and a list only with the
        // same entries in the same order, so a reordered entries list counts as changed and is
        // reset.
        if (Objects.equals(def, value.get())) return false;
        value.set(def);
        return true;
    }

    /** Defensive read for a {@code DoubleValue}: the configured value, or {@code def} if the read fails. */
    public static double getOr(ModConfigSpec.DoubleValue value, double def) {
        // Any Throwable from get(), not only an Exception, yields def, so callers always get a
        // number even when the value cannot be read.
        try { return value.get(); } catch (Throwable ignored) { return def; }
    }

    /** {@link #getOr} for a {@code BooleanValue}. */
    public static boolean getOr(ModConfigSpec.BooleanValue value, boolean def) {
        // Same fallback rule as the DoubleValue overload.
        try { return value.get(); } catch (Throwable ignored) { return def; }
    }

}
