// Stand-in for Minecraft's EntityRenderDispatcher (the game is not available here): only what this mod calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Renderers by entity type; types without a registered renderer get a plain one that only extracts the state. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context =
            new EntityRendererProvider.Context(new ItemModelResolver());
    private final EntityRenderer<Entity, EntityRenderState> plain = new Plain(context);
    private final EntityRenderer<LivingEntity, LivingEntityRenderState> plainLiving = new PlainLiving(context);

    /** Stand-in: builds the renderer from its provider, as the game does for registered renderers. */
    public void register(EntityType<?> type, EntityRendererProvider<?> provider) {
        renderers.put(type, provider.create(context));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        EntityRenderer<?, ?> renderer = renderers.get(entity.getType());
        if (renderer != null) return (EntityRenderer<? super T, ?>) renderer;
        if (entity instanceof LivingEntity) return (EntityRenderer<? super T, ?>) plainLiving;
        return plain;
    }

    private static final class Plain extends EntityRenderer<Entity, EntityRenderState> {
        Plain(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public EntityRenderState createRenderState() {
            return new EntityRenderState();
        }
    }

    private static final class PlainLiving extends EntityRenderer<LivingEntity, LivingEntityRenderState> {
        PlainLiving(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public LivingEntityRenderState createRenderState() {
            return new LivingEntityRenderState();
        }
    }
}
