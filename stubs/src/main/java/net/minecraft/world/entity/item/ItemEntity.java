// Stand-in for Minecraft's ItemEntity (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        this.setPos(x, y, z);
        this.setItem(item);
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        this.setPickUpDelay(10);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    /** Falls and slides to rest; removed when empty or after 6000 ticks. */
    @Override
    public void tick() {
        super.tick();
        if (this.item.isEmpty()) {
            this.discard();
            return;
        }
        if (this.pickupDelay > 0) {
            this.pickupDelay--;
        }
        this.applyGravity();
        Vec3 motion = this.getDeltaMovement();
        if (motion.lengthSqr() > 1.0E-12) {
            this.move(MoverType.SELF, motion);
        }
        // A fixed ground friction, unlike Minecraft, which scales it by the friction of the block
        // below, so ice slides farther there; items here also do not float or merge.
        double friction = this.onGround() ? 0.588 : 0.98;
        Vec3 after = this.getDeltaMovement();
        this.setDeltaMovement(after.x * friction, after.y * 0.98, after.z * friction);
        if (!this.level().isClientSide() && ++this.age >= LIFETIME) {
            this.discard();
        }
    }

    /** Goes into the touching player's inventory once the pickup delay is over (what does not fit stays). */
    @Override
    public void playerTouch(Player player) {
        if (this.level().isClientSide() || this.pickupDelay > 0 || this.item.isEmpty()) {
            return;
        }
        // No owner check, pickup animation or stat here, unlike Minecraft.
        player.getInventory().add(this.item);
        if (this.item.isEmpty()) {
            this.discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Age", this.age);
        output.putInt("PickupDelay", this.pickupDelay);
        if (!this.item.isEmpty()) {
            output.store("Item", ItemStack.CODEC, this.item);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.age = input.getIntOr("Age", 0);
        this.pickupDelay = input.getIntOr("PickupDelay", 0);
        this.item = input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }
}
