// Stand-in for yesman.epicfight.registry.entries.EpicFightItems: Epic Fight's items, registered.
package yesman.epicfight.registry.entries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.world.item.SkillBookItem;

public final class EpicFightItems {
    public static final EpicFightRegistries.Entry<Item> SKILLBOOK = EpicFightRegistries.register(BuiltInRegistries.ITEM,
            "skillbook", new SkillBookItem(new Item.Properties().stacksTo(1)));

    private EpicFightItems() {
    }
}
