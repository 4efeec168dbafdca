package cn.fenrino.mafishaimod.util.enchantment.ubw;

import cn.fenrino.mafishaimod.enchantment.ModEnchantments;
import cn.fenrino.mafishaimod.entity.ThrownEnchantedItem;
import cn.fenrino.mafishaimod.item.CarriedEntityItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class UBWBladeSpawner {
    // Spawn chance per column in the grid
    private static final double SPAWN_CHANCE_PER_COLUMN = 0.04;  // 4%
    
    // Blade spawn height above ground
    private static final double BLADE_SPAWN_HEIGHT = 0.5;
    
    // Maximum horizontal offset for blade entities
    private static final double MAX_HORIZONTAL_OFFSET = 0.4;
    
    /**
     * Try to spawn a blade at the given position based on spawn chance.
     * The blade is a single copy of the given item with UBW + Throwing enchantments.
     * 
     * @param level The server world
     * @param x Grid column X coordinate
     * @param z Grid column Z coordinate
     * @param baseY Base Y coordinate of the grid
     * @param owner The UBW owner
     * @param bladeItem The base blade item (used to determine CarriedEntityItem or normal ItemStack)
     * @param random Random instance
     * @return true if blade was spawned
     */
    public static boolean trySpawnBlade(ServerLevel level, int x, int z, int baseY, Player owner, ItemStack bladeItem, Random random) {
        // Check spawn chance
        if (random.nextDouble() > SPAWN_CHANCE_PER_COLUMN) {
            // nextDouble() is in [0, 1), so about 4% of calls get past this check. One random
            // value is used up even when nothing spawns.
            return false;
        }
        
        // Find ground position
        BlockPos groundPos = findGroundPosition(level, x, z, baseY);
        
        // Null means no solid block with air above it was found in the ±50 range. No entity is
        // created then, and only one random value has been used.
        if (groundPos == null) {
            return false;
        }
        
        // Create blade with UBW and Throwing enchantments
        ItemStack enchantedBlade = createEnchantedBlade(level, bladeItem);
        
        // Calculate random horizontal offset within block bounds
        double offsetX = (random.nextDouble() - 0.5) * 2 * MAX_HORIZONTAL_OFFSET;
        // Each offset lies in [-0.4, 0.4), so the blade stays between 0.1 and 0.9 inside the
        // column, e.g. r=0.9 gives (0.4)*2*0.4 = 0.32.
        double offsetZ = (random.nextDouble() - 0.5) * 2 * MAX_HORIZONTAL_OFFSET;
        
        // Create the thrown entity at the ground position with offset
        ThrownEnchantedItem blade = new ThrownEnchantedItem(level, 
            groundPos.getX() + 0.5 + offsetX,
            groundPos.getY() + 0.5,
            groundPos.getZ() + 0.5 + offsetZ, 
            enchantedBlade);
        
        // Mark as UBW blade
        blade.setUbwBlade(true);
        blade.setOwner(owner);
        
        // Disallow pickup
        blade.pickup = AbstractArrow.Pickup.DISALLOWED;
        
        // Random initial yaw
        float randomYaw = random.nextFloat() * 360.0f;
        
        // Check if this is a CarriedEntityItem (entity blade) vs normal item blade
        boolean isCarriedEntity = enchantedBlade.getItem() instanceof CarriedEntityItem;
        
        // Entity blades (CarriedEntityItem) point towards sky (pitch 90), others point down (-90)
        float basePitch = isCarriedEntity ? 90.0f : -90.0f;
        
        blade.setYRot(randomYaw);
        blade.setXRot(basePitch);
        // Setting the previous rotation to the same values keeps the first rendered frame from
        // interpolating from another rotation.
        blade.yRotO = randomYaw;
        blade.xRotO = basePitch;
        
        // Random initial horizontal velocity
        double angle = random.nextDouble() * Math.PI * 2;
        // cos/sin form a unit vector, so the horizontal speed is exactly this value, from 0.2 to
        // 0.5, in any direction.
        double horizontalStrength = 0.2 + random.nextDouble() * 0.3; // Random strength 0.2-0.5
        double vx = Math.cos(angle) * horizontalStrength;
        double vz = Math.sin(angle) * horizontalStrength;
        
        // Vertical velocity direction based on entity type:
        // entity blades fly upward, normal blades fly downward
        double vy;
        if (isCarriedEntity) {
            // Entity blades fly upward (away from ground)
            vy = 0.3 + random.nextDouble() * 0.2; // Upward: 0.3-0.5
        } else {
            // Normal item blades fly downward (into ground)
            vy = -0.3 - random.nextDouble() * 0.2; // Downward: -0.3 to -0.5
        }
        
        blade.setDeltaMovement(new Vec3(vx, vy, vz));
        
        level.addFreshEntity(blade);
        return true;
    }
    
    /**
     * Find the ground position above which to spawn a blade.
     * Searches from top to bottom to find the first solid block, then returns position one block above.
     */
    private static BlockPos findGroundPosition(ServerLevel level, int x, int z, int baseY) {
        // Search range: from baseY + 50 down to baseY - 50
        int searchRange = 50;
        
        // Scanning from the top returns the highest solid surface in the 101-block window, not a
        // cave floor below it.
        for (int y = baseY + searchRange; y >= baseY - searchRange; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockPos abovePos = pos.above();
            
            BlockState state = level.getBlockState(pos);
            BlockState aboveState = level.getBlockState(abovePos);
            
            // Find a solid block with air above
            if (!state.isAir() && state.isSolid() && aboveState.isAir()) {
                // The returned position is the air block itself, so the blade spawns at its
                // vertical centre (Y + 0.5).
                return abovePos;
            }
        }
        
        // Fallback: no valid spawn position found
        return null;
    }
    
    /**
     * Create an enchanted blade with UBW and Throwing enchantments.
     * The blade is a single-item copy of the given item.
     */
    private static ItemStack createEnchantedBlade(ServerLevel level, ItemStack originalItem) {
        // Create a copy of the original item as the base
        ItemStack blade = originalItem.copy();
        
        // Ensure stack size is 1
        blade.setCount(1);
        
        // Get enchantment holders from registry
        RegistryAccess registryAccess = level.registryAccess();
        // A missing enchantment entry gives an empty Optional and is skipped below. lookupOrThrow
        // only throws if the whole enchantment registry is absent.
        Optional<Holder.Reference<Enchantment>> throwingHolder = registryAccess.lookupOrThrow(Registries.ENCHANTMENT).get(ModEnchantments.THROWING);
        Optional<Holder.Reference<Enchantment>> ubwHolder = registryAccess.lookupOrThrow(Registries.ENCHANTMENT).get(ModEnchantments.UNLIMITED_BLADE_WORKS);
        
        // Get existing enchantments and preserve them
        ItemEnchantments currentEnchantments = blade.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        // The Mutable is built from the copy's enchantments, so the caller's item is left
        // unchanged.
        ItemEnchantments.Mutable mutableEnchantments = new ItemEnchantments.Mutable(currentEnchantments);
        
        // Set UBW enchantment to level 0
        if (ubwHolder.isPresent()) {
            // ItemEnchantments.Mutable.set drops the entry for a level of 0 or less, so the blade
            // copy never carries UBW, even if the source item did.
            mutableEnchantments.set(ubwHolder.get(), 0);
        }
        
        // Add Throwing enchantment at level 1 if not already present
        if (throwingHolder.isPresent() && mutableEnchantments.getLevel(throwingHolder.get()) == 0) {
            // getLevel returns 0 when the enchantment is absent, so an existing higher Throwing
            // level is kept.
            mutableEnchantments.set(throwingHolder.get(), 1);
        }
        
        // Apply enchantments to the item
        blade.set(DataComponents.ENCHANTMENTS, mutableEnchantments.toImmutable());
        
        return blade;
    }
    
    /**
     * Clear all UBW blades in the given column (within Y range).
     * Removes blades owned by the specified owner and blades without an owner.
     */
    public static void clearBladesInColumn(ServerLevel level, int x, int z, int baseY, java.util.UUID ownerId) {
        // Search for blades in the column
        int searchRange = 60;  // Slightly larger than the ground search range
        // The box spans exactly one block column. ±60 covers the ±50 ground search plus spawn
        // height and drift.
        AABB searchBox = new AABB(
            x, baseY - searchRange, z,
            x + 1, baseY + searchRange, z + 1
        );
        
        // Blades are collected first and discarded only after the entity query has finished.
        List<ThrownEnchantedItem> toRemove = new ArrayList<>();
        for (ThrownEnchantedItem blade : level.getEntitiesOfClass(ThrownEnchantedItem.class, searchBox)) {
            // Only remove blades owned by this specific owner
            if (blade.isUbwBlade() && (
                blade.getOwner() == null ||  // Remove orphaned blades
                (blade.getOwner() != null && blade.getOwner().getUUID().equals(ownerId))  // Remove owner's blades
            )) {
                // Orphaned blades are removed whoever asks. With a null ownerId, equals never
                // matches, so only orphans go.
                toRemove.add(blade);
            }
        }
        
        // Remove the blades
        for (ThrownEnchantedItem blade : toRemove) {
            blade.discard();
        }
    }
    
    /**
     * Clear ALL UBW blades within the given horizontal radius.
     * Removes blades owned by the specified owner and blades without an owner.
     */
    public static void clearAllBlades(ServerLevel level, net.minecraft.core.BlockPos center, int radius, java.util.UUID ownerId) {
        // The cast comes before the multiply so a large radius can't overflow int.
        double radiusSq = (double) radius * radius;
        
        List<ThrownEnchantedItem> toRemove = new ArrayList<>();
        
        // Search a rectangular box first, then filter by radius
        AABB searchBox = new AABB(
            center.getX() - radius - 1, center.getY() - 60, center.getZ() - radius - 1,
            center.getX() + radius + 1, center.getY() + 60, center.getZ() + radius + 1
        );
        
        for (ThrownEnchantedItem blade : level.getEntitiesOfClass(ThrownEnchantedItem.class, searchBox)) {
            // Only remove blades owned by this specific owner
            if (blade.isUbwBlade() && (
                blade.getOwner() == null ||  // Remove orphaned blades
                (blade.getOwner() != null && blade.getOwner().getUUID().equals(ownerId))  // Remove owner's blades
            )) {
                // Distance is horizontal only and measured from the block's corner coordinates,
                // not its centre. Y is limited only by the ±60 box.
                double dx = blade.getX() - center.getX();
                double dz = blade.getZ() - center.getZ();
                
                if ((dx * dx + dz * dz) <= radiusSq) {
                    toRemove.add(blade);
                }
            }
        }
        
        for (ThrownEnchantedItem blade : toRemove) {
            blade.discard();
        }
    }
}
