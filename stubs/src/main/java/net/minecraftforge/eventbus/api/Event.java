package net.minecraftforge.eventbus.api;

/** Stand-in of Forge's Event: something posted on an event bus. */
public class Event {
}
