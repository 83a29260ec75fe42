// Stand-in for yesman.epicfight.world.item.SkillBookItem: an item holding one skill to learn.
package yesman.epicfight.world.item;

import java.util.Map;
import java.util.Optional;

import com.google.common.collect.MapMaker;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.skill.Skill;

public class SkillBookItem extends Item {
    /** The skill of each book stack (kept by stack identity). */
    private static final Map<ItemStack, Holder<Skill>> CONTENTS = new MapMaker().weakKeys().makeMap();

    public SkillBookItem(Item.Properties properties) {
        super(properties);
    }

    public static void setContainingSkill(Holder<Skill> skill, ItemStack stack) {
        CONTENTS.put(stack, skill);
    }

    public static Optional<Holder<Skill>> getContainSkill(ItemStack stack) {
        return Optional.ofNullable(CONTENTS.get(stack));
    }
}
