// Stand-in for Minecraft's Enchantment (the game is not available here): only what this mod calls.
package net.minecraft.world.item.enchantment;

import com.google.gson.JsonObject;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

public final class Enchantment {
    private final Component description;
    private final int maxLevel;
    private final float tridentSpinAttackStrength;

    private Enchantment(Component description, int maxLevel, float tridentSpinAttackStrength) {
        this.description = description;
        this.maxLevel = maxLevel;
        this.tridentSpinAttackStrength = tridentSpinAttackStrength;
    }

    /** Reads one data/<ns>/enchantment/<name>.json: "description" {"translate"}, "max_level", optional "trident_spin_attack_strength" (per level). */
    public static Enchantment fromJson(JsonObject json) {
        Component description = Component.translatable(json.getAsJsonObject("description").get("translate").getAsString());
        float spin = json.has("trident_spin_attack_strength") ? json.get("trident_spin_attack_strength").getAsFloat() : 0.0F;
        return new Enchantment(description, json.get("max_level").getAsInt(), spin);
    }

    public Component description() {
        return description;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    float tridentSpinAttackStrength() {
        return tridentSpinAttackStrength;
    }

    /**
     * Gives the plain description, with no red for curses or gray otherwise, unlike Minecraft,
     * which colours the name by the curse tag.
     */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        Enchantment value = enchantment.value();
        if (level == 1 && value.getMaxLevel() == 1) {
            return value.description();
        }
        return Component.empty().append(value.description()).append(" ").append(Component.translatable("enchantment.level." + level));
    }
}
