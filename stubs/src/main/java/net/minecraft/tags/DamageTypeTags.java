// Stand-in for net.minecraft.tags.DamageTypeTags: damage type tag keys, seeded with the stand-in's damage types.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability", "out_of_world", "generic_kill");
    public static final TagKey<DamageType> BYPASSES_RESISTANCE = create("bypasses_resistance", "out_of_world", "generic_kill");
    public static final TagKey<DamageType> IS_EXPLOSION = create("is_explosion", "explosion", "player_explosion");
    /**
     * The game's is_fire tag also holds other fire damage types such as hot_floor; here it holds
     * just these three.
     */
    public static final TagKey<DamageType> IS_FIRE = create("is_fire", "in_fire", "on_fire", "lava");

    private DamageTypeTags() {
    }

    private static TagKey<DamageType> create(String path, String... entries) {
        TagKey<DamageType> tag = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(path));
        for (String entry : entries) tag.add(ResourceLocation.withDefaultNamespace(entry));
        return tag;
    }
}
