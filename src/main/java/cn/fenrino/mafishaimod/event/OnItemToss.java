/*
 * Runs on the server when a player drops an item and may replace the drop with an entity. A
 * carried-entity item with stored data is turned back into its stored entity at the dropped item's
 * position. That entity gets a new UUID, the item's enchantments in its persistent data, and the
 * saved health. A stack with loyalty or redirect levels above zero, or with the UBW pickup mark,
 * is turned into a ThrownEnchantedItem. That projectile holds a copy of the stack and keeps the
 * dropped item's position and velocity. Any other toss goes ahead unchanged.
 */
package cn.fenrino.mafishaimod.event;

import cn.fenrino.mafishaimod.component.CarriedEntityData;
import cn.fenrino.mafishaimod.component.ModDataComponents;
import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;
import cn.fenrino.mafishaimod.item.CarriedEntityItem;
import cn.fenrino.mafishaimod.util.enchantment.loyalty.LoyaltyEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.redirect.RedirectEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManager;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;

@EventBusSubscriber(modid = "mafishaimod")
public class OnItemToss {
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        ItemEntity itemEntity = event.getEntity();
        Player player = event.getPlayer();
        ItemStack stack = itemEntity.getItem();

        Level level = player.level();
        // On a client level the handler returns at once, so entities are only created in the
        // server's level.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // 处理载入实体物品
        if (stack.getItem() instanceof CarriedEntityItem) {
            // The component may be absent, and then nothing is restored.
            CarriedEntityData data = stack.get(ModDataComponents.CARRIED_ENTITY.get());
            if (data != null) {
                // 还原实体
                Entity entity = EntityType.loadEntityRecursive(
                        data.entityNbt(),
                        serverLevel,
                        EntitySpawnReason.LOAD,
                        e -> {
                            // The position is set inside the load callback, so the entity already
                            // stands where the item would have landed before it is added.
                            e.setPos(itemEntity.getX(), itemEntity.getY(), itemEntity.getZ());
                            return e;
                        }
                );

                if (entity != null) {
                    // Cancelled only now: an entity that fails to load leaves the item to drop.
                    event.setCanceled(true);
                    // A random UUID keeps the restored entity from reusing the UUID stored in its
                    // NBT.
                    entity.setUUID(java.util.UUID.randomUUID());
                    // 保存附魔到实体的 persistentData（如果还有附魔）
                    saveEnchantmentsToEntity(stack, entity);
                    if (entity instanceof LivingEntity livingEntity) {
                        // The health comes from the component and overrides any health that was
                        // loaded from the NBT.
                        livingEntity.setHealth(data.currentHealth());
                    }
                    // The entity joins the level only after its UUID, enchantments and health are
                    // all set.
                    serverLevel.addFreshEntity(entity);
                }
            }
            // A carried item without data, or whose entity fails to load, is not cancelled and
            // drops as a normal item.
            return;
        }
        // ===== 处理 ThrownEnchantedItem（附魔武器/UBW刀）=====
        boolean isUbwPickup = UBWTerrainManager.isUBWPickup(stack);
        // A level of 0 means the enchantment is absent, and the check below relies on that.
        int loyaltyLevel = LoyaltyEnchantmentHelper.getLoyaltyLevel(serverLevel, stack);
        int redirectLevel = RedirectEnchantmentHelper.getRedirectLevel(serverLevel, stack);

// 检查是否有忠诚附魔或特殊标记
        if (loyaltyLevel > 0 || redirectLevel > 0 || isUbwPickup) {
            // Cancelling removes the ordinary dropped ItemEntity, and the projectile below takes
            // its place with its own copy of the stack.
            event.setCanceled(true);

            ThrownEnchantedItem thrownItem = new ThrownEnchantedItem(
                    serverLevel,
                    player,
                    stack.copy()
            );

// 设置位置和运动
            thrownItem.setPos(itemEntity.getX(), itemEntity.getY(), itemEntity.getZ());
            // The projectile continues with the exact throw velocity of the cancelled drop.
            thrownItem.setDeltaMovement(itemEntity.getDeltaMovement());

// 处理UBW刀标记
            if (isUbwPickup) {
                // UBW blades can be collected by walking over them only in creative mode;
                // UBWBladePickupHandler instead recovers them by right-click.
                thrownItem.setUbwBlade(true);
                thrownItem.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
            } else {
                thrownItem.pickup = AbstractArrow.Pickup.ALLOWED;
            }

// 设置重定向标记
            if (loyaltyLevel <= 0 && redirectLevel > 0) {
                // The flag is set only when redirect is present without loyalty: loyalty 0 with
                // redirect 2 gives true, loyalty 1 with redirect 2 leaves it unset.
                thrownItem.setRedirectOnly(true);
            }

            serverLevel.addFreshEntity(thrownItem);
            // A null player makes the sound audible to everyone nearby, the thrower included, at
            // volume 0.5 and pitch 0.4.
            serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, 0.5F, 0.4F);
        }
    }
    /**
     * 将 ItemStack 上的附魔保存到实体的 persistentData
     */
    private static void saveEnchantmentsToEntity(ItemStack stack, Entity entity) {
        ItemEnchantments enchantments = stack.getOrDefault(
                DataComponents.ENCHANTMENTS,
                ItemEnchantments.EMPTY
        );

        if (!enchantments.isEmpty()) {
            CompoundTag enchantmentTag = new CompoundTag();
            ListTag enchantmentList = new ListTag();

            enchantments.entrySet().forEach(entry -> {
                CompoundTag entryTag = new CompoundTag();
                entryTag.putString("id", entry.getKey().getRegisteredName());
                entryTag.putInt("lvl", entry.getIntValue());
                enchantmentList.add(entryTag);
            });

            enchantmentTag.put("enchantments", enchantmentList);
            entity.getPersistentData().put("mafishaimod:carried_enchantments", enchantmentTag);
        }
    }
}
