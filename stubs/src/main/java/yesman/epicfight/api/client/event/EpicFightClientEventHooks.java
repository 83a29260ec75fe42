// Stand-in for yesman.epicfight.api.client.event.EpicFightClientEventHooks: the client-side event hooks patches fire.
package yesman.epicfight.api.client.event;

import yesman.epicfight.api.client.event.types.control.MappedMovementInputUpdateEvent;
import yesman.epicfight.api.event.EventHook;

public final class EpicFightClientEventHooks {
    private EpicFightClientEventHooks() {
    }

    public static final class Control {
        /** Fired by ControlEngine.inputTick on the local player's patch. */
        public static final EventHook<MappedMovementInputUpdateEvent> MAPPED_MOVEMENT_INPUT_UPDATE = new EventHook<>();

        private Control() {
        }
    }
}
