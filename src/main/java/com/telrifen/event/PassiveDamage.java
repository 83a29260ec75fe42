package com.telrifen.event;

import com.google.common.collect.MapMaker;

import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;

/**
 * Identifies damage that should not cause an impact reaction: explicitly marked sources, fire and
 * wither damage, and status attacks reported by an optional external mod.
 */
public final class PassiveDamage {
	private PassiveDamage() {
	}

	/** Damage sources marked as passive, held weakly by identity. */
	private static final Map<DamageSource, Boolean> MARKED = new MapMaker().weakKeys().makeMap();
	/** Optional status-attack test, looked up reflectively; null when unavailable. */
	private static final Method ER_STATUS = findStatusTest();

	private static Method findStatusTest() {
		try {
			// Lookup does not initialize the class, so its static setup does not run here.
			return Class.forName("com.er.status.WeaponStatusEffects", false,
					PassiveDamage.class.getClassLoader()).getMethod("isStatusAttack", DamageSource.class);
		} catch (ReflectiveOperationException | LinkageError absent) {
			// The class or method is not present.
			return null;
		}
	}

	public static DamageSource mark(DamageSource source) {
		if (source != null)
			MARKED.put(source, Boolean.TRUE);
		return source;
	}

	public static boolean ignoresImpact(DamageSource source) {
		if (source == null)
			return false;
		if (MARKED.containsKey(source))
			return true;
		if (source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.WITHER))
			return true;
		// Only sources whose class lies in that package reach the optional test. A null or
		// non-Boolean result, or a failed call, counts as not passive.
		if (ER_STATUS != null && source.getClass().getName().startsWith("com.er.status.")) {
			try {
				return Boolean.TRUE.equals(ER_STATUS.invoke(null, source));
			} catch (ReflectiveOperationException | LinkageError unavailable) {
				return false;
			}
		}
		return false;
	}
}
