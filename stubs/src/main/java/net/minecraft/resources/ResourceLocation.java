package net.minecraft.resources;

/** Stand-in of Minecraft's ResourceLocation: a namespaced id such as {@code create:blasting}. */
public record ResourceLocation(String namespace, String path) {

    /** Parses {@code namespace:path}. */
    public ResourceLocation(String id) {
        this(id.substring(0, id.indexOf(':')), id.substring(id.indexOf(':') + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
