/*
 * Registers every custom payload of the mod with NeoForge networking when the payload-registration
 * event fires. Each registration binds a payload type id to the stream codec that turns it into
 * bytes and to that packet's static handle method. playToServer entries are decoded and handled on
 * the server when a client sends them, and playToClient entries on the client when the server
 * sends them. The packet classes only build, encode and handle payloads, so one that is not
 * registered here has no codec or handler on the receiving side.
 */
package cn.fenrino.mafishaimod.network;

import cn.fenrino.mafishaimod.network.packet.BatchActivateC2SPacket;
import cn.fenrino.mafishaimod.network.packet.BatchRedirectC2SPacket;
import cn.fenrino.mafishaimod.network.packet.CarriedEntityAnimationS2CPacket;
import cn.fenrino.mafishaimod.network.packet.EnchantmentModifyC2SPacket;
import cn.fenrino.mafishaimod.network.packet.ExecuteLineKillS2CPacket;
import cn.fenrino.mafishaimod.network.packet.ExecuteLineSlashC2SPacket;
import cn.fenrino.mafishaimod.network.packet.ExecuteLineSpawnRequestC2SPacket;
import cn.fenrino.mafishaimod.network.packet.ExecuteLineSyncS2CPacket;
import cn.fenrino.mafishaimod.network.packet.ItemRenameC2SPacket;
import cn.fenrino.mafishaimod.network.packet.RedirectProjectileC2SPacket;
import cn.fenrino.mafishaimod.network.packet.UBWMeshReadyC2SPacket;
import cn.fenrino.mafishaimod.network.packet.UBWStateSyncS2CPacket;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The annotation lets the loader attach the static method below as a listener for this mod without
 * manual wiring; the class keeps no state.
 */
@EventBusSubscriber(modid = "mafishaimod")
public class ModNetworking {

    /**
     * Adding a packet means one more registrar call here, with playToServer or playToClient chosen
     * by which side must run its handler; the enchantment payload's codec is typed on
     * FriendlyByteBuf and still fits because the registrar accepts codecs over a supertype of
     * RegistryFriendlyByteBuf.
     */
    @SubscribeEvent
    public static void register(final RegisterPayloadHandlersEvent event) {
        // The registrar is created with version string "1", which NeoForge compares between client
        // and server, so a change to any codec's byte layout is paired with a new version string
        // to keep mismatched sides from exchanging incompatible bytes.
        final PayloadRegistrar registrar = event.registrar("1");

        // 弹射物改向 C2S
        registrar.playToServer(
                RedirectProjectileC2SPacket.TYPE,
                RedirectProjectileC2SPacket.STREAM_CODEC,
                (payload, context) -> RedirectProjectileC2SPacket.handle(payload, context)
        );

        // 注魔修改 C2S (自定义注魔台)
        registrar.playToServer(
                EnchantmentModifyC2SPacket.TYPE,
                EnchantmentModifyC2SPacket.STREAM_CODEC,
                (payload, context) -> EnchantmentModifyC2SPacket.handle(payload, context)
        );

        // 物品重命名 C2S
        registrar.playToServer(
                ItemRenameC2SPacket.TYPE,
                ItemRenameC2SPacket.STREAM_CODEC,
                (payload, context) -> ItemRenameC2SPacket.handle(payload, context)
        );

        // Carried Entity Animation S2C
        registrar.playToClient(
                CarriedEntityAnimationS2CPacket.TYPE,
                CarriedEntityAnimationS2CPacket.STREAM_CODEC,
                (payload, context) -> CarriedEntityAnimationS2CPacket.handle(payload, context)
        );

        // 斩段同步 S2C
        registrar.playToClient(
                ExecuteLineSyncS2CPacket.TYPE,
                ExecuteLineSyncS2CPacket.STREAM_CODEC,
                (payload, context) -> ExecuteLineSyncS2CPacket.handle(payload, context)
        );

        // 斩段切割信号 S2C
        registrar.playToClient(
                ExecuteLineKillS2CPacket.TYPE,
                ExecuteLineKillS2CPacket.STREAM_CODEC,
                (payload, context) -> ExecuteLineKillS2CPacket.handle(payload, context)
        );

        // 斩段切割请求 C2S
        registrar.playToServer(
                ExecuteLineSlashC2SPacket.TYPE,
                ExecuteLineSlashC2SPacket.STREAM_CODEC,
                (payload, context) -> ExecuteLineSlashC2SPacket.handle(payload, context)
        );

        // 斩段生成请求 C2S
        registrar.playToServer(
                ExecuteLineSpawnRequestC2SPacket.TYPE,
                ExecuteLineSpawnRequestC2SPacket.STREAM_CODEC,
                (payload, context) -> ExecuteLineSpawnRequestC2SPacket.handle(payload, context)
        );

        // UBW 批量改向 C2S
        registrar.playToServer(
                BatchRedirectC2SPacket.TYPE,
                BatchRedirectC2SPacket.STREAM_CODEC,
                (payload, context) -> BatchRedirectC2SPacket.handle(payload, context)
        );

        // UBW 批量激活 C2S
        registrar.playToServer(
                BatchActivateC2SPacket.TYPE,
                BatchActivateC2SPacket.STREAM_CODEC,
                (payload, context) -> BatchActivateC2SPacket.handle(payload, context)
        );

        // UBW 状态同步 S2C
        registrar.playToClient(
                UBWStateSyncS2CPacket.TYPE,
                UBWStateSyncS2CPacket.STREAM_CODEC,
                (payload, context) -> UBWStateSyncS2CPacket.handle(payload, context)
        );

        // UBW mesh ready C2S
        registrar.playToServer(
                UBWMeshReadyC2SPacket.TYPE,
                UBWMeshReadyC2SPacket.STREAM_CODEC,
                (payload, context) -> UBWMeshReadyC2SPacket.handle(payload, context)
        );
    }
}
