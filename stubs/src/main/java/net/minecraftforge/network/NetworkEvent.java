package net.minecraftforge.network;

import net.minecraftforge.eventbus.api.Event;

/** Stand-in of Forge's NetworkEvent. */
public class NetworkEvent extends Event {

    public static class Context {
    }
}
