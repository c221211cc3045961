package net.minecraftforge.network;

/** Stand-in of Forge's NetworkDirection. */
public enum NetworkDirection {
    PLAY_TO_CLIENT
}
