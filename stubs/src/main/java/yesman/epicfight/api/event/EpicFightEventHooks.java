// Stand-in for yesman.epicfight.api.event.EpicFightEventHooks: the event hooks patches fire.
package yesman.epicfight.api.event;

import yesman.epicfight.api.event.types.entity.StunnedEvent;
import yesman.epicfight.api.event.types.entity.TakeDamageEvent;
import yesman.epicfight.api.event.types.player.ComboAttackEvent;

public final class EpicFightEventHooks {
    private EpicFightEventHooks() {
    }

    public static final class Entity {
        public static final EventHook<StunnedEvent> ON_STUNNED = new EventHook<>();
        public static final EventHook<TakeDamageEvent.Income> TAKE_DAMAGE_INCOME = new EventHook<>();

        private Entity() {
        }
    }

    public static final class Player {
        public static final EventHook<ComboAttackEvent> COMBO_ATTACK = new EventHook<>();

        private Player() {
        }
    }
}
