package com.simibubi.create.content.kinetics.fan.processing;

/** Stand-in of Create's FanProcessingType: what an air current does to what it passes through. */
public interface FanProcessingType {
}
