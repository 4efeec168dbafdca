/*
 * Runs on the server when a player right-clicks a UBW blade entity. The blade's original pickup
 * stack is copied and given the UBW pickup mark, which makes OnItemToss throw it as a blade again
 * when it is dropped. The blade is removed and the interaction cancelled with SUCCESS only when
 * the inventory accepts the stack.
 */
package cn.fenrino.mafishaimod.event;

import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;
import cn.fenrino.mafishaimod.util.enchantment.ubw.UBWTerrainManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * UBW 刀拾取处理事件处理器
 *
 * 处理 PlayerInteractEvent.EntityInteract 事件，
 * 玩家右键 UBW 刀时将其作为 UBW 拾取物品放入物品栏
 */
@EventBusSubscriber(modid = "mafishaimod")
public class UBWBladePickupHandler {

    /**
     * 处理实体交互事件 - 右键拾取UBW刀
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Entity target = event.getTarget();

        // 检查是否是UBW刀
        if (!(target instanceof ThrownEnchantedItem blade)) return;
        if (!blade.isUbwBlade()) return;

        // 检查是否在服务端
        if (!(target.level() instanceof ServerLevel)) return;

        Player player = event.getEntity();

        // 获取要拾取的 ItemStack
        ItemStack pickupStack = blade.getPickupItemStackOrigin().copy();
        // An empty stack ends here, leaving the blade and the event unchanged.
        if (pickupStack.isEmpty()) return;

        // 标记为 UBW 拾取物品
        UBWTerrainManager.markAsUBWPickup(pickupStack);

        // 尝试添加到玩家物品栏
        if (player.getInventory().add(pickupStack)) {
            blade.discard();

            // 阻止默认交互行为
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }
}
