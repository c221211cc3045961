package net.minecraft.core;

/** Stand-in of Minecraft's BlockPos: a block position. */
public record BlockPos(int x, int y, int z) {

    /** The position n steps away in the given direction. */
    public BlockPos m_5484_(Direction direction, int n) {
        return new BlockPos(x + direction.x * n, y + direction.y * n, z + direction.z * n);
    }
}
