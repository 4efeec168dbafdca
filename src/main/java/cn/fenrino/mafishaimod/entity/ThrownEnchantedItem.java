/*
 * Implements a thrown-item projectile on top of the vanilla arrow. It carries a copy of the thrown
 * stack and reads its loyalty, redirect and channeling levels into synced entity data at
 * construction and again on load. Each tick, the server discards UBW blades whose caster has lost
 * UBW or has been missing too long, and the owner's client turns left clicks into redirect
 * velocities sent to the server. Loyalty then pulls the item back to its owner, and per-target
 * cooldowns count down before the arrow's own movement and collision run. Entity hits scale damage
 * by the item's attack modifiers and its speed, and trigger channeling lightning at most once.
 */
package cn.fenrino.mafishaimod.entity;

import cn.fenrino.mafishaimod.enchantment.ModEnchantments;
import cn.fenrino.mafishaimod.event.OnPlayerLeftClick;
import cn.fenrino.mafishaimod.network.packet.RedirectProjectileC2SPacket;
import cn.fenrino.mafishaimod.util.enchantment.channeling.ChannelingEnchantmentHelper;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

public class ThrownEnchantedItem extends AbstractArrow {
    /**
     * Synced slots, each given a default in defineSynchedData; loyalty and redirect are bytes
     * clamped to 0..127 when derived from the item.
     */
    private static final EntityDataAccessor<Byte> ID_LOYALTY = SynchedEntityData.defineId(ThrownEnchantedItem.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> ID_FOIL = SynchedEntityData.defineId(ThrownEnchantedItem.class, EntityDataSerializers.BOOLEAN);
    /**
     * A copy of the thrown stack, synced so that clients can read it through getItemStack.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM_STACK = SynchedEntityData.defineId(ThrownEnchantedItem.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Byte> ID_REDIRECT = SynchedEntityData.defineId(ThrownEnchantedItem.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> ID_CHANNELING = SynchedEntityData.defineId(ThrownEnchantedItem.class, EntityDataSerializers.INT);
    /**
     * Set only through setRedirectOnly; while true and physics is on, tick turns gravity back on
     * every tick.
     */
    private static final EntityDataAccessor<Boolean> ID_REDIRECT_ONLY = SynchedEntityData.defineId(ThrownEnchantedItem.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> ID_UBW_BLADE = SynchedEntityData.defineId(ThrownEnchantedItem.class, EntityDataSerializers.BOOLEAN);
    /**
     * Returned by getWaterInertia, so the item keeps 99% of its speed per tick in water.
     */
    private static final float WATER_INERTIA = 0.99F;
    /**
     * In blocks per tick: findHitEntity finds no entity below this speed, and onHitEntity measures
     * its speed bonus from it.
     */
    private static final double DAMAGE_VELOCITY_THRESHOLD = 0.5;
    /**
     * Ticks a given target is ignored after being hit; the map is keyed by entity id.
     */
    private static final int DAMAGE_COOLDOWN_TICKS = 10;
    /**
     * Set by a hit, by more than four ticks in the ground, or by setStuckInGround, and saved; it
     * gates the loyalty return and in-flight redirect, and the server clears it once every
     * cooldown has expired.
     */
    private boolean dealtDamage = false;
    /**
     * Kept only in memory, so lightning fires at most once for each loaded instance, whether from
     * an entity or a block hit.
     */
    private boolean channelingTriggered = false;
    /**
     * Counts loyalty-return ticks; the return sound plays only while it is still zero, on the
     * first return tick.
     */
    public int clientSideReturnTridentTickCount;
    // 物品攻击的冷却时间映射表
    private final java.util.Map<Integer, Integer> damageCooldownMap = new java.util.HashMap<>();
    // UBW 归属玩家（用于服务端 tick 检测状态，即使 getOwner() 为 null）
    // No initializer: it would run after the superclass constructor has stored the owner here.
    private java.util.UUID ubwCasterUUID;
    // UBW 玩家缺失计时（用于宽限期）
    private int ubwOrphanTicks = 0;

    /**
     * Factory constructor; synced values keep their defaults until saved data is read or the
     * server syncs them.
     */
    public ThrownEnchantedItem(EntityType<? extends ThrownEnchantedItem> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * The super constructor has already defined the synced slots and stored the shooter as owner,
     * so these sets and the UBW setup can run here.
     */
    public ThrownEnchantedItem(Level level, LivingEntity shooter, ItemStack pickupItemStack) {
        super(ModEntityTypes.THROWN_ENCHANTED_ITEM.get(), shooter, level, pickupItemStack, null);
        // The enchantment lookups return 0 except on a server level, so on a client these values
        // come only through sync.
        this.entityData.set(ID_LOYALTY, this.getLoyaltyFromItem(pickupItemStack));
        this.entityData.set(ID_FOIL, pickupItemStack.hasFoil());
        this.entityData.set(DATA_ITEM_STACK, pickupItemStack.copy());
        this.entityData.set(ID_REDIRECT, this.getRedirectFromItem(pickupItemStack));
        this.entityData.set(ID_CHANNELING, this.getChannelingFromItem(pickupItemStack));
        this.initUbwFromItemStack(pickupItemStack);
    }

    /**
     * Ownerless throw, so ubwCasterUUID stays null and a UBW blade made here counts orphan ticks
     * until it is discarded.
     */
    public ThrownEnchantedItem(Level level, double x, double y, double z, ItemStack pickupItemStack) {
        super(ModEntityTypes.THROWN_ENCHANTED_ITEM.get(), x, y, z, level, pickupItemStack, pickupItemStack);
        this.entityData.set(ID_LOYALTY, this.getLoyaltyFromItem(pickupItemStack));
        this.entityData.set(ID_FOIL, pickupItemStack.hasFoil());
        this.entityData.set(DATA_ITEM_STACK, pickupItemStack.copy());
        this.entityData.set(ID_REDIRECT, this.getRedirectFromItem(pickupItemStack));
        this.entityData.set(ID_CHANNELING, this.getChannelingFromItem(pickupItemStack));
        this.initUbwFromItemStack(pickupItemStack);
    }

    /**
     * A UBW pickup stack marks the projectile as a blade, and only creative players may pick it
     * up; tryPickup also refuses blades.
     */
    private void initUbwFromItemStack(ItemStack stack) {
        if (cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManager.isUBWPickup(stack)) {
            this.setUbwBlade(true);
            this.pickup = Pickup.CREATIVE_ONLY;
        }
    }

    /**
     * A null owner leaves the stored UUID untouched, so tick can still look the caster up after
     * the owner entity is gone.
     */
    @Override
    public void setOwner(@org.jspecify.annotations.Nullable Entity owner) {
        super.setOwner(owner);
        if (owner != null) ubwCasterUUID = owner.getUUID();
    }

    public java.util.UUID getUbwCasterUUID() {
        return ubwCasterUUID;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ID_LOYALTY, (byte) 0);
        builder.define(ID_FOIL, false);
        builder.define(DATA_ITEM_STACK, ItemStack.EMPTY);
        builder.define(ID_REDIRECT, (byte) 0);
        builder.define(ID_CHANNELING, 0);
        builder.define(ID_REDIRECT_ONLY, false);
        builder.define(ID_UBW_BLADE, false);
    }

    /**
     * Steps run in a fixed order: UBW cleanup, the ground timer, client redirect, loyalty return,
     * gravity, cooldowns, and then the arrow's movement in super.tick. An early return after
     * discard skips every later step.
     */
    @Override
    public void tick() {
        // 服务端每 tick 检查：归属玩家的 UBW 已结束则清理刀；归属玩家缺失过久同样清理。
        if (!this.level().isClientSide() && this.isUbwBlade()) {
            Entity owner = this.getOwner();
            // An owner that is neither a player nor null matches neither branch, so its counter is
            // left as it is.
            if (owner instanceof net.minecraft.world.entity.player.Player p) {
                if (!cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManager.hasActiveUBW(p)) {
                    this.discard();
                    return;
                }
                ubwOrphanTicks = 0; // 归属玩家在线 + 有 UBW → 绝对正常
            } else if (owner == null) {
                // 归属玩家不在场时：检查 SavedData 快照
                // 有快照 = 临时下线 → 保留
                // 无快照 → 计时，超过 200 tick 清理
                if (ubwCasterUUID != null && this.level() instanceof net.minecraft.server.level.ServerLevel sl) {
                    // A snapshot for the caster's UUID keeps the blade alive indefinitely while
                    // the caster is away.
                    cn.fenrino.mafishaimod.util.enchantment.ubw.UBWSavedData save =
                            cn.fenrino.mafishaimod.util.enchantment.ubw.UBWSavedData.get(sl);
                    if (save.hasSnapshot(ubwCasterUUID)) {
                        ubwOrphanTicks = 0; // 有快照：临时下线
                    } else {
                        ubwOrphanTicks++;
                        // Discards on the 201st consecutive tick without a snapshot: a count of
                        // 200 is kept and 201 is not.
                        if (ubwOrphanTicks > 200) { this.discard(); return; }
                    }
                } else {
                    // 无 UUID：同样计时，超过 200 tick 清理
                    ubwOrphanTicks++;
                    if (ubwOrphanTicks > 200) { this.discard(); return; }
                }
            }
        }
        // Five or more ticks in the ground count as a finished hit, which lets loyalty start the
        // return.
        if (this.inGroundTime > 4) {
            this.dealtDamage = true;
        }
        Entity entity = this.getOwner();
        int loyalty = this.entityData.get(ID_LOYALTY);
        int redirect = this.entityData.get(ID_REDIRECT);

        // 仅客户端处理重定向和鼠标检测
        if (redirect > 0 && entity != null && this.level().isClientSide()) {
            // Blades held in a formation only have the flag cleared; clicks are not handled for
            // them.
            if (this.isUbwBlade() && cn.fenrino.mafishaimod.event.FormationManager.hasBlade(this.getId())) {
                dealtDamage = false;
            } else {
            // Cleared on the client each tick so that the in-flight branch below can still
            // redirect after a hit.
            dealtDamage = false;
            if (this.isInGround()) {
                // 仅客户端处理鼠标检测
                // Only the owner's own client acts on its clicks; a bystander's client leaves it.
                if (OnPlayerLeftClick.wasLeftClickedRecently() && entity instanceof Player owner && owner.isLocalPlayer()) {
                    // When stuck, the item is moved 0.5 blocks toward the target before being
                    // launched; the position is sent with code 2 and the velocity with code 1.
                    Vec3 targetPos = this.getRedirectTargetPosition(entity);
                    Vec3 direction = targetPos.subtract(this.position()).normalize();


                    // Redirect level 1 gives 1.0 block per tick and level 3 gives 2.0; each level
                    // above 1 adds 0.5.
                    double speed = 1.0 + (redirect - 1) * 0.5;
                    Vec3 finalVelocity = direction.scale(speed);
                    Vec3 teleportPos = this.position().add(direction.scale(0.5));

                    // 客户端预测传送
                    this.setPos(teleportPos.x, teleportPos.y, teleportPos.z);
                    // 发送传送坐标到服务端（位置和运动状态同步）
                    ClientPacketDistributor.sendToServer(
                            new RedirectProjectileC2SPacket(this.getId(), teleportPos, 2)
                    );

                    // 客户端预测设置运动向量
                    this.setDeltaMovement(finalVelocity);
                    // 发送运动向量到服务端（运动状态同步）
                    ClientPacketDistributor.sendToServer(
                            new RedirectProjectileC2SPacket(this.getId(), finalVelocity, 1)
                    );
                }
            } else {
                // In flight, clicks are ignored once a hit has landed, during noPhysics returns,
                // and while sweep mode is active.
                if (!dealtDamage && !this.isNoPhysics()) {
                    // 仅客户端处理鼠标检测
                    if (OnPlayerLeftClick.wasLeftClickedRecently() && entity instanceof Player owner && owner.isLocalPlayer()
                            && !cn.fenrino.mafishaimod.event.UBWBladeInteractionHandler.isSweepModeActive()) {
                        // Only the velocity changes here; the position is left to normal movement.
                        Vec3 targetPos = this.getRedirectTargetPosition(entity);
                        Vec3 direction = targetPos.subtract(this.position()).normalize();

                        double speed = 1.0 + (redirect - 1) * 0.5;
                        Vec3 finalVelocity = direction.scale(speed);

                        this.setDeltaMovement(finalVelocity);

                        // 发送到服务端
                        ClientPacketDistributor.sendToServer(
                                new RedirectProjectileC2SPacket(this.getId(), finalVelocity, 1)
                        );
                    }
                }
            }
            }
        }

        // Returns only after a hit or while already returning; a thrown item with no owner never
        // returns.
        if (loyalty > 0 && (this.dealtDamage || this.isNoPhysics()) && entity != null) {
            // A dead or spectating owner ends the return: the item drops on the server if pickup
            // is allowed, and the projectile is discarded on both sides.
            if (!this.isAcceptibleReturnOwner()) {
                if (this.level() instanceof ServerLevel serverLevel && this.pickup == Pickup.ALLOWED) {
                    this.spawnAtLocation(serverLevel, this.getPickupItem(), 0.1F);
                }
                this.discard();
            } else {
                // Non-player owners cannot pick it up, so it is discarded once within bbWidth+1 of
                // their eyes; players collect it through playerTouch and tryPickup.
                if (!(entity instanceof Player) && this.position().distanceTo(entity.getEyePosition()) < entity.getBbWidth() + 1.0) {
                    this.discard();
                    return;
                }

                this.setNoPhysics(true);
                Vec3 toOwner = entity.getEyePosition().subtract(this.position());
                // Pulls the height toward eye level by 1.5% of the gap per loyalty level per tick;
                // loyalty 3 closes 4.5% of it.
                this.setPosRaw(this.getX(), this.getY() + toOwner.y * 0.015 * loyalty, this.getZ());
                double speed = 0.05 * loyalty;
                // Damps current motion to 95% and adds 0.05 per loyalty level toward the owner;
                // loyalty 3 adds 0.15 blocks per tick.
                this.setDeltaMovement(this.getDeltaMovement().scale(0.95).add(toOwner.normalize().scale(speed)));
                if (this.clientSideReturnTridentTickCount == 0) {
                    this.playSound(SoundEvents.TRIDENT_RETURN, 10.0F, 1.0F);
                }

                ++this.clientSideReturnTridentTickCount;
            }
        }

        // Restores gravity on redirect-only items while physics is on.
        if (this.isRedirectOnly() && !this.isNoPhysics()) {
            this.setNoGravity(false);
        }

        // 更新所有冷却时间
        if (!this.level().isClientSide()) {
            // Each entry loses one tick and is removed at zero; a target stored at 10 by a hit in
            // super.tick is clear again ten ticks later.
            damageCooldownMap.entrySet().removeIf(entry -> {
                entry.setValue(entry.getValue() - 1);
                return entry.getValue() <= 0;
            });

            // 如果所有冷却时间都结束了，重置 dealtDamage
            if (damageCooldownMap.isEmpty()) {
                dealtDamage = false;
            }
        }

        // Moves the projectile and resolves collisions, which calls findHitEntities, onHitEntity
        // and onHitBlock.
        super.tick();
    }

    /**
     * Casts a 100-block ray along the owner's look and takes the living entity whose box, inflated
     * by 0.3, it meets first, aiming at half its height. If no entity is hit, a 15-block block ray
     * is used, ending at the block hit or at the ray's end.
     */
    private Vec3 getRedirectTargetPosition(Entity owner) {
        Vec3 eyePos = owner.getEyePosition();
        Vec3 lookVec = owner.getLookAngle();
        Vec3 entityEndVec = eyePos.add(lookVec.scale(100.0));

        // Broad search box around the whole ray; the exact per-box clip below decides the hits.
        AABB searchBox = new AABB(eyePos, entityEndVec).inflate(1.0);
        // The owner is excluded by getEntities, and the projectile itself is skipped in the loop.
        List<Entity> entities = owner.level().getEntities(owner, searchBox);

        // 查找看向的最近生物
        LivingEntity closestEntity = null;
        double closestDist = Double.MAX_VALUE;

        for (Entity e : entities) {
            if (e instanceof LivingEntity living && e != this) {
                AABB box = e.getBoundingBox().inflate(0.3);
                Optional<Vec3> hit = box.clip(eyePos, entityEndVec);

                if (hit.isPresent()) {
                    double dist = eyePos.distanceTo(hit.get());
                    if (dist < closestDist) {
                        closestDist = dist;
                        closestEntity = living;
                    }
                }
            }
        }

        if (closestEntity != null) {
            return closestEntity.position().add(0, closestEntity.getBbHeight() * 0.5, 0);
        }

        // 否则检测方块
        Vec3 endVec = eyePos.add(lookVec.scale(15.0));
        HitResult hitResult = owner.level().clip(new ClipContext(
                eyePos, endVec,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                owner
        ));

        return hitResult.getType() == HitResult.Type.BLOCK ? hitResult.getLocation() : endVec;
    }


    /**
     * The owner must be alive, and a server player must not be a spectator.
     */
    private boolean isAcceptibleReturnOwner() {
        Entity entity = this.getOwner();
        if (entity != null && entity.isAlive()) {
            return !(entity instanceof ServerPlayer) || !entity.isSpectator();
        } else {
            return false;
        }
    }

    public ItemStack getItemStack() {
        return this.entityData.get(DATA_ITEM_STACK);
    }

    public boolean isFoil() {
        return this.entityData.get(ID_FOIL);
    }

    private boolean hasEnoughVelocityForDamage() {
        return this.getDeltaMovement().length() >= DAMAGE_VELOCITY_THRESHOLD;
    }

    private boolean isEntityOnCooldown(Entity entity) {
        Integer cooldown = damageCooldownMap.get(entity.getId());
        return cooldown != null && cooldown > 0;
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // UBW 刀之间不互相碰撞
        if (this.isUbwBlade() && target instanceof ThrownEnchantedItem ti && ti.isUbwBlade()) {
            return false;
        }
        return super.canHitEntity(target);
    }

    /**
     * Slow items, such as those damped after a hit, pass through entities instead of striking
     * them.
     */
    @Override
    protected @Nullable EntityHitResult findHitEntity(Vec3 startVector, Vec3 endVector) {
        if (!hasEnoughVelocityForDamage()) {
            return null;
        }

        return super.findHitEntity(startVector, endVector);
    }

    /**
     * Hits at most one entity per movement step, so the item never pierces through several at
     * once.
     */
    @Override
    protected Collection<EntityHitResult> findHitEntities(Vec3 startVec, Vec3 endVec) {
        EntityHitResult entityHitResult = this.findHitEntity(startVec, endVec);
        return entityHitResult != null ? List.of(entityHitResult) : List.of();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        Entity owner = this.getOwner();

        // 检查目标是否处于物品冷却状态
        if (isEntityOnCooldown(target)) {
            return;
        }

        // 基础伤害 + 速度加成
        float baseDamage = this.getItemAttackDamage();
        double velocity = this.getDeltaMovement().length();
        // The bonus is half the speed above 0.5, capped at double: speed 1.5 gives 1.5, so a base
        // of 7 deals 10.5, and speed 2.5 or more gives 2.0.
        double velocityMultiplier = Math.min(2.0, 1.0 + (velocity - DAMAGE_VELOCITY_THRESHOLD) * 0.5);
        float damage = (float) (baseDamage * Math.max(1.0, velocityMultiplier));

        // Uses the trident damage type, crediting the projectile itself when there is no owner.
        DamageSource damageSource = this.damageSources().trident(this, owner == null ? this : owner);

        if (this.level() instanceof ServerLevel serverLevel) {
            damage = EnchantmentHelper.modifyDamage(serverLevel, this.getWeaponItem(), target, damageSource, damage);
        }

        // 设置冷却
        damageCooldownMap.put(target.getId(), DAMAGE_COOLDOWN_TICKS);

        // 造成伤害
        if (target.hurtOrSimulate(damageSource, damage)) {

            // Endermen return here after the cooldown is set, skipping effects, knockback, the
            // slowdown and the hit sound.
            if (target.getType() == EntityType.ENDERMAN) {
                return;
            }

            // 应用魔咒效果
            if (this.level() instanceof ServerLevel serverLevel) {
                EnchantmentHelper.doPostAttackEffectsWithItemSourceOnBreak(
                        serverLevel, target, damageSource, this.getWeaponItem(), (brokenItem) -> {
                            // If the weapon breaks from post-attack effects, the projectile is
                            // killed.
                            this.kill(serverLevel);
                        });

                // 引雷附魔
                int channelingLevel = this.entityData.get(ID_CHANNELING);
                // Fires on the first damaging hit only, with the owner credited when present.
                if (channelingLevel > 0 && !this.channelingTriggered) {
                    ChannelingEnchantmentHelper.summonLightningAt(serverLevel, target.position(), channelingLevel, owner);
                    this.channelingTriggered = true;
                }
            }

            if (target instanceof LivingEntity) {
                LivingEntity livingTarget = (LivingEntity) target;
                this.doKnockback(livingTarget, damageSource);
                this.doPostHurtEffects(livingTarget);
            }
        }

        // 碰撞后减速
        this.dealtDamage = true;
        // Drops speed to 20%; 2.0 becomes 0.4, below the damage threshold, so the next step finds
        // no entity.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.2));

        float pitch = cn.fenrino.mafishaimod.util.enchantment.throwing.ThrowingSoundHelper.getPitchForItem(this.getPickupItemStackOrigin());
        this.playSound(SoundEvents.TRIDENT_HIT, 1.0F, pitch);

        if (this.isUbwBlade() && this.level().isClientSide()) {
            cn.fenrino.mafishaimod.event.FormationManager.removeBlade(this.getId());
        }
    }

    /**
     * Adds every attack-damage modifier amount to 1, whatever its operation; a +6 modifier gives
     * 7. An empty stack, or a total below 1, gives 1.
     */
    private float getItemAttackDamage() {
        ItemStack stack = this.getPickupItemStackOrigin();
        if (stack.isEmpty()) return 1.0F;

        ItemAttributeModifiers modifiers = stack.getAttributeModifiers();
        double baseDamage = 1.0;

        // 遍历所有物品的属性修改
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            if (entry.attribute().equals(Attributes.ATTACK_DAMAGE)) {
                baseDamage += entry.modifier().amount();
            }
        }

        return (float) Math.max(1.0, baseDamage);
    }

    @Override
    protected void hitBlockEnchantmentEffects(ServerLevel level, BlockHitResult hitResult, ItemStack weapon) {
        // Clamps the hit point inside the struck block before the enchantment hook receives it.
        Vec3 offset = hitResult.getBlockPos().clampLocationWithin(hitResult.getLocation());
        EnchantmentHelper.onHitBlock(level, weapon, this.getOwner() instanceof LivingEntity ? (LivingEntity)this.getOwner() : null,
                this, null, offset, level.getBlockState(hitResult.getBlockPos()), (brokenItem) -> {
                    this.kill(level);
                });
    }

    /**
     * Does not call the arrow's block-hit logic; it repeats the needed parts itself: the block's
     * own reaction, the enchantment effects, embedding and sounds.
     */
    @Override
    protected void onHitBlock(BlockHitResult result) {
        BlockState blockState = this.level().getBlockState(result.getBlockPos());
        blockState.onProjectileHit(this.level(), blockState, result, this);

        ItemStack itemStack = this.getWeaponItem();
        if (this.level() instanceof ServerLevel serverLevel && itemStack != null ) {
            this.hitBlockEnchantmentEffects(serverLevel, result, itemStack);

            // 引雷附魔 - 击中方块时触发
            int channelingLevel = this.entityData.get(ID_CHANNELING);
            // Shares channelingTriggered with entity hits, so one throw strikes lightning only
            // once.
            if (channelingLevel > 0 && !this.channelingTriggered) {
                ChannelingEnchantmentHelper.summonLightningAtBlock(
                        serverLevel,
                        result.getBlockPos(),
                        channelingLevel,
                        this.getOwner()
                );
                this.channelingTriggered = true;
            }

        }

        // Backs off 0.05 on each axis against the motion; moving (+x, -y, 0) shifts the item by
        // (-0.05, +0.05, 0) so it rests at the block face.
        Vec3 movement = this.getDeltaMovement();
        Vec3 sign = new Vec3(Math.signum(movement.x), Math.signum(movement.y), Math.signum(movement.z));
        Vec3 offset = sign.scale(0.05F);
        this.setPos(this.position().subtract(offset));
        this.setDeltaMovement(Vec3.ZERO);

        // 播放击中方块音效
        ItemStack stack = this.getPickupItemStackOrigin();

        // 检查是否为方块物品
        if (cn.fenrino.mafishaimod.util.enchantment.throwing.ThrowingSoundHelper.isBlockItem(stack)) {
            // 使用方块的放置声音
            net.minecraft.sounds.SoundEvent placeSound =
                    cn.fenrino.mafishaimod.util.enchantment.throwing.ThrowingSoundHelper.getPlaceSoundFromBlockItem(stack);

            if (placeSound != null) {
                // 获取方块状态的音量和音调
                float volume = (blockState.getSoundType().getVolume() + 1.0f) / 2.0f;
                float pitch = blockState.getSoundType().getPitch() * 0.8f;

                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        placeSound, net.minecraft.sounds.SoundSource.NEUTRAL, volume, pitch);
            }
        } else {
            // 非方块物品：按物品音调播放落地音效
            float pitch = cn.fenrino.mafishaimod.util.enchantment.throwing.ThrowingSoundHelper.getPitchForItem(stack);
            // Divides the item pitch by a random 0.9 to 1.1.
            float randomPitch = pitch / (this.random.nextFloat() * 0.2f + 0.9f);

            this.playSound(this.getDefaultHitGroundSoundEvent(), 1.0F, randomPitch);
        }

        // Leaves the item embedded like an arrow: shaking for 7 ticks, with no crit, and using the
        // arrow hit sound from here on.
        this.setInGround(true);
        this.shakeTime = 7;
        this.setCritArrow(false);
        this.setSoundEvent(SoundEvents.ARROW_HIT);

        // UBW 刀击中方块：取消重定向
        if (this.isUbwBlade() && this.getRedirectLevel() > 0) {
            this.setRedirectLevel(0);
            this.setNoGravity(false);
        }

        // UBW 刀撞墙：从编队中移除
        if (this.isUbwBlade() && this.level().isClientSide()) {
            cn.fenrino.mafishaimod.event.FormationManager.removeBlade(this.getId());
        }
    }

