/*
 * Server-side handling of a client request that releases a batch of UBW blade entities by id. The
 * client sends only entity ids, and the handler resolves each one against the sender's level. It
 * ignores anything that is not a UBW ThrownEnchantedItem or that is owned by another entity. A
 * blade whose item carries a stored entity is replaced by that entity rebuilt from NBT at the
 * blade's position; any other blade is lifted, made weightless and given redirect level 2 with the
 * sender as owner.
 */
package cn.fenrino.mafishaimod.network.packet;

import cn.fenrino.mafishaimod.component.CarriedEntityData;
import cn.fenrino.mafishaimod.component.ModDataComponents;
import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;
import cn.fenrino.mafishaimod.item.CarriedEntityItem;

import java.util.ArrayList;
import java.util.List;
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

public class BatchActivateC2SPacket implements CustomPacketPayload {

    public static final Type<BatchActivateC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("mafishaimod", "batch_activate_c2s"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BatchActivateC2SPacket> STREAM_CODEC =
            CustomPacketPayload.codec(
                    (packet, buf) -> packet.write(buf),
                    buf -> BatchActivateC2SPacket.read(buf)
            );

    private final List<Integer> entityIds;

    public BatchActivateC2SPacket(List<Integer> entityIds) {
        this.entityIds = entityIds;
    }

    public static BatchActivateC2SPacket read(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // Capacity is capped at the number of 4-byte ints actually left, so a claimed count of
        // 1,000,000 with 40 readable bytes preallocates 10 slots; the loop still reads the full
        // count, and reading past the buffer's end makes decoding throw.
        List<Integer> ids = new ArrayList<>(Math.min(size, buf.readableBytes() / Integer.BYTES));
        for (int i = 0; i < size; i++) {
            ids.add(buf.readInt());
        }
        return new BatchActivateC2SPacket(ids);
    }

    /**
     * Layout must mirror read: a VarInt count followed by one fixed 4-byte int per id.
     */
    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(entityIds.size());
        for (int id : entityIds) {
            buf.writeInt(id);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork moves the body onto the server thread, where entities and the level are touched.
     */
    public static void handle(final BatchActivateC2SPacket data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() == null || context.player().level() == null) return;

            for (int entityId : data.entityIds) {
                Entity entity = context.player().level().getEntity(entityId);
                if (entity instanceof ThrownEnchantedItem thrownItem && thrownItem.isUbwBlade()) {
                    Entity owner = thrownItem.getOwner();
                    // Blades with no owner are accepted and blades owned by another entity are
                    // skipped, so a player can only activate blades that are unowned or their own.
                    if (owner != null && !owner.is(context.player())) continue;

                    // 检查是否是替身物品的 thrown blade
                    ItemStack bladeItem = thrownItem.getItemStack();
                    if (bladeItem.getItem() instanceof CarriedEntityItem) {
                        // 替身物品击出：在同一位置生成原实体
                        CarriedEntityData carriedData = bladeItem.get(ModDataComponents.CARRIED_ENTITY.get());
                        if (carriedData != null) {
                            if (entity.level() instanceof ServerLevel serverLevel) {
                                // The stored NBT is loaded with the LOAD spawn reason, and the
                                // callback places each loaded entity, passengers included, at the
                                // blade's current position.
                                Entity restored = EntityType.loadEntityRecursive(
                                        carriedData.entityNbt(), serverLevel,
                                        EntitySpawnReason.LOAD,
                                        e -> {
                                            e.setPos(thrownItem.getX(), thrownItem.getY(), thrownItem.getZ());
                                            return e;
                                        });
                                if (restored != null) {
                                    // A fresh random UUID keeps the restored entity from reusing
                                    // the UUID saved in its NBT; the caster tag stores the sending
                                    // player's UUID as a string.
                                    restored.setUUID(UUID.randomUUID());
                                    restored.getPersistentData().putString("ubw_caster",
                                            context.player().getUUID().toString());
                                    // 恢复被释放实体的附魔到持久数据
                                    saveEnchantmentsToEntity(bladeItem, restored);
                                    serverLevel.addFreshEntity(restored);
                                }
                            }
                        }
                        // 销毁 thrown entity
                        thrownItem.discard();
                        // The blade is discarded even when the item has no carried data or the
                        // entity fails to load, so this path never falls through to activation.
                        continue;
                    }

                    // 激活 UBW blade
                    thrownItem.setRedirectLevel(2);
                    thrownItem.setOwner(context.player());
                    entity.setNoGravity(true);
                    // With gravity off, the half-block lift and an upward velocity of 0.1 move the
                    // blade up from the spot where it was resting.
                    entity.setPos(entity.getX(), entity.getY() + 0.5, entity.getZ());
                    entity.setDeltaMovement(new Vec3(0, 0.1, 0));
                    thrownItem.setStuckInGround(false);
                }
            }
        });
    }

    /**
     * 保存物品附魔到原实体的持久数据中
     */
    private static void saveEnchantmentsToEntity(ItemStack stack, Entity entity) {
        // Enchantments are written as a list of {id, lvl} tags, e.g. Sharpness III becomes id
        // "minecraft:sharpness" with lvl 3; an item with no enchantments writes nothing, so any
        // earlier tag under that key is left as it was.
        ItemEnchantments enchantments = stack.getOrDefault(
                DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);

        if (!enchantments.isEmpty()) {
            CompoundTag enchantmentTag = new CompoundTag();
            ListTag enchantmentList = new ListTag();

            enchantments.entrySet().forEach(entry -> {
                CompoundTag enchantTag = new CompoundTag();
                enchantTag.putString("id", entry.getKey().getRegisteredName());
                enchantTag.putInt("lvl", entry.getIntValue());
                enchantmentList.add(enchantTag);
            });

            enchantmentTag.put("enchantments", enchantmentList);
            entity.getPersistentData().put("mafishaimod:carried_enchantments", enchantmentTag);
        }
    }
}
