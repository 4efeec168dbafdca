// Stand-in for Minecraft's Attributes (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> ATTACK_DAMAGE = Holder.direct(new Attribute(1.0));
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = Holder.direct(new Attribute(4.5));
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = Holder.direct(new Attribute(3.0));
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute(20.0));
    public static final Holder<Attribute> SWEEPING_DAMAGE_RATIO = Holder.direct(new Attribute(0.0));
}
