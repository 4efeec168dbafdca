/*
 * Turns a whole entity into a single item and back again. createFromEntity serializes the entity
 * to NBT and stores it, with a name, type, size, health and custom-name summary, in a data
 * component on a new stack. useOn, on the server only, rebuilds the entity from that NBT next to
 * the clicked face and gives it a new UUID and the stored health. It empties the player's hand
 * only if the world accepts the entity. Enchantments make a round trip: useOn copies the stack's
 * enchantments into the entity's persistent data under CARRIED_ENCHANTMENTS_TAG, and
 * createFromEntity moves them back onto the next stack and deletes the tag.
 */
package cn.fenrino.mafishaimod.item;

import cn.fenrino.mafishaimod.component.CarriedEntityData;
import cn.fenrino.mafishaimod.component.ModDataComponents;

import com.mojang.logging.LogUtils;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public class CarriedEntityItem extends Item {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Key in the entity's persistent data. It holds a compound whose "enchantments" list has one
     * {id, lvl} tag per enchantment. saveEnchantmentsToEntity writes it and
     * restoreEnchantmentsFromEntity consumes it.
     */
    public static final String CARRIED_ENCHANTMENTS_TAG = "mafishaimod:carried_enchantments";

    public CarriedEntityItem(Properties properties) {
        // Each stack holds one entity's data in its component, so stacking is capped at one.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // On the client, or when the stack has no carried data, the method falls through to PASS
        // without doing anything.
        if (context.getLevel() instanceof ServerLevel serverWorld) {
            ItemStack stack = context.getItemInHand();
            CarriedEntityData carriedData = stack.get(ModDataComponents.CARRIED_ENTITY.get());

            if (carriedData != null) {
                BlockPos pos = context.getClickedPos();
                // 计算生成位置（点击的方块上方）
                Vec3 spawnPos = Vec3.atBottomCenterOf(pos.relative(context.getClickedFace()));

                // The callback moves the loaded entity to the spawn point before it is returned. A
                // null result, for example when the tag has no usable type id, leads to PASS with
                // the stack kept.
                Entity entity = EntityType.loadEntityRecursive(carriedData.entityNbt(), serverWorld, EntitySpawnReason.LOAD, (loadedEntity) -> {
                    loadedEntity.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
                    return loadedEntity;
                });

                if (entity != null) {
                    // The stored NBT still holds the UUID the entity had when it was captured, so
                    // a fresh UUID keeps the respawned entity from clashing with an entity that
                    // already exists.
                    entity.setUUID(UUID.randomUUID());

                    saveEnchantmentsToEntity(stack, entity);

                    if (entity instanceof LivingEntity livingEntity) {
                        // Health comes from the summary field and overrides the value loaded from
                        // NBT. Both values were taken from the same entity in createFromEntity.
                        livingEntity.setHealth(carriedData.currentHealth());
                    }

                    // If the world rejects the entity, the stack stays in hand and the method
                    // returns PASS.
                    if (serverWorld.addFreshEntity(entity)) {
                        context.getPlayer().setItemInHand(context.getHand(), ItemStack.EMPTY);
                        return InteractionResult.SUCCESS;
                    }
                }
            }
        }

        return InteractionResult.PASS;
    }

    /**
     * Writes each enchantment as {id: registered name, lvl: level}. Sharpness III, for example,
     * becomes {id:"minecraft:sharpness", lvl:3}. If the stack has no enchantments, nothing is
     * written and the entity's persistent data is left as it was.
     */
    private void saveEnchantmentsToEntity(ItemStack stack, Entity entity) {
        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);

        if (!enchantments.isEmpty()) {
            CompoundTag enchantmentTag = new CompoundTag();

            ListTag enchantmentList = new ListTag();
            enchantments.entrySet().forEach(entry -> {
                CompoundTag tag = new CompoundTag();
                tag.putString("id", entry.getKey().getRegisteredName());
                tag.putInt("lvl", entry.getIntValue());
                enchantmentList.add(tag);
            });
            enchantmentTag.put("enchantments", enchantmentList);

            entity.getPersistentData().put(CARRIED_ENCHANTMENTS_TAG, enchantmentTag);
        }
    }

    @Override
    public Component getName(ItemStack stack) {
        CarriedEntityData data = stack.get(ModDataComponents.CARRIED_ENTITY.get());
        if (data != null) {
            // A stack with carried data is named from the stored data rather than the item's
            // translation key.
            return Component.literal(data.getDisplayName());
        }
        return super.getName(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltipAdder, TooltipFlag flag) {
        CarriedEntityData data = stack.get(ModDataComponents.CARRIED_ENTITY.get());
        if (data != null) {
            float currentHealth = data.currentHealth();
            float maxHealth = data.maxHealth();

            // Non-living entities are saved with a max health of 0, so they get no health line. A
            // stored 12.5 of 20 shows as "❤ 12.5 / 20.0".
            if (maxHealth > 0) {
                String healthText = String.format("%.1f / %.1f", currentHealth, maxHealth);
                tooltipAdder.accept(Component.literal("❤ " + healthText).withStyle(ChatFormatting.RED));
            }

            // The gray entity-type line is added only when the entity had a custom name.
            if (data.customName().isPresent()) {
                tooltipAdder.accept(Component.literal(data.entityTypeName()).withStyle(ChatFormatting.GRAY));
            }
        }
        super.appendHoverText(stack, context, display, tooltipAdder, flag);
    }

    /**
     * Creates a carried-entity stack and fills it from a live entity. The stored UUID is random
     * and does not match the entity's own UUID.
     */
    public static ItemStack createFromEntity(Entity entity) {
        ItemStack stack = new ItemStack(ModItems.CARRIED_ENTITY.get());

        // Runs before the entity is saved, so the stripped carried-enchantments tag stays out of
        // the stored NBT.
        restoreEnchantmentsFromEntity(entity, stack);

        // The collector is closed when the try block ends and reports any problems from the save
        // to the logger.
        try (ProblemReporter.ScopedCollector problemReporter = new ProblemReporter.ScopedCollector(LOGGER)) {
            TagValueOutput tagValueOutput = TagValueOutput.createWithContext(problemReporter, entity.registryAccess());

            entity.saveWithoutId(tagValueOutput);

            // saveWithoutId leaves out the type id, and it is put back here so the tag can be
            // loaded as the right entity type later. When getEncodeId returns null, no id is
            // added.
            String encodeId = entity.getEncodeId();
            if (encodeId != null) {
                tagValueOutput.putString("id", encodeId);
            }
            CompoundTag nbt = tagValueOutput.buildResult();

            // This is the registry key as a string, such as "minecraft:pig". The description on
            // the next line gives the translated type name instead.
            String entityTypeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();

            java.util.Optional<String> customName = java.util.Optional.empty();
            if (entity.hasCustomName() && entity.getCustomName() != null) {
                customName = java.util.Optional.of(entity.getCustomName().getString());
            }

            // These stay 0 for non-living entities, and that 0 is what hides the tooltip's health
            // line.
            float currentHealth = 0.0F;
            float maxHealth = 0.0F;
            if (entity instanceof LivingEntity livingEntity) {
                currentHealth = livingEntity.getHealth();
                maxHealth = livingEntity.getMaxHealth();
            }

            CarriedEntityData data = new CarriedEntityData(
                    nbt,
                    entity.getType().getDescription().getString(),
                    entityTypeId,
                    entity.getBbWidth(),
                    entity.getBbHeight(),
                    UUID.randomUUID(),  // entityUuid
                    customName,
                    currentHealth,
                    maxHealth
            );

            stack.set(ModDataComponents.CARRIED_ENTITY.get(), data);
        }

        return stack;
    }

    /**
     * Rebuilds the stack's enchantments from the entity's persistent-data tag. An entry is skipped
     * if it has no id, has a level of 0 or less, has an id that does not parse, or names an
     * enchantment missing from the registry. For example, entries {id:"minecraft:sharpness",lvl:3}
     * and {id:"",lvl:2} yield Sharpness III only.
     */
    private static void restoreEnchantmentsFromEntity(Entity entity, ItemStack stack) {
        CompoundTag persistentData = entity.getPersistentData();

        if (persistentData.contains(CARRIED_ENCHANTMENTS_TAG)) {
            CompoundTag enchantmentTag = persistentData.getCompoundOrEmpty(CARRIED_ENCHANTMENTS_TAG);
            ListTag enchantmentList = enchantmentTag.getListOrEmpty("enchantments");

            if (!enchantmentList.isEmpty()) {
                ItemEnchantments.Mutable mutableEnchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);

                for (int i = 0; i < enchantmentList.size(); i++) {
                    if (enchantmentList.get(i) instanceof CompoundTag enchantmentData) {
                        String id = enchantmentData.getStringOr("id", "");
                        int level = enchantmentData.getIntOr("lvl", 0);

                        if (!id.isEmpty() && level > 0) {
                            Registry<Enchantment> enchantmentRegistry = entity.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
                            Identifier enchantId = Identifier.tryParse(id);
                            if (enchantId != null) {
                                enchantmentRegistry.get(ResourceKey.create(Registries.ENCHANTMENT, enchantId))
                                        .ifPresent(enchantmentHolder -> {
                                            mutableEnchantments.set(enchantmentHolder, level);
                                        });
                            }
                        }
                    }
                }

                // The component is set only if at least one entry resolved. Otherwise the stack
                // keeps no enchantments.
                if (!mutableEnchantments.keySet().isEmpty()) {
                    stack.set(DataComponents.ENCHANTMENTS, mutableEnchantments.toImmutable());
                }

                // The tag is removed whenever the list had entries, even if none of them resolved.
                // A tag whose list is empty is left in place.
                persistentData.remove(CARRIED_ENCHANTMENTS_TAG);
            }
        }
    }
}
