/*
 * Turns a dropped carried-entity item back into its entity on the server. When an item entity
 * holding a CarriedEntityItem with carried-entity data joins a level, the entity is loaded from
 * the stored NBT at the item's position. The join is then cancelled, so the item entity never
 * enters the level. The restored entity gets a fresh UUID, the stack's enchantments copied into
 * its persistent data, and the stored health before it is added.
 */
package cn.fenrino.mafishaimod.event;

import cn.fenrino.mafishaimod.component.CarriedEntityData;
import cn.fenrino.mafishaimod.component.ModDataComponents;
import cn.fenrino.mafishaimod.item.CarriedEntityItem;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

@EventBusSubscriber(modid = "mafishaimod")
public class OnCarriedEntityItemDrop {

    @SubscribeEvent
    public static void onItemEntityJoinWorld(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof ItemEntity itemEntity)) {
            return;
        }

        // Only a server level can load and add the restored entity; on the client the item joins
        // as usual.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }

        ItemStack stack = itemEntity.getItem();
        if (!(stack.getItem() instanceof CarriedEntityItem)) {
            return;
        }

        // A CarriedEntityItem without the component stays in the world as a plain item.
        CarriedEntityData data = stack.get(ModDataComponents.CARRIED_ENTITY.get());
        if (data == null) {
            return;
        }

        Vec3 pos = itemEntity.position();

        // The callback places the loaded entity at the dropped item's position instead of where it
        // stood when it was saved.
        Entity entity = EntityType.loadEntityRecursive(
                data.entityNbt(),
                serverLevel,
                EntitySpawnReason.LOAD,
                e -> {
                    e.setPos(pos.x, pos.y, pos.z);
                    return e;
                }
        );

        if (entity != null) {
            // Cancelled only once the entity has loaded, so NBT that fails to load leaves the
            // item in the world.
            event.setCanceled(true);
            // The NBT still carries the UUID saved at pickup. A random UUID stops two entities
            // from sharing one when the same data is spawned more than once.
            entity.setUUID(UUID.randomUUID());

            saveEnchantmentsToEntity(stack, entity);
            if (entity instanceof LivingEntity livingEntity) {
                // The NBT holds the health from pickup time, while currentHealth includes damage
                // taken while blocking, so the stored value overrides it.
                livingEntity.setHealth(data.currentHealth());
            }

            serverLevel.addFreshEntity(entity);
            return;
        }
    }

    /**
     * Writes {enchantments:[{id, lvl}, ...]} under mafishaimod:carried_enchantments; for example,
     * Sharpness 3 becomes id "minecraft:sharpness", lvl 3. A stack with no enchantments writes
     * nothing.
     */
    private static void saveEnchantmentsToEntity(ItemStack stack, Entity entity) {
        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);

        if (enchantments.isEmpty()) {
            return;
        }

        CompoundTag enchantmentTag = new CompoundTag();
        ListTag enchantmentList = new ListTag();

        enchantments.entrySet().forEach(entry -> {
            Holder<Enchantment> enchantmentHolder = entry.getKey();
            int level = entry.getIntValue();

            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("id", enchantmentHolder.getRegisteredName());
            entryTag.putInt("lvl", level);
            enchantmentList.add(entryTag);
        });

        enchantmentTag.put("enchantments", enchantmentList);
        entity.getPersistentData().put("mafishaimod:carried_enchantments", enchantmentTag);
    }
}
