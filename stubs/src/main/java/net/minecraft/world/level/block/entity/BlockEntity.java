package net.minecraft.world.level.block.entity;

/** Stand-in of Minecraft's BlockEntity; its type is an id. */
public abstract class BlockEntity {

    private final String type;

    protected BlockEntity(String type) {
        this.type = type;
    }

    /** Its block entity type. */
    public String m_58903_() {
        return type;
    }
}
