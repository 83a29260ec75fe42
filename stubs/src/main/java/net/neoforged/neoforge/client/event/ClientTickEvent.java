// Stand-in for net.neoforged.neoforge.client.event.ClientTickEvent: client tick start/end (posted by ModLoader.tick on a client).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    public static class Pre extends ClientTickEvent {
    }

    public static class Post extends ClientTickEvent {
    }
}
