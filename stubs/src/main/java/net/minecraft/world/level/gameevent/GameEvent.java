// Stand-in for Minecraft's GameEvent (the game is not available here): only what this mod calls.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class GameEvent {
    public static final Holder<GameEvent> ITEM_INTERACT_START = Holder.direct(new GameEvent());
    public static final Holder<GameEvent> PROJECTILE_SHOOT = Holder.direct(new GameEvent());

    public static final class Context {
        public static Context of(Entity sourceEntity) {
            return new Context();
        }
    }
}
