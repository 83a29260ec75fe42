// Stand-in for yesman.epicfight.world.capabilities.EpicFightCapabilities: attaches patches to entities and looks them up.
package yesman.epicfight.world.capabilities;

import java.util.Map;
import java.util.Set;

import com.google.common.collect.MapMaker;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.registry.entries.EpicFightAttributes;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public final class EpicFightCapabilities {
    /** Entity types that get a HumanoidMobPatch. */
    public static final Set<String> HUMANOIDS = Set.of("zombie", "husk", "drowned", "zombie_villager", "zombified_piglin",
            "skeleton", "stray", "wither_skeleton", "bogged", "piglin", "piglin_brute", "vindicator", "pillager", "evoker",
            "illusioner");

    private static final Map<Entity, EntityPatch<?>> PATCHES = new MapMaker().weakKeys().makeMap();

    private static IEventBus listenedBus;
    /** Items Epic Fight knows, with their capability (category, style). */
    private static final Map<net.minecraft.world.item.Item, CapabilityItem> ITEM_CAPABILITIES = new java.util.concurrent.ConcurrentHashMap<>();

    private EpicFightCapabilities() {
    }

    /**
     * Called by the world when an entity joins: living entities get Epic Fight's attributes, players and
     * humanoid mobs a patch. Also hooks the patches' damage handling on the current NeoForge bus.
     */
    public static void attach(Entity entity) {
        if (listenedBus != NeoForge.EVENT_BUS) {
            listenedBus = NeoForge.EVENT_BUS;
            listenedBus.addListener(EventPriority.LOWEST, LivingIncomingDamageEvent.class, EpicFightCapabilities::onIncomingDamage);
        }
        if (!(entity instanceof LivingEntity living) || PATCHES.containsKey(entity)) return;
        AttributeMap attributes = living.getAttributes();
        for (Holder<Attribute> attribute : EpicFightAttributes.all()) {
            if (!attributes.hasAttribute(attribute)) attributes.add(attribute, attribute.value().getDefaultValue());
        }
        EntityPatch<?> patch = entity instanceof ServerPlayer player ? new ServerPlayerPatch(player)
                : entity instanceof LocalPlayer player ? new LocalPlayerPatch(player)
                : entity instanceof Player player ? new PlayerPatch<>(player)
                : entity instanceof Mob mob && isHumanoid(mob) ? new HumanoidMobPatch<>(mob) : null;
        if (patch != null) {
            PATCHES.put(entity, patch);
            patch.onJoinWorld();
        }
    }

    /** Called by the world on each living entity tick. */
    public static void tick(Entity entity) {
        EntityPatch<?> patch = PATCHES.get(entity);
        if (patch != null) patch.tick();
    }

    private static boolean isHumanoid(Mob mob) {
        if (mob.getType() == EntityType.ZOMBIE || mob.getType() == EntityType.SKELETON) return true;
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        return id != null && "minecraft".equals(id.getNamespace()) && HUMANOIDS.contains(id.getPath());
    }

    /** The entity's patch when it is of the given class, else null. */
    public static <T> T getEntityPatch(Entity entity, Class<T> type) {
        EntityPatch<?> patch = entity == null ? null : PATCHES.get(entity);
        return type.isInstance(patch) ? type.cast(patch) : null;
    }

    /** Never null: items Epic Fight knows nothing about give the empty capability. */
    public static CapabilityItem getItemStackCapability(ItemStack stack) {
        CapabilityItem capability = stack == null || stack.isEmpty() ? null : ITEM_CAPABILITIES.get(stack.getItem());
        return capability != null ? capability : CapabilityItem.EMPTY;
    }

    /** Gives an item its Epic Fight capability (as Epic Fight's weapon capability registration does); null removes it. */
    public static void setItemCapability(net.minecraft.world.item.Item item, CapabilityItem capability) {
        if (capability == null) ITEM_CAPABILITIES.remove(item);
        else ITEM_CAPABILITIES.put(item, capability);
    }

    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntityPatch<?> patch = getEntityPatch(event.getEntity(), LivingEntityPatch.class);
        if (patch != null && !patch.onIncomingDamage(event.getSource(), event.getAmount())) event.setCanceled(true);
    }
}
