package com.telrifen;

import com.telrifen.registry.ModAttributes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * The mod as the loader starts it (CLIENT dist with its integrated server), shared by the tests of
 * one run, with the host's part of setting up a scene.
 */
public final class TestGame {
    public static final ModLoader LOADER = ModLoader.start(Dist.CLIENT);

    private TestGame() {}

    public static ServerLevel level() {
        return LOADER.server().overworld();
    }

    /** Logs every player out and removes every other entity, so each test starts on an empty level. */
    public static void clear() {
        for (Entity entity : level().getAllEntities()) {
            if (entity instanceof ServerPlayer player) LOADER.server().getPlayerList().remove(player);
            else level().removeEntity(entity);
        }
    }

    /** A player logged in at the given position. */
    public static ServerPlayer player(String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level(), name);
        player.setPos(x, y, z);
        LOADER.server().placeNewPlayer(player);
        return player;
    }

    public static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level());
        entity.setPos(x, y, z);
        level().addFreshEntity(entity);
        return entity;
    }

    /** A zombie with 500 extra poise, so hits are measured without breaking it. */
    public static Zombie sturdyZombie(double x, double z) {
        Zombie zombie = spawn(EntityType.ZOMBIE, x, 0, z);
        zombie.getAttribute(ModAttributes.POISE).addTransientModifier(new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath("test", "poise"), 500, AttributeModifier.Operation.ADD_VALUE));
        return zombie;
    }

    /** The clip the entity's server animator plays, or last played. */
    public static StaticAnimation clip(LivingEntity entity) {
        return EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class).getServerAnimator().animationPlayer
                .getRealAnimation().get();
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) LOADER.tick();
    }

    /**
     * The player's client joins: Minecraft.getInstance() gets a ClientLevel that sees the server's
     * entities and, as its local player, the player's client copy (same name, UUID, id, position).
     * Undo with {@link #leaveClient()}.
     */
    public static LocalPlayer client(ServerPlayer player) {
        ClientLevel clientLevel = new ClientLevel(level());
        LocalPlayer local = new LocalPlayer(clientLevel, player.getScoreboardName());
        local.setId(player.getId());
        local.setPos(player.getX(), player.getY(), player.getZ());
        clientLevel.addEntity(local);
        Minecraft.getInstance().level = clientLevel;
        Minecraft.getInstance().player = local;
        return local;
    }

    public static void leaveClient() {
        Minecraft.getInstance().level = null;
        Minecraft.getInstance().player = null;
    }
}
