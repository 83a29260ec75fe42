/*
 * Registers an operator command, /poisestagger, that takes targets, a reaction kind and an
 * optional direction, and hands each living target to ReactionRuntime.test. The command reports
 * how many targets actually started a clip.
 */
package com.telrifen.event;

import com.telrifen.animation.PoiseAnimations;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Permission-locked command that plays reaction animations on targets. */
public final class ReactionCommands {
	private static final String[] KINDS = {
			"minimum", "short", "medium", "long", "push", "weakpoint", "knockdown",
			"blowaway", "breath", "slam", "launch", "air_light", "air_knockdown",
			"air_light_land", "air_knockdown_land", "guardbreak", "guardbreak_twohanded",
			"getup_from_back", "getup_from_front"
	};

	@SubscribeEvent
	public void register(RegisterCommandsEvent event) {
		// Permission level 2 is required. The suggestions in KINDS are only hints: any word is
		// accepted, and a kind with no matching clip makes test return false for every target.
		var command = Commands.literal("poisestagger").requires(s -> s.hasPermission(2));
		var targets = Commands.argument("targets", EntityArgument.entities());
		var kind = Commands.argument("reaction", StringArgumentType.word())
				.suggests((c, b) -> SharedSuggestionProvider.suggest(KINDS, b));
		// When the direction argument is left out, the hit side defaults to FRONT.
		kind.executes(c -> run(c, PoiseAnimations.HitSide.FRONT));
		kind.then(Commands.argument("direction", StringArgumentType.word())
				.suggests((c, b) -> SharedSuggestionProvider.suggest(new String[] {"front", "back", "left", "right"}, b))
				.executes(c -> run(c, direction(StringArgumentType.getString(c, "direction")))));
		event.getDispatcher().register(command.then(targets.then(kind)));
	}

	private static PoiseAnimations.HitSide direction(String value) throws CommandSyntaxException {
		try {
			// Matching ignores case, so "Left" and "LEFT" both resolve to LEFT. Any other word
			// becomes a command syntax error rather than an uncaught exception.
			return PoiseAnimations.HitSide.valueOf(value.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException ex) {
			throw new SimpleCommandExceptionType(Component.literal("Use front, back, left or right.")).create();
		}
	}

	private static int run(CommandContext<CommandSourceStack> c, PoiseAnimations.HitSide side)
			throws CommandSyntaxException {
		int changed = 0;
		String kind = StringArgumentType.getString(c, "reaction");
		// Non-living entities among the targets are skipped and are not counted.
		for (Entity target : EntityArgument.getEntities(c, "targets")) {
			if (target instanceof LivingEntity living && ReactionRuntime.test(living, kind, side))
				changed++;
		}
		// The lambda below needs an effectively final copy of the counter, because changed is
		// modified inside the loop.
		int count = changed;
		c.getSource().sendSuccess(() -> Component.literal("Played " + kind + " on " + count + " eligible targets."), false);
		return changed;
	}
}
