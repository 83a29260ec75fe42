package com.telrifen.registry;

import com.telrifen.skill.LightRollLearning;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Items and the addon's own creative tab. {@code poise_ring} is a single-stack item;
 * the tab holds it and the Light Roll book, which are also added to the vanilla
 * combat tab.
 */
public class ModItems {
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "epicfight_poise");

	/** The poise ring — a plain item that stacks to 1. */
	public static final DeferredHolder<Item, Item> POISE_RING = ITEMS.register("poise_ring",
			() -> new Item(new Item.Properties().stacksTo(1)));

	/**
	 * Kept private. Tabs are reachable only through registration, not by other code.
	 */
	private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "epicfight_poise");

	static {
		// Runs at class initialisation, so the tab entry is queued before register attaches TABS
		// to the bus. Entries added after that are rejected.
		TABS.register("poise",
				() -> CreativeModeTab.builder()
						.title(Component.translatable("itemGroup.epicfight_poise"))
						.icon(() -> POISE_RING.get().getDefaultInstance())
						.displayItems((parameters, output) -> {
							output.accept(POISE_RING.get());
							output.accept(LightRollLearning.book());
						})
						.build());
	}

	public static void register(IEventBus modBus) {
		TABS.register(modBus);
		ITEMS.register(modBus);
		modBus.addListener(ModItems::addToCreativeTabs);
	}

	private static void addToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
		// The same two items also go into the vanilla combat tab, so they appear in both tabs.
		if (event.getTabKey() == CreativeModeTabs.COMBAT) {
			event.accept(POISE_RING.get());
			event.accept(LightRollLearning.book());
		}
	}
}
