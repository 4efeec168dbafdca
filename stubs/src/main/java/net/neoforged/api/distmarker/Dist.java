// Stand-in for FML's Dist (the loader is not available here): only what this mod calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
