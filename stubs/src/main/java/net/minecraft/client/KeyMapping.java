// Stand-in for Minecraft's KeyMapping (the game is not available here): only what this mod calls.
package net.minecraft.client;

public class KeyMapping {
    private boolean down;

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }
}
