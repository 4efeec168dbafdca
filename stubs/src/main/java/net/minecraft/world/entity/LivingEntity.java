// Stand-in for Minecraft's LivingEntity (the game is not available here): only what this mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

public abstract class LivingEntity extends Entity {
    /** Ticks a raised BLOCKS_ATTACKS item must have been in use before it blocks. */
    private static final int SHIELD_BLOCK_DELAY = 5;

    private final Map<Holder<Attribute>, Double> attributeBases = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public int deathTime;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usingHand = InteractionHand.MAIN_HAND;
    public Object2LongMap<Entity> recentKineticEnemies;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = (float) Attributes.MAX_HEALTH.value().getDefaultValue();
    }

    // ---- attributes and health ----

    /** Sets an attribute's base value (stand-in: entities without their own value use the attribute's default). */
    public void setAttributeBaseValue(Holder<Attribute> attribute, double value) {
        this.attributeBases.put(attribute, value);
    }

    /** Base value plus the main-hand item's modifiers for that attribute (all of them add). */
    public double getAttributeValue(Holder<Attribute> attribute) {
        // Only main-hand modifiers count here, and each is added. In the game, modifiers from
        // every equipped slot count, and multiplying operations apply as well.
        double value = this.attributeBases.getOrDefault(attribute, attribute.value().getDefaultValue());
        ItemStack hand = this.getMainHandItem();
        if (!hand.isEmpty()) {
            for (ItemAttributeModifiers.Entry entry : hand.getAttributeModifiers().modifiers()) {
                if (entry.attribute().equals(attribute)) {
                    value += entry.modifier().amount();
                }
            }
        }
        return value;
    }

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, this.getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return this.health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !this.isRemoved() && this.health > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    // ---- damage ----

    /** A living entity is killed by damage, so it dies as from any other blow. */
    @Override
    public void kill(ServerLevel level) {
        this.hurtServer(level, this.damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Blocking (see {@link #applyItemBlocking}) is taken off first; the rest comes off health; death at 0. False when nothing got through. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Every hit lands in this stub, with no armor and no damage events. The game skips a hit
        // that arrives within the invulnerability ticks after an earlier one, unless it is
        // stronger.
        if (this.isDeadOrDying() || amount <= 0.0F) {
            return false;
        }
        float blocked = this.applyItemBlocking(level, source, amount);
        amount -= blocked;
        if (amount <= 0.0F) {
            return false;
        }
        this.setHealth(this.getHealth() - amount);
        if (this.isDeadOrDying()) {
            SoundEvent death = this.getDeathSound();
            if (death != null) {
                this.playSound(death, this.getSoundVolume(), this.getVoicePitch());
            }
        } else {
            SoundEvent hurt = this.getHurtSound(source);
            if (hurt != null) {
                this.playSound(hurt, this.getSoundVolume(), this.getVoicePitch());
            }
        }
        return true;
    }

    /** The raised item that blocks: a BLOCKS_ATTACKS item in use for at least {@link #SHIELD_BLOCK_DELAY} ticks, else null. */
    public ItemStack getItemBlockingWith() {
        // The delay is fixed at 5 ticks here, while the game reads the block delay from the item's
        // own BLOCKS_ATTACKS component.
        if (this.isUsingItem() && !this.useItem.isEmpty() && this.useItem.has(DataComponents.BLOCKS_ATTACKS)
                && this.getTicksUsingItem() >= SHIELD_BLOCK_DELAY) {
            return this.useItem;
        }
        return null;
    }

    /** Damage the blocking item takes off this hit: all of it for a raised BLOCKS_ATTACKS item (after LivingShieldBlockEvent), else 0. */
    protected float applyItemBlocking(ServerLevel level, DamageSource source, float amount) {
        ItemStack blocking = this.getItemBlockingWith();
        // This stub blocks hits from any direction. The game only blocks within the component's
        // blocking angle in front of the entity.
        if (amount <= 0.0F || blocking == null || source.is(DamageTypeTags.BYPASSES_SHIELD)) {
            return 0.0F;
        }
        LivingShieldBlockEvent event = new LivingShieldBlockEvent(this, source, amount, true);
        NeoForge.EVENT_BUS.post(event);
        if (!event.getBlocked()) {
            return 0.0F;
        }
        if (event.getShieldDamage() > 0.0F && blocking.isDamageableItem()) {
            EquipmentSlot slot = this.getUsedItemHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
            blocking.hurtAndBreak((int) Math.ceil(event.getShieldDamage()), this, slot);
        }
        if (!source.is(DamageTypeTags.IS_PROJECTILE) && source.getDirectEntity() instanceof LivingEntity attacker) {
            this.blockUsingItem(level, attacker);
        }
        return event.getBlockedDamage();
    }

    /** A melee attacker that was blocked is pushed back. */
    protected void blockUsingItem(ServerLevel level, LivingEntity attacker) {
        attacker.knockback(0.5, attacker.getX() - this.getX(), attacker.getZ() - this.getZ());
    }

    public void knockback(double strength, double x, double z) {
        if (strength <= 0.0) {
            return;
        }
        Vec3 old = this.getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        this.setDeltaMovement(old.x / 2.0 - push.x, this.onGround() ? Math.min(0.4, old.y / 2.0 + strength) : old.y, old.z / 2.0 - push.z);
    }

    public void onEquippedItemBroken(Item item, EquipmentSlot slot) {
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.GENERIC_HURT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.GENERIC_DEATH;
    }

    public float getVoicePitch() {
        return (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.0F;
    }

    // ---- equipment and hands ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return this.getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        this.setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return this.getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    // ---- using items ----

    /** Starts using the stack in the hand; the use runs for the stack's use duration ({@link #useItemRemaining} counts down). */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = this.getItemInHand(hand);
        if (!stack.isEmpty() && !this.isUsingItem()) {
            this.useItem = stack;
            this.useItemRemaining = stack.getUseDuration(this);
            this.usingHand = hand;
        }
    }

    public boolean isUsingItem() {
        return !this.useItem.isEmpty();
    }

    public InteractionHand getUsedItemHand() {
        return this.usingHand;
    }

    public ItemStack getUseItem() {
        return this.useItem;
    }

    public int getUseItemRemainingTicks() {
        return this.useItemRemaining;
    }

    public int getTicksUsingItem() {
        return this.isUsingItem() ? this.useItem.getUseDuration(this) - this.useItemRemaining : 0;
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
    }

    /** One tick of use: the stack's onUseTick, then the countdown; at 0 the use stops. */
    protected void updateUsingItem() {
        if (!this.isUsingItem()) {
            return;
        }
        if (this.getItemInHand(this.usingHand) != this.useItem) {
            this.stopUsingItem();
            return;
        }
        ItemStack stack = this.useItem;
        stack.onUseTick(this.level(), this, this.useItemRemaining);
        if (this.useItem != stack) {
            return;
        }
        if (--this.useItemRemaining <= 0) {
            this.stopUsingItem();
        }
    }

    /**
     * The body is empty in this stub, so no spin attack starts. In the game this starts the
     * riptide spin.
     */
    public void startAutoSpinAttack(int ticks, float damage, ItemStack stack) {
    }

    /** Nothing swings an arm in the stand-in, so there is no swing in progress. */
    public float getAttackAnim(float partialTick) {
        return 0.0F;
    }

    // ---- ticking ----

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    /** Use countdown, then simple motion: gravity, block collision, drag. Dead entities go after 20 ticks. */
    @Override
    public void tick() {
        this.baseTick();
        this.updateUsingItem();
        this.travel();
        if (this.isDeadOrDying()) {
            this.tickDeath();
        }
    }

    protected void travel() {
        this.applyGravity();
        Vec3 motion = this.getDeltaMovement();
        if (motion.lengthSqr() > 1.0E-12) {
            this.move(MoverType.SELF, motion);
        }
        Vec3 after = this.getDeltaMovement();
        // Ground drag is fixed at 0.546, which is 0.6 block friction times 0.91. The game uses the
        // friction of the block below, so ice gives no extra slide here.
        double drag = this.onGround() ? 0.546 : 0.91;
        this.setDeltaMovement(after.x * drag, after.y * 0.98, after.z * drag);
    }

    protected void tickDeath() {
        if (++this.deathTime >= 20 && !this.level().isClientSide()) {
            this.discard();
        }
    }

    // ---- save / load ----

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only health is saved. The game also writes equipment and other living state, so none of
        // those survive a reload here.
        output.putFloat("Health", this.health);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.health = input.getFloatOr("Health", this.getMaxHealth());
    }
}
