/*
 * Client-only entry point. The constructor attaches setup, renderer, screen and client-extension
 * listeners to the mod bus, adds a client-command and client-tick listener to the game bus, and
 * registers five renderer handler classes there. Each client post-tick updates carried-entity
 * animation, execute-line state, slash tracking, slash effect lifetimes and the UBW mesh monitor,
 * in that fixed order. Registration events bind the thrown-item entity renderer and the
 * enchantment table screen to types created by the common class, and every item that has no client
 * extension yet gets ChargeItemClientExtension.
 */
package cn.fenrino.mafishaimod;

import cn.fenrino.mafishaimod.client.ChargeItemClientExtension;
import cn.fenrino.mafishaimod.client.renderer.CarriedEntityAnimationManager;
import cn.fenrino.mafishaimod.client.renderer.CarriedEntityHandRenderer;
import cn.fenrino.mafishaimod.client.renderer.ExecuteLineClientManager;
import cn.fenrino.mafishaimod.client.renderer.ExecuteLineRenderer;
import cn.fenrino.mafishaimod.client.renderer.SlashEffectRenderer;
import cn.fenrino.mafishaimod.client.renderer.ThrownEnchantedItemRenderer;
import cn.fenrino.mafishaimod.client.shader.ExplosionEffectRenderer;
import cn.fenrino.mafishaimod.client.shader.ExplosionShaderHandler;
import cn.fenrino.mafishaimod.entity.ModEntityTypes;
import cn.fenrino.mafishaimod.gui.EnchantmentTableScreen;
import cn.fenrino.mafishaimod.gui.ModMenuTypes;
import cn.fenrino.mafishaimod.util.enchantment.executeline.SlashTracker;
import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * dist = Dist.CLIENT stops the loader from constructing this class on a dedicated server, so the
 * client-only classes it references are never loaded there.
 */
@Mod(value = MafishAIMod.MODID, dist = Dist.CLIENT)
public class MafishAIModClient {
    /**
     * The loader injects constructor arguments by type, so their order can differ from the common
     * class's constructor without effect.
     */
    public MafishAIModClient(ModContainer container, IEventBus modBus) {
        // 注册客户端事件监听器（mod bus）
        modBus.addListener(this::onRegisterClientExtensions);
        modBus.addListener(this::onClientSetup);
        modBus.addListener(this::onRegisterEntityRenderers);
        modBus.addListener(this::onRegisterMenuScreens);

        // 注册通用事件监听器（game bus）
        NeoForge.EVENT_BUS.addListener(this::onRegisterClientCommands);
        // The Post phase runs these updates after the client's own tick work.
        NeoForge.EVENT_BUS.addListener(this::onClientTick);

        // 注册渲染器事件处理类
        NeoForge.EVENT_BUS.register(ExplosionShaderHandler.class);
        // These handlers, like ExplosionShaderHandler, are registered as classes, so only their
        // static @SubscribeEvent methods are subscribed.
        NeoForge.EVENT_BUS.register(ExplosionEffectRenderer.class);
        NeoForge.EVENT_BUS.register(CarriedEntityHandRenderer.class);
        NeoForge.EVENT_BUS.register(ExecuteLineRenderer.class);
        NeoForge.EVENT_BUS.register(SlashEffectRenderer.class);
    }

    /**
     * 注册客户端扩展 - 为所有物品注册 ChargeItemClientExtension
     */
    private void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        // 遍历所有已注册的物品，如果没有被特殊扩展，则使用默认扩展
        for (Item item : BuiltInRegistries.ITEM) {
            // An item that already has an extension when the loop reaches it keeps that extension;
            // every other item is given the one shared INSTANCE, so a single object serves many
            // items.
            if (!event.isItemRegistered(item)) {
                event.registerItem(ChargeItemClientExtension.INSTANCE, item);
            }
        }
        MafishAIMod.LOGGER.info("Registered ChargeItemClientExtension for all items");
    }

    /**
     * 客户端初始化 - 设置窗口大小
     */
    private void onClientSetup(FMLClientSetupEvent event) {
        // execute queues the resize on the client main thread, where window operations run, and
        // the window is then switched to windowed mode at 1920 by 1080.
        Minecraft.getInstance().execute(() -> {
            Minecraft.getInstance().getWindow().setWindowed(1920, 1080);
        });
    }

    private void onRegisterClientCommands(RegisterClientCommandsEvent event) {
    }

    /**
     * 客户端 Tick 事件 - 处理动画状态更新
     */
    private void onClientTick(ClientTickEvent.Post event) {
        // 1. 携带实体动画状态更新
        CarriedEntityAnimationManager.tick();
        
        // 2. 执行线渲染管理
        ExecuteLineClientManager.tick();
        
        // 3. 斩击轨迹追踪
        SlashTracker.tick();
        
        // 4. 斩击特效渲染管理（生命周期管理）
        SlashEffectRenderer.tick();
        
        // 5. 无限剑制网格恢复监视
        UBWClientState.tickMeshMonitor();
    }

    /**
     * 注册实体渲染器
     */
    private void onRegisterEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // 注册 ThrownEnchantedItem 的渲染器
        event.registerEntityRenderer(
                ModEntityTypes.THROWN_ENCHANTED_ITEM.get(),
                ThrownEnchantedItemRenderer::new
        );
        // Only the factory is stored here; the game calls ThrownEnchantedItemRenderer::new later,
        // whenever it builds renderers with a rendering context.
        MafishAIMod.LOGGER.info("Registered ThrownEnchantedItemRenderer");
    }

    /**
     * 注册菜单屏幕
     */
    private void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // 注册附魔台 GUI
        event.register(
                ModMenuTypes.ENCHANTMENT_TABLE.get(),
                (menu, playerInventory, title) -> new EnchantmentTableScreen(menu, playerInventory, title)
        );
        MafishAIMod.LOGGER.info("Registered EnchantmentTableScreen");
    }
}
