/*
 * Replaces the GUI drawing of stacks that carry entity data with a small 3D render of that entity.
 * The renderItem head hook checks the item and its carried-entity component, then cancels vanilla
 * drawing. It then gets an entity from a static cache or builds one from the stored NBT in the
 * client level. That entity becomes a render state with a fixed pose and lighting, which is
 * submitted into the 16-pixel slot area. The cache belongs to one client level object and is
 * cleared whenever that object changes.
 */
package cn.fenrino.mafishaimod.mixin.client;

import cn.fenrino.mafishaimod.component.CarriedEntityData;
import cn.fenrino.mafishaimod.component.ModDataComponents;
import cn.fenrino.mafishaimod.item.CarriedEntityItem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to render carried entities in GUI.
 */
@Mixin(GuiGraphics.class)
public abstract class GuiGraphicsCarriedEntityMixin {

    /**
     * Supplies the open screen, the current client level and the entity render dispatcher used
     * below.
     */
    @Shadow
    @Final
    Minecraft minecraft;

    /**
     * The GUI's 2D transform stack; its translation part (m20, m21) is added to the slot centre
     * while a screen is open.
     */
    @Shadow
    @Final
    private Matrix3x2fStack pose;
    /**
     * Queues an entity render state into a screen rectangle; the call below passes the slot's
     * bounds.
     */
    @Shadow
    public abstract void submitEntityRenderState(
            EntityRenderState entityRenderState,
            float scale,
            Vector3f translation,
            Quaternionf rotation,
            Quaternionf overrideCameraAngle,
            int x1,
            int y1,
            int x2,
            int y2
    );

    /**
     * Static, so one cache is shared by every GuiGraphics instance. It is keyed by the carried
     * data's uniqueId, so stacks with the same id reuse one entity. It holds the entities of one
     * client level only and is emptied when the level changes.
     */
    @Unique
    private static final Map<UUID, Entity> mafishaimod$guiEntityCache = new HashMap<>();
    /**
     * The level the cached entities were loaded in; it is compared by reference with
     * minecraft.level on each lookup.
     */
    @Unique
    private static Level mafishaimod$guiEntityCacheLevel;

