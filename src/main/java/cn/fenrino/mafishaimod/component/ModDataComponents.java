/*
 * Registers one item data component, carried_entity, in the mafishaimod namespace, giving it
 * CarriedEntityData's codecs. register must receive the mod event bus during setup before
 * CARRIED_ENTITY.get() can resolve.
 */
package cn.fenrino.mafishaimod.component;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {

    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(
                    Registries.DATA_COMPONENT_TYPE,
                    "mafishaimod"
            );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CarriedEntityData>>
            CARRIED_ENTITY = DATA_COMPONENTS.register(
            "carried_entity",
            () -> DataComponentType.<CarriedEntityData>builder()
                    .persistent(CarriedEntityData.CODEC)
                    .networkSynchronized(CarriedEntityData.STREAM_CODEC)
                    .build()
    );

    public static void register(IEventBus eventBus) {
        DATA_COMPONENTS.register(eventBus);
    }
}
