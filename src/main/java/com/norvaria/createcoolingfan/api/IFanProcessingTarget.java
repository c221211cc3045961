/*
 * Declares what a target must offer to be checked for, and given, Create fan processing.
 */
package com.norvaria.createcoolingfan.api;

import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;

public interface IFanProcessingTarget {
    void ccf$process(FanProcessingType type, float speed);
    boolean ccf$canProcess(FanProcessingType type);
}