    /**
     * Enchantment effects and damage modifiers use the thrown stack itself as the weapon.
     */
    public ItemStack getWeaponItem() {
        return this.getPickupItemStackOrigin();
    }

    /**
     * UBW 刀总是可被鼠标指向和攻击。
     */
    @Override
    public boolean isPickable() {
        if (isUbwBlade()) return true;
        return super.isPickable();
    }

    @Override
    public boolean isAttackable() {
        if (isUbwBlade()) return true;
        return super.isAttackable();
    }

    @Override
    protected boolean tryPickup(Player player) {
        // UBW 刀不可拾取
        if (this.isUbwBlade()) return false;
        // Besides the normal arrow pickup, a returning item can go straight into its owner's
        // inventory.
        return super.tryPickup(player) || this.isNoPhysics() && this.ownedBy(player) && player.getInventory().add(this.getPickupItem());
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        // Fallback stack when none is supplied.
        return new ItemStack(Items.STICK);
    }

    @Override
    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return SoundEvents.TRIDENT_HIT_GROUND;
    }

    @Override
    public void playerTouch(Player entity) {
        // Only the owner, or anyone when there is no owner, can collect it by touch.
        if (this.ownedBy(entity) || this.getOwner() == null) {
            super.playerTouch(entity);
        }

    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // The superclass restores the stored item first, and the synced values below are derived
        // from it.
        super.readAdditionalSaveData(input);
        this.dealtDamage = input.getBooleanOr("DealtDamage", false);
        this.entityData.set(ID_UBW_BLADE, input.getBooleanOr("UbwBlade", false));
        // 从存档读取 UBW 施法者UUID（tick 兜底逻辑需要）
        String casterStr = input.getStringOr("UbwCasterUUID", "");
        if (!casterStr.isEmpty()) {
            // A malformed string is ignored, leaving the field as it was.
            try { ubwCasterUUID = java.util.UUID.fromString(casterStr); } catch (IllegalArgumentException ignored) {}
        }

        // Loyalty, foil, redirect and channeling are not saved. They are read again from the stored
        // item on load.
        ItemStack itemStack = this.getPickupItemStackOrigin();
        this.entityData.set(ID_LOYALTY, this.getLoyaltyFromItem(itemStack));
        this.entityData.set(ID_FOIL, itemStack.hasFoil());
        this.entityData.set(DATA_ITEM_STACK, itemStack.copy());
        this.entityData.set(ID_REDIRECT, this.getRedirectFromItem(itemStack));
        this.entityData.set(ID_CHANNELING, this.getChannelingFromItem(itemStack));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("DealtDamage", this.dealtDamage);
        output.putBoolean("UbwBlade", this.isUbwBlade());
        // The caster UUID is written only for blades, the only case where tick reads it.
        if (this.isUbwBlade() && ubwCasterUUID != null) {
            output.putString("UbwCasterUUID", ubwCasterUUID.toString());
        }
    }

    /**
     * Looks up loyalty in the enchantment registry only on a server level; on any other level, or
     * if loyalty is absent from the registry, the result is 0.
     */
    private byte getLoyaltyFromItem(ItemStack stack) {
        if (this.level() instanceof ServerLevel) {
            var registryAccess = this.level().registryAccess();

            var enchantmentHolder = registryAccess
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .get(Enchantments.LOYALTY);

            if (enchantmentHolder.isPresent()) {
                return (byte) Mth.clamp(
                        stack.getEnchantmentLevel(enchantmentHolder.get()),
                        0, 127
                );
            }
        }
        return 0;
    }

    private byte getRedirectFromItem(ItemStack stack) {
        if (this.level() instanceof ServerLevel) {
            // 使用现代方式获取注册表
            var registryAccess = this.level().registryAccess();

            // 获取附魔的注册项
            var enchantmentHolder = registryAccess
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .get(ModEnchantments.REDIRECT_PROJECTILE);

            if (enchantmentHolder.isPresent()) {
                // Clamped to 0..127 like loyalty, so that it fits in the synced byte.
                return (byte) Mth.clamp(stack.getEnchantmentLevel(enchantmentHolder.get()), 0, 127);
            }
        }
        return 0;
    }

    /**
     * Returns the raw channeling level without clamping, since it is stored in an int slot.
     */
    private int getChannelingFromItem(ItemStack stack) {
        if (this.level() instanceof ServerLevel) {
            var registryAccess = this.level().registryAccess();

            var enchantmentHolder = registryAccess
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .get(Enchantments.CHANNELING);

            if (enchantmentHolder.isPresent()) {
                return stack.getEnchantmentLevel(enchantmentHolder.get());
            }
        }
        return 0;
    }
    public int getRedirectLevel() {
        return this.entityData.get(ID_REDIRECT);
    }
    public void setRedirectLevel(int level) {
        this.entityData.set(ID_REDIRECT, (byte) level);
    }
    public void setRedirectOnly(boolean redirectOnly) {
        this.entityData.set(ID_REDIRECT_ONLY, redirectOnly);
    }
    public boolean isRedirectOnly() {
        return this.entityData.get(ID_REDIRECT_ONLY);
    }

    public void setUbwBlade(boolean ubwBlade) {
        this.entityData.set(ID_UBW_BLADE, ubwBlade);
    }

    public boolean isUbwBlade() {
        return this.entityData.get(ID_UBW_BLADE);
    }

    /**
     * Sticking the item marks it as having dealt damage, so a loyal item starts back on the next
     * tick; shaking stops at once.
     */
    public void setStuckInGround(boolean stuck) {
        this.setInGround(stuck);
        if (stuck) {
            this.shakeTime = 0;
            this.dealtDamage = true;
        }
    }

    public boolean isStuckInGround() {
        return this.isInGround();
    }

    @Override
    public boolean shouldBeSaved() {
        return super.shouldBeSaved();
    }

    /**
     * Blades never age out, and loyal items that can be picked up skip the despawn timer so they
     * can still return.
     */
    @Override
    public void tickDespawn() {
        if (this.isUbwBlade()) return;
        int loyalty = this.entityData.get(ID_LOYALTY);
        if (this.pickup != Pickup.ALLOWED || loyalty <= 0) {
            super.tickDespawn();
        }
    }


    @Override
    protected float getWaterInertia() {
        return WATER_INERTIA;
    }

    /**
     * Renders at any distance from the camera.
     */
    @Override
    public boolean shouldRender(double x, double y, double z) {
        return true;
    }
}
