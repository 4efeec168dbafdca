/*
 * Stores a snapshot of a picked-up entity on an item stack: its saved NBT, type name and id, size,
 * UUID, optional custom name and current and maximum health. The two codecs encode the same nine
 * fields in the same order. One saves the data with the item and the other sends it to clients.
 * The drop and shield handlers read the data back, rebuild the entity from entityNbt and update
 * currentHealth.
 */
package cn.fenrino.mafishaimod.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public record CarriedEntityData(
        CompoundTag entityNbt,
        String entityTypeName,
        String entityTypeId,
        float entityWidth,
        float entityHeight,
        UUID uniqueId,
        Optional<String> customName,
        float currentHealth,
        float maxHealth
) {
    /**
     * The saved form. Every key is required except custom_name, which uses optionalFieldOf, so a
     * missing key decodes to Optional.empty instead of failing.
     */
    public static final Codec<CarriedEntityData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    CompoundTag.CODEC.fieldOf("entity_nbt").forGetter(CarriedEntityData::entityNbt),
                    Codec.STRING.fieldOf("entity_type").forGetter(CarriedEntityData::entityTypeName),
                    Codec.STRING.fieldOf("entity_type_id").forGetter(CarriedEntityData::entityTypeId),
                    Codec.FLOAT.fieldOf("width").forGetter(CarriedEntityData::entityWidth),
                    Codec.FLOAT.fieldOf("height").forGetter(CarriedEntityData::entityHeight),
                    UUIDUtil.CODEC.fieldOf("unique_id").forGetter(CarriedEntityData::uniqueId),
                    Codec.STRING.optionalFieldOf("custom_name").forGetter(CarriedEntityData::customName),
                    Codec.FLOAT.fieldOf("current_health").forGetter(CarriedEntityData::currentHealth),
                    Codec.FLOAT.fieldOf("max_health").forGetter(CarriedEntityData::maxHealth)
            ).apply(instance, CarriedEntityData::new)
    );

    /**
     * The network form. composite hands the decoded values to the constructor by position, so
     * these pairs must stay in the record's component order. The custom name is written with a
     * presence flag before the string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CarriedEntityData> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG,
                    CarriedEntityData::entityNbt,
                    ByteBufCodecs.STRING_UTF8,
                    CarriedEntityData::entityTypeName,
                    ByteBufCodecs.STRING_UTF8,
                    CarriedEntityData::entityTypeId,
                    ByteBufCodecs.FLOAT,
                    CarriedEntityData::entityWidth,
                    ByteBufCodecs.FLOAT,
                    CarriedEntityData::entityHeight,
                    UUIDUtil.STREAM_CODEC,
                    CarriedEntityData::uniqueId,
                    ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8),
                    CarriedEntityData::customName,
                    ByteBufCodecs.FLOAT,
                    CarriedEntityData::currentHealth,
                    ByteBufCodecs.FLOAT,
                    CarriedEntityData::maxHealth,
                    CarriedEntityData::new
            );

    /**
     * entityTypeId must be a valid namespace:path string, because parse throws on invalid
     * characters and gives an id with no colon the minecraft namespace.
     */
    public Identifier getEntityTypeLocation() {
        return Identifier.parse(entityTypeId);
    }

    /**
     * A custom name of "Bob" returns "Bob"; an empty customName falls back to entityTypeName.
     */
    public String getDisplayName() {
        return customName.orElse(entityTypeName);
    }
}
