/*
 * Hooks the client level's explosion-effect tracking so that each explosion it handles also passes
 * its centre to ExplosionShaderHandler, before the level's own effect code runs.
 */
package cn.fenrino.mafishaimod.mixin.shader;

import cn.fenrino.mafishaimod.client.shader.ExplosionShaderHandler;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ExplosionParticleInfo;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public class ClientLevelMixin {

    /**
     * Injecting at HEAD without cancelling leaves the original method body running afterwards;
     * only the position is forwarded, while radius, block count and particle list are unused.
     */
    @Inject(method = "trackExplosionEffects", at = @At("HEAD"))
    private void onTrackExplosionEffects(Vec3 position, float radius, int blockCount,
                                         WeightedList<ExplosionParticleInfo> blockParticles,
                                         CallbackInfo ci) {
        ExplosionShaderHandler.triggerExplosionEffectAt(position);
    }
}
