// Stand-in for FML's ModContainer (the loader is not available here): only what this mod calls.
package net.neoforged.fml;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

}
