/*
 * Checks in one test that starting the loader put the mod's content in place. That content is the
 * attributes usable on a zombie, the effects, the ring item, both creative tabs, the skill, the
 * particle, the animation groups, two payload channels and the loaded config. The test ends by
 * changing the natural poise entries, reloading the configs and reading the value back. It then
 * restores the old entries so that later tests sharing the run see them unchanged.
 */
package com.telrifen;

import static org.junit.jupiter.api.Assertions.*;

import com.telrifen.animation.DrinkingAnimations;
import com.telrifen.animation.PoiseAnimations;
import com.telrifen.animation.ReactionAnimations;
import com.telrifen.animation.StanceAnimations;
import com.telrifen.config.PoiseConfig;
import com.telrifen.network.DrinkingSyncPacket;
import com.telrifen.network.StanceSyncPacket;
import com.telrifen.registry.NaturalPoiseRegistry;
import com.telrifen.skill.LightRollLearning;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

import yesman.epicfight.registry.EpicFightRegistries;

/** The start job: the loader constructs TelriFen and everything it registers is in place. */
class StartTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(TelriFen.MOD_ID, path);
    }

    @Test
    void startRegistersContentAndLoadsConfig() {
        // Calling TestGame.level() first initialises TestGame, whose static field starts the
        // loader.
        Zombie zombie = EntityType.ZOMBIE.create(TestGame.level());
        for (String attribute : List.of("poise", "poise_damage", "stance_damage", "max_stance",
                "guard_effectiveness", "guard_boost", "stamina_guard_damage", "guard_recovery")) {
            // orElseThrow fails if the attribute is not registered at all. A null from
            // getAttribute means the zombie lacks it, and the message names which attribute.
            assertNotNull(zombie.getAttribute(BuiltInRegistries.ATTRIBUTE.getHolder(id(attribute)).orElseThrow()), attribute);
        }
        assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(id("hyper_armor")));
        assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(id("too_heavy_gear")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("poise_ring")));
        // The mod's tab and the combat tab both show the ring and the Light Roll book.
        for (ResourceKey<CreativeModeTab> tab : List.of(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id("poise")),
                CreativeModeTabs.COMBAT)) {
            // List equality checks order too: each tab must hold exactly the ring, then the book's
            // item, and nothing else.
            assertEquals(List.of(id("poise_ring"), BuiltInRegistries.ITEM.getKey(LightRollLearning.book().getItem())),
                    TestGame.LOADER.creativeTabContents(tab).stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem())).toList());
        }
        assertTrue(BuiltInRegistries.byKey(EpicFightRegistries.Keys.SKILL).containsKey(id("light_roll")));
        assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(id("parry_spark")));

        // One builder registers every clip group; reactions come from reaction_timings.json and the
        // drink clip is built after them.
        assertNotNull(PoiseAnimations.randomStagger());
        assertNotNull(StanceAnimations.STANCE_BROKEN);
        assertEquals(46, ReactionAnimations.CLIPS.size());
        assertNotNull(ReactionAnimations.CLIPS.get("stagger_long_02"));
        assertNotNull(DrinkingAnimations.DRINK);

        assertTrue(PayloadRegistrar.hasChannel(StanceSyncPacket.TYPE));
        assertTrue(PayloadRegistrar.hasChannel(DrinkingSyncPacket.TYPE));

        assertTrue(PoiseConfig.SPEC.isLoaded());
        // The current entries are kept so the finally block can put them back.
        List<? extends String> entries = PoiseConfig.NATURAL_POISE_ENTRIES.get();
        PoiseConfig.NATURAL_POISE_ENTRIES.set(List.of("minecraft:zombie=120"));
        try {
            TestGame.LOADER.reloadConfigs();
            // After the reload, the entry "minecraft:zombie=120" yields 120.0 for the zombie type.
            assertEquals(120.0, NaturalPoiseRegistry.get(EntityType.ZOMBIE));
        } finally {
            PoiseConfig.NATURAL_POISE_ENTRIES.set(entries);
            // The loader is shared by every test of the run, so the configs are reloaded after the
            // restore and NaturalPoiseRegistry again reflects the old entries.
            TestGame.LOADER.reloadConfigs();
        }
    }
}
