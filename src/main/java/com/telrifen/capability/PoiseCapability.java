package com.telrifen.capability;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class PoiseCapability {
	public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "epicfight_poise");
	private static final double REGEN_PER_TICK = .005d;

	private double currentPoise;
	private double maxPoise;
	private int attackAnimTick = -1;

	/**
	 * Only current and max poise are saved. attackAnimTick returns to -1 on reload.
	 */
	public static final Codec<PoiseCapability> CODEC = RecordCodecBuilder.create(d -> d.group(
			Codec.DOUBLE.fieldOf("currentPoise").forGetter(PoiseCapability::getCurrentPoise),
			Codec.DOUBLE.fieldOf("maxPoise").forGetter(PoiseCapability::getMaxPoise)
	).apply(d, PoiseCapability::new));

	public static final DeferredHolder<AttachmentType<?>, AttachmentType<PoiseCapability>> POISE =
			ATTACHMENT_TYPES.register("poise", () -> AttachmentType.builder(PoiseCapability::new)
					.serialize(CODEC).build());

	public PoiseCapability() {
	}

	private PoiseCapability(double currentPoise, double maxPoise) {
		this.currentPoise = currentPoise;
		this.maxPoise = maxPoise;
	}

	/** @return the entity's capability, or empty if the entity is not a LivingEntity */
	public static Optional<PoiseCapability> of(Entity entity) {
		if (!(entity instanceof LivingEntity)) return Optional.empty();
		// getData creates and attaches a default 0/0 pool if the entity has none yet.
		return Optional.of(entity.getData(POISE.get()));
	}

	/**
	 * Deducts a stagger hit; refills completely on a poise break.
	 * @return whether the entity's poise broke on this hit
	 */
	public boolean consumePoise(double staggerDamage) {
		// The comparison is strict. With 10 poise left, a 10-damage hit leaves 0 and does not
		// break; the next positive hit breaks. A break refills to max.
		if (currentPoise < staggerDamage) {
			currentPoise = maxPoise;
			return true;
		}
		currentPoise -= staggerDamage;
		return false;
	}

	/** Sets max poise, shifting current poise by the change in max. An empty pool (max 0,
	 *  current 0) is filled to the new max instead. */
	public void setMaxPoise(double max) {
		max = Math.max(0.0D, max);

		// reset a non-finite pool so it can be filled again
		if (Double.isFinite(max) && (!Double.isFinite(this.maxPoise) || !Double.isFinite(this.currentPoise))) {
			this.maxPoise = 0.0D;
			this.currentPoise = 0.0D;
		}

		if (this.maxPoise == 0.0D && this.currentPoise == 0.0D && max > 0.0D) {
			this.currentPoise = max;
		} else if (max != this.maxPoise) {
			// Raising max from 100 to 150 with 40 current gives 90. Lowering it to 30 gives 40 -
			// 70 = -30, clamped to 0.
			this.currentPoise = Math.max(0, this.currentPoise + (max - this.maxPoise));
		}
		this.maxPoise = max;
		this.currentPoise = Math.min(this.currentPoise, this.maxPoise);
	}

	/** Slowly regenerates poise toward the maximum. Call once per tick. */
	public void tick() {
		if (maxPoise > 0 && currentPoise < maxPoise)
			currentPoise = Math.min(maxPoise, currentPoise + maxPoise * REGEN_PER_TICK);
	}

	public double getCurrentPoise() {
		return currentPoise;
	}

	public double getMaxPoise() {
		return maxPoise;
	}

	public int getAttackAnimTick() {
		return attackAnimTick;
	}

	public void setAttackAnimTick(int attackAnimTick) {
		this.attackAnimTick = attackAnimTick;
	}

	/** Registers the attachment types on the mod bus. */
	public static void register(IEventBus modBus) {
		ATTACHMENT_TYPES.register(modBus);
	}
}
