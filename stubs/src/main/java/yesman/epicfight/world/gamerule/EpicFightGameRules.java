// Stand-in for yesman.epicfight.world.gamerule.EpicFightGameRules: the server-wide Epic Fight game rules.
package yesman.epicfight.world.gamerule;

import net.minecraft.world.level.Level;

public final class EpicFightGameRules {
    public static final ConfigurableGameRule<Integer> WEIGHT_PENALTY = new ConfigurableGameRule<>("weightPenalty", 100);
    public static final ConfigurableGameRule<Integer> SKILL_REPLACE_COOLDOWN = new ConfigurableGameRule<>("skillReplaceCooldown", 200);

    private EpicFightGameRules() {
    }

    /** One value for the whole server (the stand-in runs a single server). */
    public static final class ConfigurableGameRule<T> {
        private final String name;
        private T value;

        ConfigurableGameRule(String name, T defaultValue) {
            this.name = name;
            this.value = defaultValue;
        }

        public T getRuleValue(Level level) {
            return value;
        }

        public void setRuleValue(Level level, T value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }
    }
}
