package net.minecraft.server.packs.resources;

/** Stand-in of Minecraft's ResourceManager: the stand-in server has no resource packs. */
public interface ResourceManager {
}
