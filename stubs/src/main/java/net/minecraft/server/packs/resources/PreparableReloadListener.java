package net.minecraft.server.packs.resources;

/** Stand-in of Minecraft's PreparableReloadListener: runs each time the server loads its data. */
public interface PreparableReloadListener {

    void reload(ResourceManager manager);
}
