// Stand-in for net.neoforged.neoforge.registries.RegisterEvent: posted once on the mod bus; DeferredRegisters fill then.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
}
