package com.simibubi.create.content.kinetics.fan;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Stand-in of Create's IAirCurrentSource: a fan, as its air current sees it. */
public interface IAirCurrentSource {

    Level getAirCurrentWorld();

    float getSpeed();

    BlockPos getAirCurrentPos();
}
