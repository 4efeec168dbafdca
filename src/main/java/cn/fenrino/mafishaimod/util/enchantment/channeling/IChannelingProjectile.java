package cn.fenrino.mafishaimod.util.enchantment.channeling;

/**
 * Interface for projectiles that can carry Channeling enchantment level.
 */
public interface IChannelingProjectile {
    /**
     * Gets the Channeling enchantment level stored on this projectile.
     *
     * @return The Channeling level, or 0 if not applicable
     */
    int mafishaimod$getChannelingLevel();

    /**
     * Sets the Channeling enchantment level on this projectile.
     *
     * @param level The Channeling level (0 if not applicable)
     */
    void mafishaimod$setChannelingLevel(int level);

    /**
     * Checks if this projectile has already triggered Channeling effect.
     *
     * @return true if Channeling has been triggered
     */
    boolean mafishaimod$hasTriggeredChanneling();

    /**
     * Sets whether this projectile has triggered Channeling effect.
     *
     * @param triggered true if Channeling has been triggered
     */
    void mafishaimod$setTriggeredChanneling(boolean triggered);
}
