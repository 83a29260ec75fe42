// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeMap: an entity's attribute instances.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    /** Adds the attribute (if missing) with the given base value. */
    public AttributeInstance add(Holder<Attribute> attribute, double base) {
        AttributeInstance instance = instances.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute));
        instance.setBaseValue(base);
        return instance;
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute.value());
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute.value());
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        // An attribute the entity lacks gives its default here, where the game's map asks the
        // entity's supplier, which throws.
        return instance != null ? instance.getValue() : attribute.value().getDefaultValue();
    }

    public Collection<AttributeInstance> getInstances() {
        return instances.values();
    }
}
