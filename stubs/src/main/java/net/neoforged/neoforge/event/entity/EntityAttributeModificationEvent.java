// Stand-in for net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent: adds attributes to living entity types.
package net.neoforged.neoforge.event.entity;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.bus.api.Event;

public class EntityAttributeModificationEvent extends Event {
    @SuppressWarnings("unchecked")
    public List<EntityType<? extends LivingEntity>> getTypes() {
        return (List<EntityType<? extends LivingEntity>>) (List<?>) EntityType.livingTypes();
    }

    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute, double value) {
        type.addAttribute(attribute, value);
    }

    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        add(type, attribute, attribute.value().getDefaultValue());
    }

    public boolean has(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        return type.getDefaultAttributes().keySet().stream().anyMatch(h -> h.value() == attribute.value());
    }
}
