package cn.fenrino.mafishaimod.entity;

import cn.fenrino.mafishaimod.MafishAIMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntityTypes {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, MafishAIMod.MODID);

    /**
     * The key in build must match the registered name "thrown_enchanted_item". The box is a small
     * 0.5 cube. Clients track it 8 chunks out, because redirect and UBW aim rays reach 100 blocks,
     * and the server sends its motion often enough for loyalty and formation flight to look smooth.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownEnchantedItem>> THROWN_ENCHANTED_ITEM =
            ENTITY_TYPES.register("thrown_enchanted_item", () -> EntityType.Builder.<ThrownEnchantedItem>of(ThrownEnchantedItem::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(8)
                    .updateInterval(5)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath(MafishAIMod.MODID, "thrown_enchanted_item"))));

    /**
     * 注册所有实体类型（由主类调用）
     */
    public static void register(IEventBus eventBus) {
        // Must be called during mod construction, or the type is never registered.
        ENTITY_TYPES.register(eventBus);
    }
}
