package cn.fenrino.mafishaimod.client.renderer;

import cn.fenrino.mafishaimod.component.CarriedEntityData;
import cn.fenrino.mafishaimod.component.ModDataComponents;
import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;
import cn.fenrino.mafishaimod.item.CarriedEntityItem;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a thrown item, or the mob a carried-entity item holds, pointing along its flight.
 */
public class ThrownEnchantedItemRenderer extends EntityRenderer<ThrownEnchantedItem, ThrownEnchantedItemRenderState> {
    private final ItemModelResolver itemModelResolver;

    public ThrownEnchantedItemRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemModelResolver = context.getItemModelResolver();
    }

    @Override
    public ThrownEnchantedItemRenderState createRenderState() {
        return new ThrownEnchantedItemRenderState();
    }

    @Override
    public void extractRenderState(ThrownEnchantedItem entity, ThrownEnchantedItemRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // 插值旋转，UBWBladeSpawner 会把 yRotO/xRotO 设成初始朝向
        state.yRot = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        state.xRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        state.isFoil = entity.isFoil();
        // The synced stack is the only one the client reliably has; the pickup stack is server-side.
        ItemStack stack = entity.getItemStack();
        state.carriedEntityData = stack.getItem() instanceof CarriedEntityItem
                ? stack.get(ModDataComponents.CARRIED_ENTITY.get())
                : null;
        // NONE applies no hand or GUI offsets, so only the rotation below orients the model.
        this.itemModelResolver.updateForNonLiving(state.item, stack, ItemDisplayContext.NONE, entity);
    }

    /**
     * Projectile angles: yaw from the horizontal motion, pitch positive upwards. After the yaw and
     * pitch turns, local +Z is the flight direction. A mob's up axis and an item sprite's tip (its
     * upper-right diagonal) are turned onto +Z, so a blade falling at pitch -90 points down and a
     * mob rising at pitch 90 stands upright.
     */
    @Override
    public void submit(ThrownEnchantedItemRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(state.yRot));
        poseStack.mulPose(Axis.XP.rotationDegrees(-state.xRot));
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));

        CarriedEntityData carriedData = state.carriedEntityData;
        if (carriedData != null) {
            float scale = CarriedEntityRenderHelper.calculateScale(carriedData, 0.5f, 0.1f, 0.4f);
            poseStack.scale(scale, scale, scale);
            // Any exception is swallowed so that popPose still runs and the pose stack stays balanced.
            try {
                // 静态姿势，不播放走路动画
                CarriedEntityRenderHelper.renderEntity(carriedData, poseStack, collector, state.lightCoords, true);
            } catch (Exception e) {
                // Rendering failed, silently skip
            }
        } else if (!state.item.isEmpty()) {
            // 物品贴图的尖端在右上角，转 45° 使其朝向 +Y（再由上面的 90° 转到飞行方向）
            poseStack.mulPose(Axis.ZP.rotationDegrees(45.0F));
            state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        }

        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }
}
