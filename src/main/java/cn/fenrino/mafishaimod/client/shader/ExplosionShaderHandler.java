/*
 * Applies a full-screen post effect for a countdown of client ticks and registers client commands
 * that start and stop it. triggerExplosionEffect sets the countdown and installs the shader only
 * when the effect is not already active. onClientTick counts down and calls disableEffect when the
 * count reaches 0 or the world is gone. triggerExplosionEffectAt follows a separate path: it
 * records nearby positions in ExplosionShaderManager for the world-space renderer and does not
 * touch the post effect.
 */
package cn.fenrino.mafishaimod.client.shader;

import cn.fenrino.mafishaimod.MafishAIMod;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * 爆炸着色器效果处理器
 * 启用时为玩家视角应用爆炸后处理效果
 */
public class ExplosionShaderHandler {
    
    /**
     * Identifier passed to setPostEffect when the effect starts.
     */
    private static final Identifier EXPLOSION_SHADER = Identifier.fromNamespaceAndPath("mafishaimod", "explosion");
    
    private static final int EFFECT_DURATION_TICKS = 40; // 持续40 ticks (2秒)
    
    /**
     * Countdown and active flag shared by triggers, the tick handler and disableEffect.
     */
    private static int effectTicksRemaining = 0;
    private static boolean effectActive = false;
    
    /**
     * 触发爆炸效果
     */
    public static void triggerExplosionEffect() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        
        // A repeat trigger while active only resets the countdown, extending the effect without
        // installing the shader again.
        effectTicksRemaining = EFFECT_DURATION_TICKS;
        
        if (!effectActive) {
            effectActive = true;
            mc.gameRenderer.setPostEffect(EXPLOSION_SHADER);
            MafishAIMod.LOGGER.info("Explosion shader effect triggered!");
        }
    }
    
    /**
     * 为特定位置的爆炸触发效果
     */
    public static void triggerExplosionEffectAt(Vec3 position) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        
        // Distance is measured from the player's position, and a position 64 or more blocks away
        // is not recorded.
        double distance = mc.player.position().distanceTo(position);
        // 只有在64格内的爆炸才会触发效果
        if (distance < 64.0) {
            ExplosionShaderManager.addExplosion(position);
        }
    }
    
    /**
     * 注册测试命令
     */
    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Registers /explosion_shader test and /explosion_shader stop; each returns 1 to report
        // success.
        event.getDispatcher().register(
            Commands.literal("explosion_shader")
                .then(Commands.literal("test")
                    .executes(context -> {
                        triggerExplosionEffect();
                        context.getSource().sendSuccess(
                            () -> Component.literal("Explosion shader effect triggered!"), false);
                        return 1;
                    }))
                .then(Commands.literal("stop")
                    .executes(context -> {
                        disableEffect();
                        context.getSource().sendSuccess(
                            () -> Component.literal("Explosion shader effect stopped!"), false);
                        return 1;
                    }))
        );
    }
    
    /**
     * 每个客户端 tick 调用
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (!effectActive) return;
        
        Minecraft mc = Minecraft.getInstance();
        // Leaving the world clears the post effect at once, whatever remains of the countdown.
        if (mc.level == null) {
            disableEffect();
            return;
        }
        
        // After a trigger sets 40, the effect is cleared on the fortieth following tick, when the
        // count reaches 0.
        if (effectTicksRemaining > 0) {
            effectTicksRemaining--;
        }
        
        if (effectTicksRemaining <= 0) {
            disableEffect();
        }
    }
    
    /**
     * 停用效果
     */
    private static void disableEffect() {
        // The flag check makes repeat calls, such as stop while inactive, do nothing beyond the
        // command's message.
        if (effectActive) {
            effectActive = false;
            Minecraft mc = Minecraft.getInstance();
            mc.gameRenderer.clearPostEffect();
            MafishAIMod.LOGGER.info("Explosion shader effect disabled.");
        }
    }
    
    /**
     * 检查效果是否激活
     */
    public static boolean isEffectActive() {
        return effectActive;
    }
}
