/*
 * Server-side entry point for the mod. The constructor attaches each deferred register to the mod
 * event bus, then registers this instance on the NeoForge game bus so its @SubscribeEvent methods
 * receive server events. Those handlers pass lifecycle events to static managers: server start
 * clears the UBW terrain cache, and each post-tick runs the carried-entity death handler once plus
 * the execute-line and UBW managers once per loaded level. Login hands the player to the UBW
 * manager, level saves and server stop write UBW snapshots, and on stop every level's snapshots
 * are requested before waitForAllSaves is called.
 */
package cn.fenrino.mafishaimod;

import cn.fenrino.mafishaimod.block.ModBlocks;
import cn.fenrino.mafishaimod.block.entity.ModBlockEntities;
import cn.fenrino.mafishaimod.component.ModDataComponents;
import cn.fenrino.mafishaimod.entity.ModEntityTypes;
import cn.fenrino.mafishaimod.gui.ModMenuTypes;
import cn.fenrino.mafishaimod.item.ModItems;
import cn.fenrino.mafishaimod.tabs.ModTabs;
import cn.fenrino.mafishaimod.util.enchantment.blocking.CarriedEntityDeathHandler;
import cn.fenrino.mafishaimod.util.enchantment.executeline.ExecuteLineManager;
import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManager;

import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * MafishAIMod - 主模组类
 */
@Mod(MafishAIMod.MODID)
public class MafishAIMod {
    public static final String MODID = "mafishaimod";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The loader calls this with the mod bus; each register must be attached here, before
     * registration events fire, or its entries are never created.
     */
    public MafishAIMod(IEventBus modEventBus, ModContainer modContainer) {
        // 注册实体类型
        ModEntityTypes.register(modEventBus);

        // 注册方块
        ModBlocks.register(modEventBus);

        // 注册方块实体
        ModBlockEntities.register(modEventBus);

        // 注册数据组件
        ModDataComponents.register(modEventBus);

        // 注册物品
        ModItems.register(modEventBus);

        // 注册菜单
        ModMenuTypes.register(modEventBus);

        // 注册创造模式物品栏
        ModTabs.register(modEventBus);

        // 注册通用事件监听器（服务器端）
        NeoForge.EVENT_BUS.register(this);

        LOGGER.info("MafishAIMod initialized!");
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("HELLO from server starting");
        
        // 清除所有领域的快照缓存，强制重新加载
        UBWTerrainManager.clearAllCache();
    }

    /**
     * 服务器 Tick 事件 - 处理所有 Manager 的 tick
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // 处理被携带实体的死亡
        CarriedEntityDeathHandler.tick();
        
        // 处理执行线 tick（每个维度）
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Per level, execute lines tick before UBW, while the death handler runs once per tick
            // whatever the level count; with three levels loaded, one tick makes one death-handler
            // call and three calls to each per-level manager.
            ExecuteLineManager.tick(level);
            
            // 处理无限剑制 tick（每个维度）
            UBWTerrainManager.tick(level);
        }
    }

    /**
     * 玩家登录事件 - 交给无限剑制管理器处理上线的玩家
     */
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only a ServerPlayer standing in a ServerLevel reaches the manager; any other player
        // object is ignored.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            if (serverPlayer.level() instanceof ServerLevel serverLevel) {
                UBWTerrainManager.onPlayerLogin(serverPlayer, serverLevel);
            }
        }
    }
    
    /**
     * 服务器保存世界事件 - 保存所有无限剑制的快照
     */
    @SubscribeEvent
    public void onLevelSave(LevelEvent.Save event) {
        // The event carries a general level accessor, so only ServerLevel instances are passed on,
        // and each dimension's save writes that dimension's snapshots alone.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            UBWTerrainManager.saveAllSnapshots(serverLevel);
        }
    }
    
    /**
     * 服务器关闭事件 - 保存所有无限剑制的快照并等待保存完成
     */
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Every level's snapshots are requested first, and waitForAllSaves comes after the loop so
        // its wait can cover all requests made here.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            UBWTerrainManager.saveAllSnapshots(level);
        }
        
        // 等待所有保存任务完成
        UBWTerrainManager.waitForAllSaves();
    }
}
