/*
 * Lets a casting block entity be sped up by a fan. While a recipe is set and coolingTime is
 * positive, each ccf$process call turns the fan speed and the configured factor for the type into
 * a step of cooling ticks. That step is added to timer and clamped to the range 0 to coolingTime.
 * Fractions of a tick are kept in ccf$remainder between calls, and reset clears them.
 */
package com.norvaria.createcoolingfan.mixin;

import com.norvaria.createcoolingfan.api.IFanProcessingTarget;
import com.norvaria.createcoolingfan.config.CCFConfig;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import slimeknights.tconstruct.library.recipe.casting.ICastingRecipe;
import slimeknights.tconstruct.smeltery.block.entity.CastingBlockEntity;

@Mixin(value = CastingBlockEntity.class, remap = false)
public abstract class CastingContainerProcessing implements IFanProcessingTarget {

    @Shadow
    private int timer;

    @Shadow
    private int coolingTime;

    @Shadow
    private ICastingRecipe currentRecipe;

    /**
     * After every call that changes it, this stays strictly between -1 and 1, because one whole
     * tick is moved into step whenever it reaches ±1.
     */
    @Unique
    private double ccf$remainder;

    /**
     * Without this, a fraction left from the previous cast would carry into the next one.
     */
    @Inject(method = "reset", at = @At("TAIL"))
    private void ccf$clearRemainder(CallbackInfo ci) {
        ccf$remainder = 0;
    }

    @Override
    public boolean ccf$canProcess(FanProcessingType type) {
        return currentRecipe != null && coolingTime > 0;
    }

    @Override
    public void ccf$process(FanProcessingType type, float speed) {
        if (speed == 0.0f || coolingTime <= 0) {
            return;
        }
        // Reset a remainder that is no longer a finite number
        if (!Double.isFinite(ccf$remainder)) {
            ccf$remainder = 0;
        }
        double factor = CCFConfig.getFactor(type);
        if (factor == 0) {
            return;
        }
        // For example, speed 256 and factor 0.5 give sqrt(4) * 0.5 = 1.0. Speed 32 and factor 1
        // give about 0.707, so step is 0 and the fraction is saved.
        double delta = Math.sqrt(Math.abs(speed) / 64.0) * factor;
        if (!Double.isFinite(delta) || delta == 0) {
            return;
        }

        // Whole ticks are applied now; the fractional part is carried over to later calls
        int step = (int) delta;
        ccf$remainder += delta - step;

        // Continuing the 0.707 example, the second call makes the remainder about 1.414, which
        // becomes 0.414 with step 1. A negative factor truncates toward zero and counts down the
        // same way.
        if (ccf$remainder >= 1) {
            ccf$remainder -= 1;
            step++;
        } else if (ccf$remainder <= -1) {
            ccf$remainder += 1;
            step--;
        }
        if (step == 0) {
            return;
        }
        // The sum is done as a long so it cannot overflow before the clamp.
        long result = (long) timer + step;
        timer = (int) Math.max(0, Math.min(coolingTime, result));
    }
}
