// Stand-in for Minecraft's EntityType (the game is not available here): only what this mod calls.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EyeOfEnder;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.loot.LootTable;

public class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", Builder.of(ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F));
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", Builder.of(EnderDragon::new, MobCategory.MONSTER).sized(16.0F, 8.0F));
    public static final EntityType<ThrownEnderpearl> ENDER_PEARL = register("ender_pearl", Builder.<ThrownEnderpearl>of(ThrownEnderpearl::new, MobCategory.MISC).sized(0.25F, 0.25F));
    /**
     * This stub gives the enderman type no factory, so create returns null for it, unlike the
     * game, where it builds an enderman.
     */
    public static final EntityType<Entity> ENDERMAN = register("enderman", Builder.<Entity>of(null, MobCategory.MONSTER).sized(0.6F, 2.9F));
    public static final EntityType<EyeOfEnder> EYE_OF_ENDER = register("eye_of_ender", Builder.<EyeOfEnder>of(EyeOfEnder::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<FishingHook> FISHING_BOBBER = register("fishing_bobber", Builder.<FishingHook>of(FishingHook::new, MobCategory.MISC).noSave().sized(0.25F, 0.25F));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", Builder.of(LightningBolt::new, MobCategory.MISC).noSave().sized(0.0F, 0.0F));
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>of(null, MobCategory.MISC).noSave().sized(0.6F, 1.8F).eyeHeight(1.62F));
    public static final EntityType<WindCharge> WIND_CHARGE = register("wind_charge", Builder.<WindCharge>of(WindCharge::new, MobCategory.MISC).sized(0.3125F, 0.3125F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final boolean serialize;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(Builder<T> builder, ResourceKey<EntityType<?>> key) {
        this.factory = builder.factory;
        this.category = builder.category;
        this.width = builder.width;
        this.height = builder.height;
        this.eyeHeight = builder.eyeHeight >= 0.0F ? builder.eyeHeight : builder.height * 0.85F;
        this.serialize = builder.serialize;
        this.key = key;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        EntityType<T> type = builder.build(key);
        BuiltInRegistries.ENTITY_TYPE.register(key, type);
        return type;
    }

    /** A new entity of this type in the level, or null when this type has no factory (a type the stand-in only names). */
    public T create(Level level, EntitySpawnReason reason) {
        return this.factory == null ? null : this.factory.create(this, level);
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    public float getEyeHeight() {
        return this.eyeHeight;
    }

    public boolean canSerialize() {
        return this.serialize;
    }

    public String getDescriptionId() {
        Identifier id = this.key.identifier();
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() {
        return Component.translatable(this.getDescriptionId());
    }

    /** "<namespace>:entities/<path>" for every type except MISC ones, which drop no loot. */
    public Optional<ResourceKey<LootTable>> getDefaultLootTable() {
        if (this.category == MobCategory.MISC) {
            return Optional.empty();
        }
        Identifier id = this.key.identifier();
        return Optional.of(ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath())));
    }

    /** Builds an entity from its saved tag (which must hold "id"), then hands it to {@code onLoaded}; null if the id is unknown. */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, EntitySpawnReason reason, Function<Entity, Entity> onLoaded) {
        Identifier id = Identifier.tryParse(tag.getStringOr("id", ""));
        if (id == null) {
            return null;
        }
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        if (type == null) {
            return null;
        }
        Entity entity = type.create(level, reason);
        if (entity == null) {
            return null;
        }
        // Only this one entity is loaded. The game's version also builds each entity listed under
        // "Passengers" in the tag and mounts it; those are skipped here.
        entity.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
        return onLoaded.apply(entity);
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private float eyeHeight = -1.0F;
        private boolean serialize = true;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> noSave() {
            this.serialize = false;
            return this;
        }

        /** Client and server share entities here, so there is no tracking range. */
        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        /** Client and server share entities here, so there are no position updates to space out. */
        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this, key);
        }
    }
}
