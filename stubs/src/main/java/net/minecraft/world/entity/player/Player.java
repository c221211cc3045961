package net.minecraft.world.entity.player;

/** Stand-in of Minecraft's Player. */
public abstract class Player {
}
