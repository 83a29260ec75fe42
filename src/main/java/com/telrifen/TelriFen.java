/*
 * Sets up the mod when it is constructed. It registers the common config and reapplies the update
 * policy and the natural poise table each time that config loads or reloads. It then registers
 * content and networking on the mod bus, and registers the game event handlers and a data reload
 * listener on the NeoForge bus. Client-only particle providers and the optional ParCool
 * integrations are registered only when their conditions hold. Later, commonSetup queues work that
 * loads the natural poise table again, registers stance overrides, and registers Curios support if
 * that mod is loaded.
 */
package com.telrifen;

import com.telrifen.animation.PoiseAnimations;
import com.telrifen.capability.PoiseCapability;
import com.telrifen.capability.StanceCapability;
import com.telrifen.client.PoiseParticleProviders;
import com.telrifen.compat.CuriosCompat;
import com.telrifen.compat.parcool.ParCool4Actions;
import com.telrifen.compat.parcool.ParCoolCompat;
import com.telrifen.compat.parcool.ParCoolStaminaBridge;
import com.telrifen.config.PoiseConfig;
import com.telrifen.config.StanceOverrides;
import com.telrifen.data.PoiseDamageProfiles;
import com.telrifen.event.BackstabEvents;
import com.telrifen.event.DefaultSkillsHandler;
import com.telrifen.event.DrinkingEvents;
import com.telrifen.event.GuardHandler;
import com.telrifen.event.PoiseEventHandler;
import com.telrifen.event.ReactionCommands;
import com.telrifen.event.WeaponImpactHandler;
import com.telrifen.network.ModNetwork;
import com.telrifen.registry.ModAttributes;
import com.telrifen.registry.ModEffects;
import com.telrifen.registry.ModItems;
import com.telrifen.registry.ModParticles;
import com.telrifen.registry.NaturalPoiseRegistry;
import com.telrifen.skill.PoiseRollSkills;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(TelriFen.MOD_ID)
public class TelriFen {
    public static final String MOD_ID = "epicfight_poise";
    private static final Logger LOGGER = LogManager.getLogger();

    public TelriFen(IEventBus modBus, ModContainer container) {
        // The common config gets an explicit file name, so the TOML on disk is named after the mod
        // id rather than the class.
        container.registerConfig(ModConfig.Type.COMMON, PoiseConfig.SPEC,
                                 "epicfight_poise-common.toml");
        // Reapply the config policy and natural poise table whenever the
        // common config is loaded or reloaded.
        modBus.addListener((ModConfigEvent.Loading event) -> {
            // The spec is compared by reference, so load events for any other config spec do not
            // touch the poise policy or table.
            if (event.getConfig().getSpec() == PoiseConfig.SPEC) {
                PoiseConfig.applyUpdatePolicy();
                NaturalPoiseRegistry.reload();
            }
        });
        modBus.addListener((ModConfigEvent.Reloading event) -> {
            if (event.getConfig().getSpec() == PoiseConfig.SPEC) {
                PoiseConfig.applyUpdatePolicy();
                NaturalPoiseRegistry.reload();
            }
        });

        // --- Register content and networking on the mod bus ---
        PoiseCapability.register(modBus);
        // Each registry receives the mod bus during construction, because registration events fire
        // on that bus only after the constructor has returned.
        StanceCapability.register(modBus);
        ModAttributes.register(modBus);
        ModEffects.register(modBus);
        ModItems.register(modBus);
        PoiseRollSkills.register(modBus);
        ModParticles.register(modBus);
        PoiseAnimations.init(modBus);
        ModNetwork.register(modBus);

        // commonSetup runs after construction, once the registries above have been filled.
        modBus.addListener(this::commonSetup);

        // --- Register forge event handlers ---
        PoiseEventHandler poise = new PoiseEventHandler();
        NeoForge.EVENT_BUS.register(poise);
        poise.registerEpicFightHooks();
        // Poise damage profiles are loaded as a data reload listener
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent event) -> event.addListener(new PoiseDamageProfiles()));
        NeoForge.EVENT_BUS.register(new WeaponImpactHandler());
        NeoForge.EVENT_BUS.register(new BackstabEvents());
        NeoForge.EVENT_BUS.register(new ReactionCommands());
        NeoForge.EVENT_BUS.register(new GuardHandler());
        NeoForge.EVENT_BUS.register(new DefaultSkillsHandler());
        NeoForge.EVENT_BUS.register(new DrinkingEvents());

        // Client-only: particle providers
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(PoiseParticleProviders::onRegisterProviders);
        }

        // The legacy and modern checks are independent, so both bridges are registered when both
        // APIs are detected.
        if (ParCoolCompat.legacyApiPresent()) {
            NeoForge.EVENT_BUS.register(ParCoolStaminaBridge.class);
        }
        if (ParCoolCompat.modernApiPresent()) {
            // The modern API classes may fail to link; disable that
            // integration instead of failing mod construction.
            try {
                // Passing a Class registers its static handlers. A LinkageError at this point only
                // switches the modern integration off through disableModern.
                NeoForge.EVENT_BUS.register(ParCool4Actions.class);
            } catch (LinkageError error) {
                ParCoolCompat.disableModern(error);
            }
        }
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers this block to the main thread, after the parallel setup phase.
        event.enqueueWork(() -> {
            // A broken natural poise config must not abort setup; defaults stay in use.
            try {
                // The table is loaded here as well as in the config listeners. The catch keeps a
                // failed load from stopping the stance and Curios steps that follow.
                NaturalPoiseRegistry.reload();
            } catch (Exception e) {
                LOGGER.error("[Epic Fight: Poise] Failed to load natural poise config \u0432\u0402\u201d using defaults.", e);
            }
            StanceOverrides.register();
            // Curios support is touched only when the mod id "curios" is loaded.
            if (ModList.get().isLoaded("curios")) {
                CuriosCompat.register();
            }
        });
    }
}
