/*
 * Checks the mod's network payloads. The first test builds one sample of each payload type and
 * expects twelve registrations across both directions, each at version "1". Each sample is then
 * run through its registered codec (encode, decode, encode again) and the bytes are compared. The
 * second test sends an execute-line spawn request from the client and a sync packet from the
 * server, then checks that each side's manager was updated.
 */
package cn.fenrino.mafishaimod.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.fenrino.mafishaimod.client.renderer.ExecuteLineClientManager;
import cn.fenrino.mafishaimod.enchantment.ModEnchantments;
import cn.fenrino.mafishaimod.network.packet.*;
import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineManager;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ExampleHost;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

class ModNetworkingTest {
    @TempDir
    Path world;

    @Test
    void everyPayloadIsRegisteredWithVersion1AndSurvivesItsCodec() {
        // Only boots the host so that payload registration runs; the codec round trips need no
        // started server.
        ExampleHost.get();
        List<CustomPacketPayload> payloads = List.of(
                new BatchActivateC2SPacket(List.of(3, 5)),
                new BatchRedirectC2SPacket(List.of(7), new Vec3(1, 2, 3), 2, new Vec3(0, 0, 1)),
                new UBWMeshReadyC2SPacket(),
                new UBWStateSyncS2CPacket(true, "desert", new BlockPos(4, 64, -4)),
                new CarriedEntityAnimationS2CPacket(UUID.randomUUID(), 1),
                new ItemRenameC2SPacket("Blade"),
                new EnchantmentModifyC2SPacket(EnchantmentModifyC2SPacket.Operation.SET_LEVEL, Identifier.fromNamespaceAndPath("mafishaimod", "charge"), 2),
                new RedirectProjectileC2SPacket(9, new Vec3(0.5, 0, -0.5), 1),
                new ExecuteLineSyncS2CPacket(Map.of(1, 0.5f), Map.of(new BlockPos(1, 2, 3), -0.25f), 40L),
                new ExecuteLineKillS2CPacket(11, new Vec3(1, 65, 1)),
                new ExecuteLineSlashC2SPacket(12, new BlockPos(0, 1, 0), 0.3f),
                new ExecuteLineSpawnRequestC2SPacket(-1, new BlockPos(2, 64, 2)));
        // Twelve registrations match the twelve samples, so a registered payload without a sample
        // makes this count fail.
        assertEquals(12, PayloadRegistrar.TO_SERVER.size() + PayloadRegistrar.TO_CLIENT.size());
        for (CustomPacketPayload payload : payloads) {
            // Looks in the server-bound table first, then the client-bound one. It is null if the
            // type is in neither table, which the next assertion reports.
            PayloadRegistrar.Registered<?> registered = PayloadRegistrar.TO_SERVER.containsKey(payload.type())
                    ? PayloadRegistrar.TO_SERVER.get(payload.type()) : PayloadRegistrar.TO_CLIENT.get(payload.type());
            assertNotNull(registered, payload.type().toString());
            assertEquals("1", registered.version());
            byte[] first = encode(registered.codec(), payload);
            byte[] again = encode(registered.codec(), decode(registered.codec(), first));
            // Comparing bytes from two encodings means a codec that drops or reorders a field
            // fails, without needing equals on the payload classes.
            assertArrayEquals(first, again, payload.type().toString());
        }
    }

    @Test
    void payloadsReachTheirHandlersOnEachSide() {
        ExampleHost host = ExampleHost.get().startServer(world);
        ItemStack blade = new ItemStack(Items.IRON_SWORD);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantments.set(RegistryAccess.STANDIN.lookupOrThrow(Registries.ENCHANTMENT).get(ModEnchantments.EXECUTE_LINE).orElseThrow(), 1);
        blade.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        // The player holds a sword with execute line at level 1 before the spawn request is sent.
        host.player.setItemSlot(EquipmentSlot.MAINHAND, blade);
        BlockPos pos = host.player.blockPosition().offset(2, 0, 0);
        host.level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);

        ClientPacketDistributor.sendToServer(new ExecuteLineSpawnRequestC2SPacket(-1, pos));
        // The request is expected to be handled by the time the send returns, leaving line data at
        // the dirt block.
        assertNotNull(ExecuteLineManager.getExecuteLineData(pos));

        PacketDistributor.sendToPlayer(host.player, new ExecuteLineSyncS2CPacket(Map.of(), Map.of(pos, 0.5f), 1L));
        // The block-map angle 0.5 from the sync packet appears in the client-side manager.
        assertEquals(0.5f, ExecuteLineClientManager.getLineData(pos).getAngle());
    }

    @SuppressWarnings("unchecked")
    private static <T> byte[] encode(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, Object payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.STANDIN);
        ((StreamCodec<RegistryFriendlyByteBuf, T>) codec).encode(buf, (T) payload);
        // Copies the bytes written so far, from the reader index to the writer index.
        return ByteBufUtil.getBytes(buf);
    }

    private static Object decode(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, byte[] bytes) {
        // Decodes with the same registry access used for encoding, so registry-backed fields
        // resolve the same way both times.
        return codec.decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), RegistryAccess.STANDIN));
    }
}
