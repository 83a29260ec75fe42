package com.telrifen.capability;

import com.telrifen.config.PoiseConfig;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Stance (break) pool. Hits subtract from the pool; emptying it refills it and opens a
 * break window of {@link #BREAK_DURATION_TICKS}, followed by a period in which incoming
 * stance damage is reduced.
 */
public class StanceCapability {
	/**
	 * At 0.00125 of max per tick, an empty pool refills in 800 ticks, or 40 seconds.
	 */
	private static final double REGEN_PER_TICK = 0.00125d;  // fraction of max regained per tick
	/** Length of a stance break in ticks. */
	public static final int BREAK_DURATION_TICKS = 54;

	/** Persisted fields. */
	public static final Codec<StanceCapability> CODEC = RecordCodecBuilder.create(d -> d.group(
			Codec.DOUBLE.fieldOf("currentStance").forGetter(StanceCapability::getCurrentStance),
			Codec.DOUBLE.fieldOf("maxStance").forGetter(StanceCapability::getMaxStance),
			Codec.INT.fieldOf("breakTicksRemaining").forGetter(s -> s.breakTicksRemaining),
			// optional so data saved without this field still decodes
			Codec.INT.optionalFieldOf("resistTicksRemaining", 0).forGetter(s -> s.resistTicksRemaining),
			Codec.BOOL.fieldOf("aiFrozenByStance").forGetter(StanceCapability::isAiFrozenByStance)
	).apply(d, (cs, ms, br, rs, fz) -> new StanceCapability(cs, ms, br, rs, fz)));

	/**
	 * This registers on PoiseCapability's DeferredRegister. The class must therefore be
	 * initialised before that register's registry event fires, which is what register below
	 * ensures.
	 */
	public static final DeferredHolder<AttachmentType<?>, AttachmentType<StanceCapability>> STANCE =
			PoiseCapability.ATTACHMENT_TYPES.register("stance",
					() -> AttachmentType.builder(StanceCapability::new).serialize(CODEC).build());

	/** @return the entity's stance, or empty if the entity is not a LivingEntity */
	public static Optional<StanceCapability> of(Entity entity) {
		if (!(entity instanceof LivingEntity)) return Optional.empty();
		return Optional.of(entity.getData(STANCE.get()));
	}

	private double currentStance;
	private double maxStance;
	private int breakTicksRemaining = 0;
	/** Ticks left in which incoming stance damage is reduced after a break. */
	private int resistTicksRemaining = 0;
	/**
	 * This flag is saved with the break and resist counters, so a break in progress survives a
	 * reload.
	 */
	private boolean aiFrozenByStance = false;

	/** Ticks into a break after which the front-stab window opens. */
	private static final int FRONT_STAB_WINDOW_OPEN_TICKS = 14;

	public StanceCapability() {
	}

	private StanceCapability(double currentStance, double maxStance, int breakTicksRemaining, int resistTicksRemaining, boolean aiFrozenByStance) {
		this.currentStance = currentStance;
		this.maxStance = maxStance;
		this.breakTicksRemaining = breakTicksRemaining;
		this.resistTicksRemaining = resistTicksRemaining;
		this.aiFrozenByStance = aiFrozenByStance;
	}

	/** Deducts a hit from the stance. @return whether the stance broke (and was refilled) */
	public boolean consumeStance(double amount) {
		// The comparison is strict, so equal damage empties the pool without breaking. A break
		// refills the pool, starts the 54-tick break and arms resist in one step.
		if (currentStance < amount) {
			currentStance = maxStance;
			breakTicksRemaining = BREAK_DURATION_TICKS;
			resistTicksRemaining = breakResistTicks();
			return true;
		}
		currentStance -= amount;
		return false;
	}

	/** The break window plus the configured resist seconds; a setting of <=0 disables resist. */
	private static int breakResistTicks() {
		double seconds = PoiseConfig.getOr(PoiseConfig.BREAK_RESIST_SECONDS,
				PoiseConfig.DEFAULT_BREAK_RESIST_SECONDS);
		// The resist counter starts alongside the break counter, so it covers the break plus the
		// configured time. The default of 3.0 seconds gives 54 + 60 = 114 ticks.
		return seconds <= 0d ? 0 : BREAK_DURATION_TICKS + (int) Math.round(seconds * 20d);
	}

	/** Multiplier for stance damage taken by this pool (1.0 = none). */
	public double getIncomingStanceDamageMultiplier() {
		return resistTicksRemaining > 0 ? PoiseConfig.getOr(PoiseConfig.BREAK_RESIST_MULTIPLIER,
				PoiseConfig.DEFAULT_BREAK_RESIST_MULTIPLIER) : 1.0d;
	}

	/** Whether the post-break resist is active. */
	public boolean isBreakResisted() {
		return resistTicksRemaining > 0;
	}

	/** Sets the pool to {@code fraction} of max, clamped to [0, 1]; does not break or arm resist. */
	public void refillTo(double fraction) {
		fraction = Math.max(0d, Math.min(1d, fraction));
		currentStance = maxStance * fraction;
	}

	/** Extends the resist window to at least {@code seconds} from now; never shortens it. */
	public void extendResist(double seconds) {
		if (seconds <= 0d) return;
		// For example, 2.5 seconds gives 50 ticks. If 114 ticks already remain, the count is
		// unchanged.
		resistTicksRemaining = Math.max(resistTicksRemaining, (int) Math.round(seconds * 20d));
	}

	/** Sets max stance, shifting current stance by the change in max. An empty pool (max 0,
	 *  current 0) is filled to the new max instead. */
	public void setMaxStance(double max) {
		max = Math.max(0.0D, max);
		if (maxStance == 0.0D && currentStance == 0.0D && max > 0.0D) {
			currentStance = max;
		} else if (max != maxStance) {
			// Raising max from 100 to 120 with 30 current gives 50. There is no reset of
			// non-finite values here, so NaN stays NaN.
			currentStance = Math.max(0, currentStance + (max - maxStance));
		}
		maxStance = max;
		currentStance = Math.min(currentStance, maxStance);
	}

	/** Regen + break and resist countdowns. Call once per tick. */
	public void tick() {
		if (maxStance > 0 && currentStance < maxStance)
			currentStance = Math.min(maxStance, currentStance + maxStance * REGEN_PER_TICK);
		if (breakTicksRemaining > 0) breakTicksRemaining--;
		// Both counters run independently. With default settings, resist still lasts 60 ticks
		// after the break ends.
		if (resistTicksRemaining > 0) resistTicksRemaining--;
	}

	/** Whether the stance is currently broken. */
	public boolean isBroken() {
		return breakTicksRemaining > 0;
	}
	
	/** Whether the break has lasted at least {@link #FRONT_STAB_WINDOW_OPEN_TICKS} ticks. */
	public boolean isFrontStabWindowOpen() {
		// Elapsed break ticks are 54 minus the remaining ticks. The window opens once 40 or fewer
		// remain and stays open for those last 40 ticks, unless endBreak closes it early.
		return isBroken() && (BREAK_DURATION_TICKS - breakTicksRemaining) >= FRONT_STAB_WINDOW_OPEN_TICKS;
	}

	/** Ends the current break; stance and resist are left as they are. */
	public void endBreak() {
		// Resist keeps counting down, so stance damage stays reduced after a forced end.
		this.breakTicksRemaining = 0;
	}

	public double getCurrentStance() {
		return currentStance;
	}

	public double getMaxStance() {
		return maxStance;
	}

	public boolean isAiFrozenByStance() {
		return aiFrozenByStance;
	}

	public void setAiFrozenByStance(boolean frozen) {
		this.aiFrozenByStance = frozen;
	}

	/** Ensures the stance attachment is registered. */
	public static void register(IEventBus modBus) {
		// touching STANCE initialises this class, which registers it on PoiseCapability.ATTACHMENT_TYPES
		java.util.Objects.requireNonNull(STANCE);
	}
}
