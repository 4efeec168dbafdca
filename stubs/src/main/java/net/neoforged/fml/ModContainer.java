// Stand-in for FML's ModContainer (the loader is not available here): only what this mod calls.
package net.neoforged.fml;

public class ModContainer {
    public ModContainer(String modId) {
    }
}
