// Stand-in for net.neoforged.neoforge.common.NeoForge: the game event bus (a real bus, renewed by each loader start).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();
}
