// Stand-in for yesman.epicfight.world.capabilities.item.CapabilityItem: Epic Fight's view of an item (category, style, damage attributes).
package yesman.epicfight.world.capabilities.item;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class CapabilityItem {
    /** The capability of an item Epic Fight knows nothing about. */
    public static final CapabilityItem EMPTY = new CapabilityItem(WeaponCategories.NOT_WEAPON, Map.of());

    private final WeaponCategory category;
    private final Map<Holder<Attribute>, AttributeModifier> damageAttributes;

    public CapabilityItem(WeaponCategory category, Map<Holder<Attribute>, AttributeModifier> damageAttributes) {
        this.category = category;
        this.damageAttributes = damageAttributes;
    }

    public WeaponCategory getWeaponCategory() {
        return category;
    }

    /**
     * Always ONE_HAND here, ignoring the patch; in Epic Fight the style depends on the item.
     */
    public Style getStyle(LivingEntityPatch<?> entitypatch) {
        return Styles.ONE_HAND;
    }

    /**
     * Ignores the style; Epic Fight keeps attributes per style.
     */
    public Map<Holder<Attribute>, AttributeModifier> getDamageAttributesInCondition(Style style) {
        return damageAttributes;
    }

    public enum Styles implements Style {
        COMMON, ONE_HAND, TWO_HAND, MOUNT, SHEATH
    }

    public enum WeaponCategories implements WeaponCategory {
        NOT_WEAPON, AXE, FIST, GREATSWORD, HOE, PICKAXE, SHOVEL, SWORD, UCHIGATANA, SPEAR, TACHI, TRIDENT, LONGSWORD,
        DAGGER, SHIELD, RANGED
    }
}
