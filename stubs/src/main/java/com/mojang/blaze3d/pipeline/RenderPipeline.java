// Stand-in for Minecraft's RenderPipeline (the game is not available here): only a name.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
