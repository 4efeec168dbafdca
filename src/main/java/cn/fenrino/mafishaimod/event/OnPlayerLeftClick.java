package cn.fenrino.mafishaimod.event;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * 客户端攻击键（左键）按下的锁存
 *
 * The static state is plain ints and booleans, so ThrownEnchantedItem, which is common code, can
 * call wasLeftClickedRecently on either side; on a server nothing ever sets the latch.
 */
@EventBusSubscriber(modid = "mafishaimod", value = Dist.CLIENT)
public class OnPlayerLeftClick {
    /**
     * Counted in client ticks from the press. UBW clicks are judged when a hold of 1 to 9 ticks is
     * released, so the latch must still be set 9 ticks after the press, whichever tick handler runs
     * first.
     */
    private static final int CLICK_WINDOW_TICKS = 10;

    // 距离上次按下经过的 tick 数，-1 表示没有未消费的点击
    private static int ticksSinceClick = -1;
    private static boolean wasDown = false;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // A press only counts in the world, not while a screen is open.
        boolean down = mc.player != null && mc.screen == null && mc.options.keyAttack.isDown();
        if (down && !wasDown) {
            ticksSinceClick = 0;
        } else if (ticksSinceClick >= 0 && ++ticksSinceClick > CLICK_WINDOW_TICKS) {
            ticksSinceClick = -1;
        }
        // Holding the key does not latch again; only the next press does.
        wasDown = down;
    }

    /**
     * True from the press for CLICK_WINDOW_TICKS ticks, unless consumeClick was called.
     */
    public static boolean wasLeftClickedRecently() {
        return ticksSinceClick >= 0;
    }

    public static void consumeClick() {
        ticksSinceClick = -1;
    }
}
