// Stand-in for Minecraft's ArmorStand (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ArmorStand extends LivingEntity {
    private boolean marker;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public boolean isMarker() {
        return this.marker;
    }

    @Override
    public boolean isPickable() {
        return super.isPickable() && !this.marker;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Saves only Marker, unlike Minecraft, which also stores flags such as Small, ShowArms and
        // the pose.
        output.putBoolean("Marker", this.marker);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.marker = input.getBooleanOr("Marker", false);
    }
}
