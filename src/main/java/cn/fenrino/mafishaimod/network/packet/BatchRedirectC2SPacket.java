/*
 * Server-side handling of a client request that aims a batch of thrown enchanted items at one
 * target point in a chosen formation. Each item is resolved by id in the sender's level and
 * skipped if another entity owns it. A stuck item is first freed from the ground. Each item then
 * gets a unit direction toward its own scattered target, bent by a formation perturbation, and a
 * speed derived from its redirect level.
 */
package cn.fenrino.mafishaimod.network.packet;

import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;
import cn.fenrino.mafishaimod.event.FormationManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class BatchRedirectC2SPacket implements CustomPacketPayload {

    public static final Type<BatchRedirectC2SPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("mafishaimod", "batch_redirect_c2s"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BatchRedirectC2SPacket> STREAM_CODEC =
            CustomPacketPayload.codec(
                    (packet, buf) -> packet.write(buf),
                    buf -> BatchRedirectC2SPacket.read(buf)
            );

    private final List<Integer> entityIds;
    private final Vec3 targetPos;
    /**
     * Ordinal into FormationManager.FormationType, sent as a VarInt; handle maps out-of-range
     * values to FAN.
     */
    private final int formationType;
    private final Vec3 lookDir;

    public BatchRedirectC2SPacket(List<Integer> entityIds, Vec3 targetPos, int formationType, Vec3 lookDir) {
        this.entityIds = entityIds;
        this.targetPos = targetPos;
        this.formationType = formationType;
        this.lookDir = lookDir;
    }

    /**
     * Wire order is count, ids, target, formation and look direction, and write emits them in the
     * same order; id capacity is capped by the readable bytes, as in the activate packet.
     */
    public static BatchRedirectC2SPacket read(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<Integer> ids = new ArrayList<>(Math.min(size, buf.readableBytes() / Integer.BYTES));
        for (int i = 0; i < size; i++) {
            ids.add(buf.readInt());
        }
        Vec3 targetPos = buf.readVec3();
        int formationType = buf.readVarInt();
        Vec3 lookDir = buf.readVec3();
        return new BatchRedirectC2SPacket(ids, targetPos, formationType, lookDir);
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(entityIds.size());
        for (int id : entityIds) {
            buf.writeInt(id);
        }
        buf.writeVec3(targetPos);
        buf.writeVarInt(formationType);
        buf.writeVec3(lookDir);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final BatchRedirectC2SPacket data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() == null || context.player().level() == null) return;

            FormationManager.FormationType[] values = FormationManager.FormationType.values();
            FormationManager.FormationType formation;
            // Any index outside the enum, e.g. -1 or values.length, falls back to FAN instead of
            // throwing.
            if (data.formationType >= 0 && data.formationType < values.length) {
                formation = values[data.formationType];
            } else {
                formation = FormationManager.FormationType.FAN;
            }

            // total and i count every sent id, including ones that no longer resolve, so each
            // item's scatter and perturbation slot follows its position in the client's list and
            // missing entities leave gaps.
            int total = data.entityIds.size();

            for (int i = 0; i < total; i++) {
                Entity entity = context.player().level().getEntity(data.entityIds.get(i));
                if (entity instanceof ThrownEnchantedItem thrownItem) {
                    Entity owner = thrownItem.getOwner();
                    // Unlike the activate packet, this path has no UBW-blade check: any thrown
                    // enchanted item that is unowned or owned by the sender is redirected, and its
                    // owner is left unchanged.
                    if (owner != null && !owner.is(context.player())) continue;

                    // 计算该实体的 scatter 偏移
                    Vec3 scatter = FormationManager.getTargetScatter(i, total, data.lookDir);
                    Vec3 actualTarget = data.targetPos.add(scatter);

                    // 如果在插地状态，传送脱离
                    if (thrownItem.isStuckInGround()) {
                        // A stuck item is first moved half a block along the line to its target,
                        // so the direction below is computed from the freed position.
                        Vec3 escapeDir = actualTarget.subtract(thrownItem.position()).normalize();
                        Vec3 escapePos = thrownItem.position().add(escapeDir.scale(0.5));
                        thrownItem.setPos(escapePos.x, escapePos.y, escapePos.z);
                        thrownItem.setStuckInGround(false);
                    }

                    // 计算主方向
                    Vec3 mainDirection = actualTarget.subtract(thrownItem.position()).normalize();

                    // 获取阵型扰动
                    Vec3 perturbation = FormationManager.getFormationPerturbation(i, total, formation, data.lookDir);

                    // 合并方向
                    Vec3 finalDirection = mainDirection.add(perturbation.scale(0.3)).normalize();

                    // 保留 redirectLevel，获取基础速度
                    int redirectLevel = thrownItem.getRedirectLevel();
                    // A non-positive level is treated as 2 for the speed only and is not written
                    // back; speed = 1 + (level - 1) * 0.5, so levels 1, 2 and 3 give 1.0, 1.5 and
                    // 2.0.
                    if (redirectLevel <= 0) redirectLevel = 2;
                    double baseSpeed = 1.0 + (redirectLevel - 1) * 0.5;

                    // finalDirection is normalized, so the velocity's magnitude is baseSpeed, and
                    // the perturbation weighted by 0.3 only tilts it.
                    thrownItem.setDeltaMovement(finalDirection.scale(baseSpeed));
                    thrownItem.setNoGravity(true);
                }
            }
        });
    }
}
