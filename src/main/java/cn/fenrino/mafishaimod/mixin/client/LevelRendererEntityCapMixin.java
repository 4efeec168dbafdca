/*
 * Limits how many entities the level renderer walks in extractVisibleEntities by wrapping the
 * level's render iterable in a counting iterator. Once the cap is reached, the iterator reports no
 * more entities, so the rest are skipped for that pass. A warning with the world's total entity
 * count is logged at most once every 5 seconds.
 */
package cn.fenrino.mafishaimod.mixin.client;

import java.util.Iterator;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Caps the number of entities LevelRenderer processes each frame.
 */
@Mixin(LevelRenderer.class)
public class LevelRendererEntityCapMixin {

    @Unique
    private static final int MAX_RENDERED_ENTITIES = 2000;

    @Unique
    private static final Logger MAFISHAIMOD$LOGGER =
            LoggerFactory.getLogger("MafishAI-EntityCap");

    @Unique
    private static long mafishaimod$lastCapLogTime = 0;

    @Redirect(method = "extractVisibleEntities",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/client/multiplayer/ClientLevel;entitiesForRendering()Ljava/lang/Iterable;"))
    private Iterable<Entity> mafishaimod$limitRenderedEntities(ClientLevel level) {
        Iterable<Entity> original = level.entitiesForRendering();
        // A fresh iterator and count are made on each iterator() call, so each render pass starts
        // counting from zero.
        return () -> {
            final Iterator<Entity> iter = original.iterator();
            return new Iterator<>() {
                int count = 0;
                @Override
                public boolean hasNext() {
                    // After 2000 calls to next, hasNext returns false even when the underlying
                    // iterator has more, so entities later in iteration order are not extracted.
                    if (count >= MAX_RENDERED_ENTITIES) {
                        long now = System.currentTimeMillis();
                        // The static timestamp throttles the warning: for example, a cap hit at 0
                        // ms logs, and the next log needs a hit after 5000 ms.
                        if (now - mafishaimod$lastCapLogTime > 5000) {
                            mafishaimod$lastCapLogTime = now;
                            MAFISHAIMOD$LOGGER.warn("[EntityCap] Capping rendered entities at {}, total in world: {}",
                                    MAX_RENDERED_ENTITIES, level.getEntityCount());
                        }
                        return false;
                    }
                    return iter.hasNext();
                }
                @Override
                public Entity next() {
                    count++;
                    return iter.next();
                }
            };
        };
    }
}
