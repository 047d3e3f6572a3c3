// Stand-in for the Minecraft 26.1 class of this name (Mojang names): names how a draw call is made.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
