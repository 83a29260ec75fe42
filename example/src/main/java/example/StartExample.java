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

import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Starts the mod on the stand-in host as a game would, then lets a player hit a zombie with an
 * Epic Fight sword attack and prints what the mod computed after each hit.
 */
public final class StartExample {
    public static void main(String[] args) {
        ModLoader loader = ModLoader.start(Dist.CLIENT);

        System.out.println("Registered by " + TelriFen.MOD_ID + ":");
        print("attributes", BuiltInRegistries.ATTRIBUTE);
        print("effects", BuiltInRegistries.MOB_EFFECT);
        print("items", BuiltInRegistries.ITEM);
        print("particles", BuiltInRegistries.PARTICLE_TYPE);
        print("skills", BuiltInRegistries.byKey(EpicFightRegistries.Keys.SKILL));

        ServerLevel level = loader.server().overworld();
        ServerPlayer player = new ServerPlayer(level, "Player");
        player.setPos(0, 64, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        loader.server().placeNewPlayer(player);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.setPos(0, 64, 2);
        level.addFreshEntity(zombie);
        loader.tick();

        PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
        for (int hit = 1; hit <= 5 && zombie.isAlive(); hit++) {
            patch.attack(zombie, Animations.SWORD_AUTO1);
            loader.tick();
            PoiseCapability poise = PoiseCapability.of(zombie).orElseThrow();
            StanceCapability stance = StanceCapability.of(zombie).orElseThrow();
            System.out.printf("hit %d: zombie health %.1f, poise %.1f/%.1f, stance %.1f/%.1f%s%n", hit,
                    zombie.getHealth(), poise.getCurrentPoise(), poise.getMaxPoise(),
                    stance.getCurrentStance(), stance.getMaxStance(), stance.isBroken() ? " (stance broken)" : "");
            for (int t = 0; t < 10; t++) loader.tick();
        }
        loader.stop();
    }

    private static void print(String what, Registry<?> registry) {
        System.out.println("  " + what + ": " + registry.keySet().stream()
                .filter(id -> id.getNamespace().equals(TelriFen.MOD_ID)).map(Object::toString).sorted().toList());
    }
}
