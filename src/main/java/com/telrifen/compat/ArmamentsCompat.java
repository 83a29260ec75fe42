/*
 * Answers optional questions about Armaments items (declared melee identity, colossal greatsword,
 * tachi, assembled poise tier) by calling Armaments' public static methods through method handles,
 * so the mod loads whether or not Armaments is installed. Each boolean check looks up its handle
 * lazily on first use, remembers that it tried, and keeps either the handle or null. A null
 * handle, a null item or a failed call all yield false, or null for the tier. The tier handle is
 * instead looked up once, when this class is initialized.
 */
package com.telrifen.compat;

import com.telrifen.config.WeaponTier;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.item.Item;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads Armaments' item lists directly through reflection: the colossal list
 * ({@code com.er.weapon.ColossalGreatsword.is}), the tachi list ({@code ERWeapons.isTachi}),
 * the declared melee identity and the assembled weapons' poise tier.
 */
public final class ArmamentsCompat {

    private static final Logger LOGGER = LogManager.getLogger("epicfight_poise/armaments");

    private static MethodHandle colossalCheck;
    private static boolean probedColossal;

    private static MethodHandle declaredMelee;
    private static boolean probedMelee;

    /** Armaments' declared melee identity; false when Armaments does not expose one. */
    public static boolean isDeclaredMelee(Item item) {
        if (item == null) {
            return false;
        }
        if (!probedMelee) {
            probedMelee = true;
            declaredMelee = probe("com.er.weapon.DeclaredWeaponIdentity", "isMelee",
                "stable BK melee identity available", "declared melee identity");
        }
        if (declaredMelee == null) {
            return false;
        }
        try {
            // invokeExact needs the call site to match the handle's (Item)boolean type exactly, so
            // both the boolean cast and an argument of static type Item are required.
            return (boolean) declaredMelee.invokeExact(item);
        } catch (Throwable failure) {
            // Only linkage errors are treated as a missing identity; other errors propagate.
            if (failure instanceof Error error && !(error instanceof LinkageError)) {
                throw error;
            }
            // probedMelee stays true, so the handle is never looked up again and every later call
            // returns false.
            declaredMelee = null;
            LOGGER.warn("Armaments identity unavailable; using live attribute fallback: {}", failure.toString());
            return false;
        }
    }

    /** Whether Armaments' own list classes the item as a colossal greatsword. */
    public static boolean isColossalGreatsword(Item item) {
        if (item == null) {
            return false;
        }
        MethodHandle handle = colossalHandle();
        if (handle == null) {
            return false;
        }
        try {
            return (boolean) handle.invokeExact(item);
        } catch (Throwable t) {
            LOGGER.warn("Armaments' colossal check failed ({}); colossal greatswords will resolve by tag only", t.toString());
            // Unlike the melee check, every Throwable, Errors included, ends here, and the cleared
            // handle is never looked up again.
            colossalCheck = null;
            return false;
        }
    }

    private static MethodHandle colossalHandle() {
        if (!probedColossal) {
            probedColossal = true;
            colossalCheck = probe("com.er.weapon.ColossalGreatsword", "is",
                "colossal greatswords are classed COLOSSAL by Armaments' own list", "colossal check");
        }
        return colossalCheck;
    }

    private static MethodHandle tachiCheck;
    private static boolean probedTachi;

    /** Whether Armaments' own list classes the item as a tachi. */
    public static boolean isTachi(Item item) {
        if (item == null) {
            return false;
        }
        MethodHandle handle = tachiHandle();
        if (handle == null) {
            return false;
        }
        try {
            return (boolean) handle.invokeExact(item);
        } catch (Throwable t) {
            LOGGER.warn("Armaments' tachi check failed ({}); tachis will resolve by tag and category only", t.toString());
            tachiCheck = null;
            return false;
        }
    }

    private static MethodHandle tachiHandle() {
        if (!probedTachi) {
            probedTachi = true;
            tachiCheck = probe("com.er.gameasset.ERWeapons", "isTachi",
                "tachis are classed GREATSWORD by Armaments' own list", "tachi check");
        }
        return tachiCheck;
    }

    private ArmamentsCompat() {}

    /**
     * Reflection, not a link-time reference, so that Armaments stays optional.
     */
    private static MethodHandle probe(String className, String method, String found, String what) {
        try {
            // Passing false loads the class without running its static initializers, using this
            // mod's class loader.
            Class<?> cls = Class.forName(className, false, ArmamentsCompat.class.getClassLoader());
            // publicLookup only resolves public members of public classes, and the target must be
            // static with exactly an Item parameter and a boolean result.
            MethodHandle handle = MethodHandles.publicLookup().findStatic(cls, method,
                MethodType.methodType(boolean.class, Item.class));
            LOGGER.info("Armaments found: {}", found);
            return handle;
        } catch (ClassNotFoundException absent) {
            return null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            LOGGER.warn("Armaments is present but its {} is not where expected ({}); it resolves by tag and category only", what, e.toString());
            return null;
        }
    }

    /**
     * Built during this class's static initialization, so the tier lookup runs exactly once.
     */
    private static final OptionalAssemblyTier ASSEMBLY_TIER = new OptionalAssemblyTier();

    /**
     * Armaments' own poise declaration. Null means the item has no declared tier and grading
     * proceeds by tag and category as usual.
     */
    public static WeaponTier assemblyTier(Item item) {
        final MethodHandle handle = ASSEMBLY_TIER.handle;
        if (handle == null) {
            return null;
        }
        try {
            String tier = (String) handle.invokeExact(item);
            // A string that names no WeaponTier constant makes valueOf throw, which the catch
            // below turns into null.
            return tier == null ? null : WeaponTier.valueOf(tier);
        } catch (Throwable failure) {
            // Failures are neither logged nor cached, so the handle is kept and each call tries
            // again.
            return null;
        }
    }

    private static final class OptionalAssemblyTier {
        final MethodHandle handle = find();

        private static MethodHandle find() {
            try {
                Class<?> owner = Class.forName("com.er.gameasset.AssembledWeapons", false,
                    ArmamentsCompat.class.getClassLoader());
                return MethodHandles.publicLookup().findStatic(owner, "poiseTier",
                    MethodType.methodType(String.class, Item.class));
            } catch (ReflectiveOperationException | LinkageError absent) {
                return null;
            }
        }
    }
}