    /**
     * Runs before renderItem's own code. Once the item and component checks pass, vanilla drawing
     * is cancelled even if the entity or render state cannot be built, so that slot is left empty.
     */
    @Inject(method = "renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/ItemStack;III)V", at = @At("HEAD"), cancellable = true)
    private void mafishaimod$replaceCarriedEntityRendering(
            LivingEntity entity,
            Level level,
            ItemStack stack,
            int x, int y, int seed,
            CallbackInfo ci
    ) {
        if (!(stack.getItem() instanceof CarriedEntityItem)) {
            return;
        }

        CarriedEntityData data = stack.get(ModDataComponents.CARRIED_ENTITY.get());
        if (data == null) {
            return;
        }

        // Cancel the default item rendering
        ci.cancel();

        // Render the carried entity instead
        Entity carriedEntity = mafishaimod$getOrCreateGuiEntity(data);
        if (carriedEntity == null) return;

        EntityRenderState renderState = mafishaimod$createEntityRenderState(carriedEntity);
        if (renderState == null) return;

        // Scale is 12 divided by the larger dimension, clamped to 4..14. Example: 0.6 by 1.8 gives
        // 12 / 1.8 ≈ 6.67, kept; 0.3 by 0.3 gives 40, cut to 14; 4.0 gives 3, raised to 4.
        float maxDim = Math.max(data.entityWidth(), data.entityHeight());
        float scale = 12.0f / maxDim;
        scale = Math.min(scale, 14.0f);
        scale = Math.max(scale, 4.0f);



        // A half turn about Z is followed by the camera tilt (0.2 rad about X, then 0.6 rad about
        // Y); the same tilt is also passed on its own as the override camera angle.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf cameraAngle = new Quaternionf()
                .rotateX(0.2f)
                .rotateY(0.6f);
        rotation.mul(cameraAngle);
        // Offsets the entity by half its bounding box height so it sits centred in the rectangle
        // rather than resting on its feet.
        Vector3f translation = new Vector3f(0, renderState.boundingBoxHeight / 2.0f, 0);

        // Calculate transformed screen position
        float transformedX = x + 8;
        // Adding 8 to x and y gives the centre of the 16-pixel slot.
        float transformedY = y + 8;
        // Account for pose transformations if a screen is open
        if (minecraft.screen != null) {
            //noinspection SuspiciousNameCombination
            transformedX += pose.m20();
            // Shifts the centre by the pose's current translation so the rectangle follows the
            // screen's GUI offset; with no screen open, the raw slot position is used.
            transformedY += pose.m21();
        }

        int halfSize = 8; // 16px item slot
        // The rectangle is the centre plus or minus 8 pixels; for example, x=10 and y=20 with no
        // screen give (10,20) to (26,36).
        submitEntityRenderState(
            renderState,
            scale,
            translation,
            rotation,
            cameraAngle,
            (int)(transformedX - halfSize),
            (int)(transformedY - halfSize),
            (int)(transformedX + halfSize),
            (int)(transformedY + halfSize)
        );
    }
    /**
     * Gets or creates a GUI entity instance.
     */
    @Unique
    private Entity mafishaimod$getOrCreateGuiEntity(CarriedEntityData data) {
        UUID cacheKey = data.uniqueId();

        // Leaving a world makes level null, and joining another gives a new object; both empty the
        // cache, so entities from one level are never reused in another.
        if (mafishaimod$guiEntityCacheLevel != this.minecraft.level) {
            mafishaimod$guiEntityCache.clear();
            mafishaimod$guiEntityCacheLevel = this.minecraft.level;
        }
        // Only non-null entities are ever stored, so a present key always yields a usable entity.
        if (mafishaimod$guiEntityCache.containsKey(cacheKey)) {
            return mafishaimod$guiEntityCache.get(cacheKey);
        }

        // Without a level nothing is created or cached, so the load is tried again on the next
        // frame.
        if (this.minecraft.level != null) {
            // Builds the entity and any stored passengers from the saved NBT. The identity
            // callback does nothing further with each loaded entity.
            Entity entity = EntityType.loadEntityRecursive(
                data.entityNbt(),
                this.minecraft.level,
                EntitySpawnReason.LOAD,
                e -> e
            );

            // A failed load is not cached, so the same data is reloaded on each later render.
            if (entity != null) {
                mafishaimod$guiEntityCache.put(cacheKey, entity);
                return entity;
            }
        }

        return null;
    }

    /**
     * Creates an EntityRenderState for submitEntityRenderState.
     * Generic method to handle type capture.
     */
    @SuppressWarnings("unchecked")
    @Unique
    private <E extends Entity, S extends EntityRenderState> EntityRenderState mafishaimod$createEntityRenderState(E entity) {
        EntityRenderDispatcher dispatcher = this.minecraft.getEntityRenderDispatcher();
        // The unchecked cast binds the renderer's entity and state types so that createRenderState
        // and extractRenderState accept this entity.
        EntityRenderer<E, S> renderer = (EntityRenderer<E, S>) dispatcher.getRenderer(entity);

        // Partial tick 0 takes the entity's state with no interpolation between ticks.
        S renderState = renderer.createRenderState(entity, 0.0f);
        renderer.extractRenderState(entity, renderState, 0.0f);

        renderState.lightCoords = 0xF000F0; // Full brightness for GUI
        // Clears the shadow pieces and the outline colour so the entity draws without a shadow or
        // a glow outline.
        renderState.shadowPieces.clear();
        renderState.outlineColor = 0;

        // Zeroing the walk animation and head rotations and setting the body yaw to 180 gives
        // every living entity the same still, front-facing pose, whatever its saved orientation.
        if (renderState instanceof LivingEntityRenderState livingRenderState) {
            livingRenderState.walkAnimationPos = 0f;
            livingRenderState.walkAnimationSpeed = 0f;
            livingRenderState.bodyRot = 180f;
            livingRenderState.yRot = 0f;
            livingRenderState.xRot = 0f;
        }

        return renderState;
    }

}
