// Stand-in for Minecraft's Player (the game is not available here): only what this mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public AbstractContainerMenu containerMenu;
    public FishingHook fishing;
    /** Stand-in: what displayClientMessage showed, oldest first. */
    public final List<Component> clientMessages = new ArrayList<>();

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public Component getName() {
        return Component.literal(this.name);
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    public ItemCooldowns getCooldowns() {
        return this.cooldowns;
    }

    /** Creative: items are not used up. */
    public boolean hasInfiniteMaterials() {
        return this.abilities.instabuild;
    }

    public boolean isLocalPlayer() {
        // Always false here; in Minecraft it is true for the client's own player.
        return false;
    }

    public boolean mayBuild() {
        return this.abilities.mayBuild;
    }

    public void displayClientMessage(Component message, boolean overlay) {
        // Only records the message, where Minecraft shows it to the player, in the action bar when
        // overlay is true.
        this.clientMessages.add(message);
    }

    public void awardStat(Stat<?> stat) {
    }

    public OptionalInt openMenu(MenuProvider provider) {
        // Opens nothing and returns an empty id; Minecraft's server player opens the menu and
        // returns its container id.
        return OptionalInt.empty();
    }

    public double entityInteractionRange() {
        return this.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
    }

    // ---- equipment: hands and armour live in the inventory ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        int index = Inventory.slotIndex(slot, this.inventory.selected);
        return index < 0 ? super.getItemBySlot(slot) : this.inventory.getItem(index);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        int index = Inventory.slotIndex(slot, this.inventory.selected);
        if (index < 0) {
            super.setItemSlot(slot, stack);
        } else {
            this.inventory.setItem(index, stack);
        }
    }

    /** Ammunition for a bow or crossbow: an arrow from the off hand or the inventory; creative players always have one. */
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof BowItem) && !(weapon.getItem() instanceof CrossbowItem)) {
            return ItemStack.EMPTY;
        }
        if (this.getOffhandItem().is(Items.ARROW)) {
            return this.getOffhandItem();
        }
        for (int i = 0; i < this.inventory.getContainerSize(); i++) {
            ItemStack stack = this.inventory.getItem(i);
            // Only plain arrows count, unlike Minecraft, where bows also take spectral and tipped
            // arrows and crossbows take fireworks in the hand.
            if (stack.is(Items.ARROW)) {
                return stack;
            }
        }
        return this.hasInfiniteMaterials() ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
    }

    /** Throws the stack from the eyes (along the look, or in a random direction) and adds it to the level. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        ItemEntity item = this.createDroppedItem(stack, throwRandomly);
        if (item != null && !this.level().isClientSide()) {
            this.level().addFreshEntity(item);
        }
        return item;
    }

    protected ItemEntity createDroppedItem(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.level(), this.getX(), this.getEyeY() - 0.3, this.getZ(), stack);
        item.setPickUpDelay(40);
        if (throwRandomly) {
            float speed = this.random.nextFloat() * 0.5F;
            float angle = this.random.nextFloat() * (float) (Math.PI * 2);
            item.setDeltaMovement(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
        } else {
            Vec3 look = this.getLookAngle();
            // Straight along the look with no random spread, unlike Minecraft, which adds a small
            // random offset.
            item.setDeltaMovement(look.x * 0.3, look.y * 0.3 + 0.1, look.z * 0.3);
        }
        return item;
    }

    protected void itemAttackInteraction(Entity target, ItemStack stack, DamageSource source, boolean doPostAttack) {
    }

    /** Players move only when told to (the client drives player motion); nearby entities are touched (pickup). */
    @Override
    protected void travel() {
    }

    @Override
    protected void tickDeath() {
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide() && this.isAlive()) {
            for (Entity entity : this.level().getEntities(this, this.getBoundingBox().inflate(1.0, 0.5, 1.0))) {
                if (!entity.isRemoved()) {
                    entity.playerTouch(this);
                }
            }
        }
    }
}
