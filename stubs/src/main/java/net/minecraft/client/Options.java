// Stand-in for Minecraft's Options (the game is not available here): only what this mod calls.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping();
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public ClientInformation buildPlayerInformation() {
        return new ClientInformation(renderDistance.get());
    }
}
