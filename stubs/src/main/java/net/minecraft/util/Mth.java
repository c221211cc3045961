package net.minecraft.util;

/** Stand-in of Minecraft's Mth. */
public final class Mth {

    /** Ceiling as int. */
    public static int m_14167_(float value) {
        return (int) Math.ceil(value);
    }

    /** Clamp. */
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }
}
