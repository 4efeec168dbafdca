// Stand-in for Minecraft's ClientLevel (the game is not available here): only what this mod calls.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.particles.ExplosionParticleInfo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The client's view of a server level: the same blocks, biomes, entities (same ids) and time. */
public class ClientLevel extends Level {
    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    /** The client's own player stands for its server twin (same id), so the twin is left out with it. */
    @Override
    public List<Entity> getEntities(Entity except, AABB box) {
        List<Entity> out = super.getEntities(except, box);
        if (except != null) out.removeIf(e -> e.getId() == except.getId());
        return out;
    }

    public int getEntityCount() {
        return getAllEntities().size();
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    /** Shows an explosion's effects on the client (nothing is drawn here). */
    public void trackExplosionEffects(Vec3 center, float radius, int blockCount,
                                      WeightedList<ExplosionParticleInfo> blockParticles) {
    }
}
