package com.simibubi.create.content.kinetics.fan;

import com.simibubi.create.content.kinetics.fan.processing.AllFanProcessingTypes;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.Direction;

/** Stand-in of Create's AirCurrent: a fan's air current, a processing type along each stretch, no handlers. */
public class AirCurrent {

    public final IAirCurrentSource source;
    public Direction direction;
    public float maxDistance;
    /** Where each stretch starts -> its type; none before the first. */
    public final TreeMap<Float, FanProcessingType> segments = new TreeMap<>();

    public AirCurrent(IAirCurrentSource source) {
        this.source = source;
    }

    public FanProcessingType getTypeAt(float totalDistance) {
        Map.Entry<Float, FanProcessingType> segment = segments.floorEntry(totalDistance);
        return segment == null ? AllFanProcessingTypes.NONE : segment.getValue();
    }

    /** Run when the current is rebuilt. */
    public void findAffectedHandlers() {
    }

    public void tick() {
        tickAffectedHandlers();
    }

    public void tickAffectedHandlers() {
    }
}
