// Stand-in for net.minecraft.world.damagesource.DamageTypes: vanilla damage type keys, registered in the damage_type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire");
    ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire");
    ResourceKey<DamageType> LAVA = register("lava", "lava");
    ResourceKey<DamageType> FALL = register("fall", "fall");
    ResourceKey<DamageType> OUT_OF_WORLD = register("out_of_world", "outOfWorld");
    ResourceKey<DamageType> GENERIC = register("generic", "generic");
    ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill");
    ResourceKey<DamageType> MAGIC = register("magic", "magic");
    ResourceKey<DamageType> WITHER = register("wither", "wither");
    ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob");
    ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player");
    ResourceKey<DamageType> ARROW = register("arrow", "arrow");
    ResourceKey<DamageType> TRIDENT = register("trident", "trident");
    ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = register("player_explosion", "explosion.player");

    private static ResourceKey<DamageType> register(String path, String msgId) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        // Damage types go into a built-in registry at class load here; in Minecraft they come from
        // the data-driven damage_type registry, and this interface only holds keys.
        Registry<DamageType> registry = BuiltInRegistries.byKey(Registries.DAMAGE_TYPE);
        registry.register(id, new DamageType(msgId));
        return ResourceKey.create(Registries.DAMAGE_TYPE, id);
    }
}
