// Stand-in for yesman.epicfight.registry.entries.EpicFightAttributes: Epic Fight's attributes, registered.
package yesman.epicfight.registry.entries;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class EpicFightAttributes {
    public static final Holder<Attribute> MAX_STAMINA = register("max_stamina", 15.0, 0.0, 1024.0);
    public static final Holder<Attribute> STAMINA_REGEN = register("stamina_regen", 1.0, 0.0, 30.0);
    public static final Holder<Attribute> IMPACT = register("impact", 0.5, 0.0, 1024.0);
    public static final Holder<Attribute> ARMOR_NEGATION = register("armor_negation", 0.0, 0.0, 100.0);
    public static final Holder<Attribute> MAX_STRIKES = register("max_strikes", 1.0, 1.0, 1024.0);

    private EpicFightAttributes() {
    }

    /** Every Epic Fight attribute; the world puts them on living entities. */
    public static List<Holder<Attribute>> all() {
        return List.of(MAX_STAMINA, STAMINA_REGEN, IMPACT, ARMOR_NEGATION, MAX_STRIKES);
    }

    /**
     * Attributes go straight into the vanilla registry when the class loads, whereas Epic Fight
     * registers them through deferred registration.
     */
    private static Holder<Attribute> register(String path, double value, double min, double max) {
        return BuiltInRegistries.ATTRIBUTE.register(ResourceLocation.fromNamespaceAndPath("epicfight", path),
                new RangedAttribute("attribute.name.epicfight." + path, value, min, max));
    }
}
