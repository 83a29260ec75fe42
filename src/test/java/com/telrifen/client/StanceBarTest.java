package com.telrifen.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.telrifen.TestGame;
import com.telrifen.capability.StanceCapability;
import com.telrifen.config.PoiseConfig;
import com.telrifen.network.StanceSyncPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** JOBS #15: the stance of a humanoid mob is sent to the players tracking it and drawn over it. */
class StanceBarTest {
    private boolean shown;
    private ServerPlayer alex;
    private Zombie zombie;

    @BeforeEach
    void setUp() {
        TestGame.clear();
        shown = PoiseConfig.SHOW_STANCE_BAR.get();
        alex = TestGame.player("Alex", 0, 0, 0);
        TestGame.client(alex);
        alex.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        zombie = TestGame.spawn(EntityType.ZOMBIE, 0, 0, 1.5);
        PacketDistributor.clearSent();
    }

    @AfterEach
    void tearDown() {
        PoiseConfig.SHOW_STANCE_BAR.set(shown);
        Minecraft.getInstance().options.hideGui = false;
        TestGame.clear();
        TestGame.leaveClient();
    }

    /** The stance payloads sent since the last clearSent about the entity, with their recipients. */
    private static List<PacketDistributor.Sent> stanceSent(Entity about) {
        return PacketDistributor.sent().stream().filter(s -> s.payload() instanceof StanceSyncPacket p
                && p.entityId() == about.getId()).toList();
    }

    /** Renders the entity on the client and returns the bar's vertices (frame, track, fill: 4 each). */
    private static List<BufferBuilder.Vertex> render(LivingEntity entity) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, new PoseStack(), buffers, 0.0F, 0xF000F0));
        BufferBuilder bar = buffers.buffers().get(RenderType.textBackground());
        return bar == null ? List.of() : bar.vertices();
    }

    private static float width(List<BufferBuilder.Vertex> bar, int quad) {
        List<BufferBuilder.Vertex> q = bar.subList(quad * 4, quad * 4 + 4);
        double min = q.stream().mapToDouble(v -> v.x).min().orElseThrow();
        return (float) (q.stream().mapToDouble(v -> v.x).max().orElseThrow() - min);
    }

    /** Alex's sword hit (the zombie healed first so that it lives through several). */
    private void hit() {
        zombie.setHealth(zombie.getMaxHealth());
        zombie.invulnerableTime = 0;
        EpicFightCapabilities.getEntityPatch(alex, PlayerPatch.class).attack(zombie, Animations.FIST_AUTO1);
    }

    @Test
    void aHitMobsStanceReachesTheTrackerAndTheBarFollowsIt() {
        PoiseConfig.SHOW_STANCE_BAR.set(true);
        TestGame.tick(1);
        hit();
        TestGame.tick(1);
        StanceCapability stance = StanceCapability.of(zombie).orElseThrow();
        assertTrue(stance.getCurrentStance() < stance.getMaxStance());
        List<PacketDistributor.Sent> sent = stanceSent(zombie);
        assertEquals(2, sent.size());
        assertSame(alex, sent.get(1).to());
        assertEquals((float) stance.getCurrentStance(), ((StanceSyncPacket) sent.get(1).payload()).current());

        List<BufferBuilder.Vertex> bar = render(zombie);
        assertEquals(12, bar.size());
        assertEquals(stance.getCurrentStance() / stance.getMaxStance(), width(bar, 2) / width(bar, 1), 1e-4);
        // Warm amber while the stance holds.
        assertEquals(List.of(0xFF, 0xC4, 0x56), List.of(bar.get(8).red, bar.get(8).green, bar.get(8).blue));

        // Off: nothing is sent any more and nothing is drawn.
        PoiseConfig.SHOW_STANCE_BAR.set(false);
        PacketDistributor.clearSent();
        hit();
        TestGame.tick(25);
        assertTrue(stanceSent(zombie).isEmpty());
        assertTrue(render(zombie).isEmpty());
    }

    @Test
    void syncSendsOnChangeOnBreakOnHeartbeatAndToNewTrackersOnly() {
        PoiseConfig.SHOW_STANCE_BAR.set(true);
        Entity cow = TestGame.spawn(EntityType.COW, 3, 0, 0);
        TestGame.tick(1);
        assertEquals(1, stanceSent(zombie).size());
        // Resting: nothing for 19 ticks, then the one-second heartbeat.
        TestGame.tick(19);
        assertEquals(1, stanceSent(zombie).size());
        TestGame.tick(1);
        assertEquals(2, stanceSent(zombie).size());
        // A hit is sent on the next tick.
        hit();
        TestGame.tick(1);
        assertEquals(3, stanceSent(zombie).size());

        // A player who starts tracking the mob gets its stance at once, from nobody else's tick.
        PacketDistributor.clearSent();
        ServerPlayer bea = TestGame.player("Bea", 2, 0, 0);
        assertEquals(List.of(bea), stanceSent(zombie).stream().map(PacketDistributor.Sent::to).toList());
        // A mob that is not humanoid has no stance to send, neither on ticks nor to a new tracker.
        TestGame.tick(20);
        assertTrue(stanceSent(cow).isEmpty());

        // Hits until the stance breaks: the broken state is sent and the bar turns red, full again.
        StanceCapability stance = StanceCapability.of(zombie).orElseThrow();
        for (int i = 0; i < 40 && !stance.isBroken(); i++) hit();
        assertTrue(stance.isBroken());
        TestGame.tick(1);
        List<BufferBuilder.Vertex> bar = render(zombie);
        assertEquals(List.of(0xFF, 0x52, 0x42), List.of(bar.get(8).red, bar.get(8).green, bar.get(8).blue));
        assertEquals(width(bar, 1), width(bar, 2), 1e-3);
        // After the break the resist is shown in blue.
        TestGame.tick(60);
        bar = render(zombie);
        assertTrue(stance.isBreakResisted() && !stance.isBroken());
        assertEquals(List.of(0x84, 0xAE, 0xD0), List.of(bar.get(8).red, bar.get(8).green, bar.get(8).blue));
    }

    @Test
    void theClientForgetsAStanceNoLongerSentAndDrawsOnlyNearWithTheGuiShown() {
        PoiseConfig.SHOW_STANCE_BAR.set(true);
        TestGame.tick(1);
        assertEquals(12, render(zombie).size());
        Minecraft.getInstance().options.hideGui = true;
        assertTrue(render(zombie).isEmpty());
        Minecraft.getInstance().options.hideGui = false;
        zombie.setPos(0, 0, 33);
        assertTrue(render(zombie).isEmpty());
        zombie.setPos(0, 0, 1.5);

        // Alex leaves the server, so nothing more reaches his client: the stance expires 60 ticks
        // after it arrived, while still on screen.
        TestGame.LOADER.server().getPlayerList().remove(alex);
        TestGame.tick(59);
        assertNotNull(ClientStanceData.get(zombie.getId()));
        assertEquals(12, render(zombie).size());
        TestGame.tick(1);
        assertNull(ClientStanceData.get(zombie.getId()));
        assertTrue(render(zombie).isEmpty());
    }
}
