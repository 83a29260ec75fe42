/*
 * Starts the mod on the client dist, prints the registry keys in the mod's namespace, then has a
 * player attack a zombie and reports what happened. The player and the zombie are placed in the
 * overworld of the loader's server and ticked once before their Epic Fight patches are fetched. Up
 * to eight attacks follow: fists for the first five and an iron sword from the sixth. After each
 * attack the code reads the zombie's poise and stance and both server animators, prints them, and
 * runs twenty ticks before the next attack.
 */
package example;

import com.telrifen.TelriFen;
import com.telrifen.capability.PoiseCapability;
import com.telrifen.capability.StanceCapability;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Starts the mod on the stand-in host as a game would, then lets a player hit a zombie with
 * Epic Fight fist, then sword, attacks and prints what the mod computed after each hit.
 */
public final class StartExample {
    public static void main(String[] args) {
        ModLoader loader = ModLoader.start(Dist.CLIENT);

        System.out.println("Registered by " + TelriFen.MOD_ID + ":");
        print("attributes", BuiltInRegistries.ATTRIBUTE);
        print("effects", BuiltInRegistries.MOB_EFFECT);
        print("items", BuiltInRegistries.ITEM);
        print("particles", BuiltInRegistries.PARTICLE_TYPE);
        // BuiltInRegistries has no field for skills, so the skill registry is looked up by Epic
        // Fight's key.
        print("skills", BuiltInRegistries.byKey(EpicFightRegistries.Keys.SKILL));

        ServerLevel level = loader.server().overworld();
        ServerPlayer steve = new ServerPlayer(level, "Steve");
        steve.setPos(0, 0, 0);
        // Placing the player through the server logs it in, rather than only adding it as an
        // entity.
        loader.server().placeNewPlayer(steve);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.setPos(0, 0, 1.5);
        level.addFreshEntity(zombie);
        loader.tick();

        PlayerPatch<?> player = EpicFightCapabilities.getEntityPatch(steve, PlayerPatch.class);
        LivingEntityPatch<?> target = EpicFightCapabilities.getEntityPatch(zombie, LivingEntityPatch.class);
        // The loop ends early once the zombie dies, so fewer than eight lines may print.
        for (int hit = 1; hit <= 8 && zombie.isAlive(); hit++) {
            // Five fist hits, then a sword: it costs stance too.
            if (hit == 6) steve.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
            // Hits 1 to 5 play FIST_AUTO1 and hits 6 to 8 play SWORD_AUTO1, after the sword has
            // been put in hand above.
            player.attack(zombie, hit < 6 ? Animations.FIST_AUTO1 : Animations.SWORD_AUTO1);
            // orElseThrow stops the example if the zombie lacks either capability.
            PoiseCapability poise = PoiseCapability.of(zombie).orElseThrow();
            StanceCapability stance = StanceCapability.of(zombie).orElseThrow();
            AnimationPlayer playing = target.getServerAnimator().animationPlayer;
            AnimationPlayer swing = player.getServerAnimator().animationPlayer;
            // An ended swing prints as nothing; an empty or ended zombie animation prints as a
            // cancelled stun.
            System.out.printf("hit %d: steve plays %s; zombie poise %.1f/%.1f, stance %.1f/%.1f%s, playing %s%n", hit,
                    swing.isEnd() ? "nothing" : swing.getRealAnimation().registryName(),
                    poise.getCurrentPoise(), poise.getMaxPoise(), stance.getCurrentStance(), stance.getMaxStance(),
                    stance.isBroken() ? " (broken)" : "",
                    playing.isEmpty() || playing.isEnd() ? "nothing (stun cancelled)" : playing.getRealAnimation().registryName());
            // Twenty ticks, one game second, pass between hits.
            for (int t = 0; t < 20; t++) loader.tick();
        }
        loader.stop();
    }

    private static void print(String what, Registry<?> registry) {
        // Only ids in the mod's namespace are kept, sorted by their string form and printed as one
        // list.
        System.out.println("  " + what + ": " + registry.keySet().stream()
                .filter(id -> id.getNamespace().equals(TelriFen.MOD_ID)).map(Object::toString).sorted().toList());
    }
}
