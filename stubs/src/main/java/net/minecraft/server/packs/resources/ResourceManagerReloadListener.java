package net.minecraft.server.packs.resources;

/** Stand-in of Minecraft's ResourceManagerReloadListener: a reload listener with no preparation step. */
public interface ResourceManagerReloadListener extends PreparableReloadListener {

    @Override
    default void reload(ResourceManager manager) {
        m_6213_(manager);
    }

    /** onResourceManagerReload */
    void m_6213_(ResourceManager manager);
}
