// Stand-in for Minecraft's LootParams (the game is not available here): only what this mod calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    public static class Builder {
        public Builder(ServerLevel level) {
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            return this;
        }

        public <T> Builder withOptionalParameter(LootContextParam<T> param, T value) {
            return this;
        }

        /** The stand-in's loot tables drop the same items whatever the parameters. */
        public LootParams create(LootContextParamSet set) {
            return new LootParams();
        }
    }
}
