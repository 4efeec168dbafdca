/*
 * Lets a client move, steer or trigger the UBW summon on a ThrownEnchantedItem. flag picks the
 * action: 1 sets velocity, or restores gravity when given a zero vector; 2 sets position; 3, on a
 * UBW blade, either releases the entity stored in a CarriedEntityItem and discards the blade, or
 * lifts an ordinary blade into a hovering redirect state. saveEnchantmentsToEntity copies the
 * blade item's enchantments into the released entity's persistent data.
 */
package cn.fenrino.mafishaimod.network.packet;

import cn.fenrino.mafishaimod.component.CarriedEntityData;
import cn.fenrino.mafishaimod.component.ModDataComponents;
import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;
import cn.fenrino.mafishaimod.item.CarriedEntityItem;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class RedirectProjectileC2SPacket implements CustomPacketPayload {
    public static final Type<RedirectProjectileC2SPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("mafishaimod", "redirect_projectile_c2s")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, RedirectProjectileC2SPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (payload, buf) -> payload.write(buf),
            buf -> read(buf)
    );

    /**
     * -1 means no target, and the packet is then ignored.
     */
    private final int entityId;
    /**
     * Its meaning depends on flag: velocity for 1, position for 2, and unread for 3.
     */
    private final Vec3 data;
    private final int flag; // 1:速度变向, 2:位置同步, 3:UBW召唤

    public RedirectProjectileC2SPacket(int entityId, Vec3 data, int flag) {
        this.entityId = entityId;
        this.data = data;
        this.flag = flag;
    }

    public static RedirectProjectileC2SPacket read(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readInt();
        // Same order as write: int id, Vec3, int flag.
        Vec3 data = buf.readVec3();
        int flag = buf.readInt();
        return new RedirectProjectileC2SPacket(entityId, data, flag);
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeInt(this.entityId);
        buf.writeVec3(this.data);
        buf.writeInt(this.flag);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RedirectProjectileC2SPacket data, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (data.entityId != -1 && context.player().level() != null) {
                Entity entity = context.player().level().getEntity(data.entityId);
                // Only the sender's own thrown item may be moved; a blade without an owner may
                // still be summoned, as in the batch packets.
                Entity owner = entity instanceof ThrownEnchantedItem thrown ? thrown.getOwner() : null;
                // With an owner, the sender must be that owner for any flag. Without one (no
                // entity, another entity type or an ownerless blade) only flag 3 goes on, and flag
                // 3 then still requires a UBW blade.
                if (owner == null ? data.flag != 3 : !owner.is(context.player())) return;
                if (entity != null) {
                    if (data.flag == 1) {
                        // A zero vector means stop steering: the velocity is left as it is and
                        // gravity comes back on.
                        if (!data.data.equals(Vec3.ZERO)) {
                            entity.setDeltaMovement(data.data);
                        } else {
                            entity.setNoGravity(false);
                        }
                    } else if (data.flag == 2) {
                        // The entity is placed at the vector the client sent.
                        entity.setPos(data.data);
                    } else if (data.flag == 3) {
                        // 处理UBW召唤
                        if (entity instanceof ThrownEnchantedItem blade && blade.isUbwBlade()) {
                            ItemStack bladeItem = blade.getItemStack();

                            // 检查是否已经带有实体（透瞬模式）
                            if (bladeItem.getItem() instanceof CarriedEntityItem) {
                                CarriedEntityData carriedData = bladeItem.get(ModDataComponents.CARRIED_ENTITY.get());
                                if (carriedData != null) {
                                    if (entity.level() instanceof ServerLevel serverLevel) {
                                        // 在服务器端生成实体
                                        Entity spawnedEntity = EntityType.loadEntityRecursive(
                                                carriedData.entityNbt(),
                                                serverLevel,
                                                EntitySpawnReason.LOAD,
                                                spawnEntity -> {
                                                    spawnEntity.setPos(blade.getX(), blade.getY(), blade.getZ());
                                                    return spawnEntity;
                                                }
                                        );

                                        if (spawnedEntity != null) {
                                            // A fresh UUID keeps the released copy from clashing
                                            // with the UUID saved in the NBT, for example when the
                                            // stored entity still exists elsewhere.
                                            spawnedEntity.setUUID(UUID.randomUUID());
                                            // 标记为UBW召唤的实体，记录召唤者UUID
                                            spawnedEntity.getPersistentData().putString("ubw_caster", context.player().getUUID().toString());

                                            // 保存附魔信息到实体的持久化数据中
                                            saveEnchantmentsToEntity(bladeItem, spawnedEntity);

                                            serverLevel.addFreshEntity(spawnedEntity);
                                        }
                                    }
                                }
                                // The blade is discarded whether or not an entity came out,
                                // including when the carried data is missing.
                                blade.discard();
                            } else {
                                // 普通剑的UBW
                                blade.setRedirectLevel(2);
                                blade.setOwner(context.player());
                                entity.setNoGravity(true);
                                entity.setPos(entity.getX(), entity.getY() + 0.5, entity.getZ());
                                entity.setDeltaMovement(new Vec3(0, 0.1, 0));
                                blade.setStuckInGround(false);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 保存物品附魔到实体的持久化数据中
     */
    private static void saveEnchantmentsToEntity(ItemStack stack, Entity entity) {
        // A missing component falls back to EMPTY, so a blade without enchantments writes no key
        // at all.
        var enchantments = stack.getOrDefault(
                DataComponents.ENCHANTMENTS,
                ItemEnchantments.EMPTY
        );

        if (!enchantments.isEmpty()) {
            CompoundTag enchantmentTag = new CompoundTag();
            ListTag enchantmentList = new ListTag();

            // Each entry becomes {id: registered name, lvl: level} in a list under "enchantments",
            // stored at "mafishaimod:carried_enchantments"; an earlier tag under that key is
            // replaced.
            enchantments.entrySet().forEach(entry -> {
                CompoundTag enchCompound = new CompoundTag();
                enchCompound.putString("id", entry.getKey().getRegisteredName());
                enchCompound.putInt("lvl", entry.getIntValue());
                enchantmentList.add(enchCompound);
            });

            enchantmentTag.put("enchantments", enchantmentList);
            entity.getPersistentData().put("mafishaimod:carried_enchantments", enchantmentTag);
        }
    }
}
