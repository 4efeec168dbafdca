// Stand-in for Minecraft's Attributes (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 1.0);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = register("block_interaction_range", 4.5);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = register("entity_interaction_range", 3.0);
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0);
    public static final Holder<Attribute> SWEEPING_DAMAGE_RATIO = register("sweeping_damage_ratio", 0.0);

    private static Holder<Attribute> register(String name, double defaultValue) {
        return Holder.direct(new Attribute("attribute.name." + name, defaultValue));
    }
}
