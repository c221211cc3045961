package net.minecraft.core;

/** Stand-in of Minecraft's Direction, with the one that the fans blow in. */
public enum Direction {
    EAST(1, 0, 0);

    final int x;
    final int y;
    final int z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
