/*
 * A plain item subclass that adds no behaviour beyond the properties it is given.
 */
package cn.fenrino.mafishaimod.item;

import net.minecraft.world.item.Item;

public class MafishItem extends Item {
    public MafishItem(Properties properties) {
        super(properties);
    }
}
