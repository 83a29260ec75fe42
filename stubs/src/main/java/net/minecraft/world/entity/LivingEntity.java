// Stand-in for net.minecraft.world.entity.LivingEntity: health, attributes, effects, equipment, damage and knockback.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, List<Applied>> applied = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float lastHurt;
    protected boolean dead;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public int hurtTime;
    public int deathTime;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int ticksUsingItem;

    private record Applied(Holder<Attribute> attribute, ResourceLocation id) {
    }

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        type.getDefaultAttributes().forEach(attributes::add);
        health = getMaxHealth();
    }

    // ---- attributes and health ----
    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }

    // ---- rotations ----
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }
    @Override public void setYBodyRot(float rot) { yBodyRot = rot; }

    @Override
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        super.moveTo(x, y, z, yRot, xRot);
        yHeadRot = yHeadRotO = yBodyRot = yBodyRotO = yRot;
    }

    // ---- effects ----
    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect.value()); }
    public Collection<MobEffectInstance> getActiveEffects() { return List.copyOf(effects.values()); }
    public boolean addEffect(MobEffectInstance instance, Entity source) { return addEffect(instance); }

    /** Adds the effect, or updates a present one when the new one is stronger or longer. */
    public boolean addEffect(MobEffectInstance instance) {
        // Posts no MobEffectEvent, unlike NeoForge, so nothing can veto or react when an effect is
        // added, removed or expires.
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance current = effects.get(effect);
        if (current == null) {
            effects.put(effect, new MobEffectInstance(instance));
            effect.addAttributeModifiers(this, instance.getAmplifier());
            effect.onEffectStarted(this, instance.getAmplifier());
            return true;
        }
        if (!current.update(instance)) return false;
        effect.addAttributeModifiers(this, current.getAmplifier());
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = effects.remove(effect.value());
        if (removed != null) effect.value().removeAttributeModifiers(this);
        return removed != null;
    }

    protected void tickEffects() {
        for (MobEffectInstance instance : getActiveEffects()) {
            if (!instance.tick(this)) removeEffect(instance.getEffect());
        }
    }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    /** Stores the stack and re-applies the slot's item attribute modifiers. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
        refreshSlotModifiers(slot);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Removes what the slot's previous stack added, then adds the current stack's modifiers (after ItemAttributeModifierEvent). */
    protected void refreshSlotModifiers(EquipmentSlot slot) {
        for (Applied a : applied.getOrDefault(slot, List.of())) {
            AttributeInstance instance = getAttribute(a.attribute());
            if (instance != null) instance.removeModifier(a.id());
        }
        List<Applied> now = new ArrayList<>();
        ItemStack stack = getItemBySlot(slot);
        lastEquipment.put(slot, stack);
        applied.put(slot, now);
        if (stack.isEmpty()) return;
        ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(stack, stack.getItem().getDefaultAttributeModifiers(stack));
        NeoForge.EVENT_BUS.post(event);
        for (ItemAttributeModifiers.Entry entry : event.getModifiers()) {
            if (!entry.slot().test(slot)) continue;
            AttributeInstance instance = getAttribute(entry.attribute());
            if (instance == null) continue;
            instance.removeModifier(entry.modifier().id());
            instance.addTransientModifier(entry.modifier());
            now.add(new Applied(entry.attribute(), entry.modifier().id()));
        }
    }

    /** Re-applies every slot's item modifiers (the world calls it once the entity joined and got all its attributes). */
    public void refreshEquipmentModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) refreshSlotModifiers(slot);
    }

    /** Re-applies modifiers for slots whose stack changed since last time (checked each tick). */
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Compares stacks by identity and posts no LivingEquipmentChangeEvent. Vanilla
            // compares with ItemStack.matches, so an equal copy counts as no change there.
            if (getItemBySlot(slot) != lastEquipment.getOrDefault(slot, ItemStack.EMPTY)) refreshSlotModifiers(slot);
        }
    }

    // ---- using items ----
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        ticksUsingItem = 0;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public void releaseUsingItem() { stopUsingItem(); }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; ticksUsingItem = 0; }

    /** Using a shield item counts as blocking. */
    public boolean isBlocking() { return isUsingItem() && useItem.getItem() instanceof ShieldItem; }

    /**
     * Blocks from the first tick of use and for every damage type. Vanilla waits until the shield
     * has been in use for 5 ticks, and it lets damage tagged bypasses_shield and piercing arrows
     * through.
     */
    public boolean isDamageSourceBlocked(DamageSource source) {
        Vec3 from = source.getSourcePosition();
        if (!isBlocking() || from == null) return false;
        Vec3 toSource = from.subtract(position());
        return new Vec3(toSource.x, 0, toSource.z).normalize().dot(getLookAngle()) > 0;
    }

    // ---- damage ----
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || isInvulnerable() && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    /**
     * LivingIncomingDamageEvent, shield block (LivingShieldBlockEvent), hurt cooldown (a hit within 10 ticks
     * of the last one only deals what exceeds it), Resistance (a fifth less a level) unless the type bypasses it,
     * LivingDamageEvent.Pre, health, LivingDamageEvent.Post, knockback from the direct entity, LivingDeathEvent at 0 health.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isInvulnerableTo(source) || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = new LivingIncomingDamageEvent(this, source, amount);
        if (NeoForge.EVENT_BUS.post(incoming).isCanceled()) return false;
        amount = incoming.getAmount();
        if (amount > 0 && isDamageSourceBlocked(source)) {
            LivingShieldBlockEvent block = NeoForge.EVENT_BUS.post(new LivingShieldBlockEvent(this, source, amount, true));
            if (block.getBlocked()) {
                amount -= block.getBlockedDamage();
                if (amount <= 0) return false;
            }
        }
        float dealt;
        // There is no bypasses_cooldown check here; vanilla lets damage with that tag skip the
        // 10-tick cooldown.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
            lastHurt = amount;
        } else {
            dealt = lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
        }
        actuallyHurt(source, dealt);
        Entity direct = source.getDirectEntity();
        if (direct != null) {
            knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
            hurtMarked = true;
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * Unlike vanilla, armor, toughness, protection enchantments and absorption do not reduce
     * damage here; only Resistance does.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        MobEffectInstance resistance = getEffect(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_RESISTANCE)) {
            amount = Math.max(amount * (20 - resistance.getAmplifier() * 5) / 25.0F, 0.0F);
        }
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        float damage = Math.max(0, pre.getNewDamage());
        if (damage > 0) setHealth(getHealth() - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, damage));
    }

    /**
     * Only sets the flag after LivingDeathEvent; vanilla also drops loot and experience, credits
     * the killer and sends the death message.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
    }

    /** Vanilla-style knockback away from (x, z), after LivingKnockBackEvent and knockback resistance. */
    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength, x, z));
        if (event.isCanceled()) return;
        strength = event.getStrength() * (1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        if (strength <= 0) return;
        hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(event.getRatioX(), 0, event.getRatioZ()).normalize().scale(strength);
        setDeltaMovement(motion.x / 2 - push.x, onGround() ? Math.min(0.4, motion.y / 2 + strength) : motion.y, motion.z / 2 - push.z);
    }

    // ---- misc state ----
    public boolean hasLineOfSight(Entity other) { return other.level() == level() && other.distanceToSqr(this) < 128 * 128; }
    public boolean isSleeping() { return false; }
    public boolean isFallFlying() { return false; }
    /** Highest step the entity walks up without jumping. */
    public float maxUpStep() { return 0.6f; }
    /**
     * Always a fixed 0.42 upward. Vanilla scales the jump by the jump strength attribute, the
     * block below and Jump Boost, and adds a forward push while sprinting.
     */
    public void jumpFromGround() {
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x, 0.42, m.z);
        hasImpulse = true;
    }
    public boolean onClimbable() { return false; }

    // ---- ticking ----
    /** Entity tick plus: hurt timer, equipment check, effects counting down, movement, death, Epic Fight patch tick. */
    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        if (!level().isClientSide) detectEquipmentUpdates();
        tickEffects();
        if (isUsingItem()) {
            if (getItemInHand(usedHand) != useItem) stopUsingItem();
            else ticksUsingItem++;
        }
        if (health > getMaxHealth()) setHealth(getMaxHealth());
        if (isEffectiveAi()) travel();
        if (isDeadOrDying() && ++deathTime >= 20 && !(this instanceof net.minecraft.world.entity.player.Player)) {
            remove(RemovalReason.KILLED);
        }
        EpicFightCapabilities.tick(this);
    }

    public boolean isEffectiveAi() { return !level().isClientSide; }

    /** Plain physics: gravity, the floor at y = 0, friction. */
    protected void travel() {
        if (noPhysics) return;
        Vec3 m = getDeltaMovement();
        if (m.lengthSqr() == 0 && onGround()) return;
        move(m);
        double y = onGround() ? 0 : (isNoGravity() ? m.y : (m.y - 0.08) * 0.98);
        double f = onGround() ? 0.546 : 0.91;
        setDeltaMovement(small(m.x * f), small(y), small(m.z * f));
    }

    private static double small(double v) {
        return Math.abs(v) < 0.003 ? 0 : v;
    }
}
