/*
 * Lets a client report that it slashed across an execute line on an entity or a block, and lets
 * the server check the claim and carry out the kill. A packet holds either an entity id or a block
 * position, with -1 as the id for the block form, plus the slash angle in radians. On the server,
 * handle checks the main-hand enchantment, the distance and that ExecuteLineManager holds a line
 * for the target, then compares angles with checkAngle. A match removes the line, sends an
 * ExecuteLineKillS2CPacket to nearby clients, and removes the block or kills the entity.
 */
package cn.fenrino.mafishaimod.network.packet;

import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineData;
import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineEnchantmentHelper;
import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ExecuteLineSlashC2SPacket implements CustomPacketPayload {
    public static final Type<ExecuteLineSlashC2SPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("mafishaimod", "execute_line_slash_c2s")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, ExecuteLineSlashC2SPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (payload, buf) -> payload.write(buf),
            buf -> read(buf)
    );

    /**
     * -1 means there is no entity target, and handle then takes the block branch.
     */
    private final int targetEntityId;
    /**
     * Null for an entity target; write sends a presence flag before it, so null never reaches
     * writeBlockPos.
     */
    private final BlockPos targetBlockPos;
    private final float slashAngle;

    /**
     * Entity form; the block position stays null.
     */
    public ExecuteLineSlashC2SPacket(int targetEntityId, float slashAngle) {
        this(targetEntityId, null, slashAngle);
    }

    /**
     * Block form; the id -1 steers handle into the block branch.
     */
    public ExecuteLineSlashC2SPacket(BlockPos targetBlockPos, float slashAngle) {
        this(-1, targetBlockPos, slashAngle);
    }

    public ExecuteLineSlashC2SPacket(int targetEntityId, BlockPos targetBlockPos, float slashAngle) {
        this.targetEntityId = targetEntityId;
        this.targetBlockPos = targetBlockPos;
        this.slashAngle = slashAngle;
    }

    /**
     * Mirrors write: plain int id, presence flag, BlockPos only when the flag is true, then the
     * float angle.
     */
    public static ExecuteLineSlashC2SPacket read(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readInt();
        boolean hasBlock = buf.readBoolean();
        BlockPos pos = hasBlock ? buf.readBlockPos() : null;
        float angle = buf.readFloat();
        return new ExecuteLineSlashC2SPacket(entityId, pos, angle);
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeInt(this.targetEntityId);
        buf.writeBoolean(this.targetBlockPos != null);
        if (this.targetBlockPos != null) {
            buf.writeBlockPos(this.targetBlockPos);
        }
        buf.writeFloat(this.slashAngle);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ExecuteLineSlashC2SPacket data, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                if (!ExecuteLineEnchantmentHelper.hasExecuteLineEnchantment(player.getMainHandItem(), player)) {
                    return;
                }

                // The entity branch wins whenever the id is not -1, so a block position sent
                // alongside it is ignored.
                if (data.targetEntityId != -1) {
                    var target = player.level().getEntity(data.targetEntityId);
                    if (target == null) return;

                    // The ender dragon may be slashed from up to 64 blocks away; every other
                    // entity needs to be within 10.
                    double maxDistance = (target instanceof EnderDragon) ? 64.0 : 10.0;
                    if (player.distanceTo(target) > maxDistance) return;

                    var lineData = ExecuteLineManager.getExecuteLineData(data.targetEntityId);
                    if (lineData == null) return;

                    if (checkAngle(lineData, data.slashAngle)) {
                        performExecuteEntity(player, target);
                    }
                } else if (data.targetBlockPos != null) {
                    // 100.0 is 10 squared, so blocks share the 10-block reach, measured to the
                    // block centre without a square root.
                    if (player.position().distanceToSqr(data.targetBlockPos.getCenter()) > 100.0) return;
                    // Only a block the player may break: build rights, spawn protection, not unbreakable.
                    if (!player.mayBuild() || !player.level().mayInteract(player, data.targetBlockPos)
                            || player.level().getBlockState(data.targetBlockPos).getDestroySpeed(player.level(), data.targetBlockPos) < 0) return;

                    // No line means none was spawned here or it was already used, and the slash
                    // does nothing.
                    var lineData = ExecuteLineManager.getExecuteLineData(data.targetBlockPos);
                    if (lineData == null) return;

                    if (checkAngle(lineData, data.slashAngle)) {
                        performExecuteBlock(player, data.targetBlockPos);
                    }
                }
            }
        });
    }

    private static boolean checkAngle(ExecuteLineData lineData, float slashAngle) {
        float lineAngle = lineData.getAngle();
        float angleDiff = Math.abs(normalizeAngle(slashAngle - lineAngle));
        return angleDiff <= Math.toRadians(20.0);
    }

    /**
     * The line is removed first, so a repeated slash packet finds no line. The effect goes to
     * every player tracking the block's chunk, and the block becomes air with only the
     * client-update flag, so neighbours are not notified.
     */
    private static void performExecuteBlock(ServerPlayer player, BlockPos pos) {
        ExecuteLineManager.removeExecuteLine(pos);
        PacketDistributor.sendToPlayersTrackingChunk((ServerLevel) player.level(), new ChunkPos(pos), new ExecuteLineKillS2CPacket(-1, pos.getCenter()));
        player.level().setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * The effect is placed at half the target's bounding-box height and sent to everyone tracking
     * the target, plus the target itself when it is a player.
     */
    private static void performExecuteEntity(ServerPlayer attacker, Entity target) {
        ExecuteLineManager.removeExecuteLine(target.getId());
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target, new ExecuteLineKillS2CPacket(target.getId(), target.position().add(0, target.getBbHeight() / 2.0f, 0)));
        // The dragon gets zero health and the dying phase, so its own death sequence runs instead
        // of it vanishing.
        if (target instanceof EnderDragon dragon) {
            dragon.setHealth(0);
            dragon.getPhaseManager().setPhase(EnderDragonPhase.DYING);
        } else if (target instanceof ServerPlayer) {
            // A player dies as from any other kill; discarding would leave it removed but connected.
            target.kill((ServerLevel) attacker.level());
        } else {
            // Any other entity is removed outright rather than killed, so it skips the usual death
            // handling.
            target.discard();
        }
    }

    /**
     * Adds or subtracts whole turns until the value lies in [-π, π]; the loops cope with inputs
     * several turns out, e.g. 7.0 becomes 7.0 − 2π ≈ 0.717.
     */
    private static float normalizeAngle(float angle) {
        while (angle > Math.PI) angle -= 2 * Math.PI;
        while (angle < -Math.PI) angle += 2 * Math.PI;
        return angle;
    }
}
