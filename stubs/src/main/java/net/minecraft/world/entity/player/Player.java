// Stand-in for net.minecraft.world.entity.player.Player: a named living entity with an inventory, game mode and attacks.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    private GameType gameMode = GameType.SURVIVAL;

    /** The UUID is the offline-mode one derived from the name. */
    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public String getScoreboardName() { return name; }
    @Override public Component getName() { return Component.literal(name); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public GameType gameMode() { return gameMode; }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        // mayBuild is left unchanged here, while the game clears it in adventure and spectator
        // modes.
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.mayfly = abilities.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.flying = mode == GameType.SPECTATOR || abilities.flying && abilities.mayfly;
        return true;
    }

    public boolean isLocalPlayer() { return false; }
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    @Override public boolean isInvulnerable() { return super.isInvulnerable() || abilities.invulnerable; }
    public void displayClientMessage(Component message, boolean actionBar) { }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack s = stack == null ? ItemStack.EMPTY : stack;
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, s);
            case OFFHAND -> inventory.offhand.set(0, s);
            case BODY -> { }
            default -> inventory.armor.set(slot.getIndex(), s);
        }
        refreshSlotModifiers(slot);
    }

    /** A melee attack: AttackEntityEvent (cancel = no attack), then a player_attack hit with ATTACK_DAMAGE. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        // The hit always uses the full attack damage, with none of the game's cooldown scaling,
        // critical bonus, sweep, knockback or attackability checks.
        target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + name + "'/" + getId() + "]";
    }
}
