/*
 * Adds a second pass to a fan's air current that drives block entities implementing
 * IFanProcessingTarget. On each tick, just before tickAffectedHandlers, the current rescans its
 * line of blocks when the countdown runs out. The scan caches each target's position with the
 * processing type found there. Every cached target that is still loaded and still a target is then
 * asked ccf$canProcess and given ccf$process with the absolute fan speed. Exceptions from targets
 * are caught so that the rest still run, and error logging is rate-limited.
 */
package com.norvaria.createcoolingfan.mixin;

import com.norvaria.createcoolingfan.CreateCoolingFan;
import com.norvaria.createcoolingfan.api.IFanProcessingTarget;
import com.simibubi.create.content.kinetics.fan.AirCurrent;
import com.simibubi.create.content.kinetics.fan.IAirCurrentSource;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.apache.commons.lang3.tuple.Pair;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AirCurrent.class, remap = false)
public abstract class InjectAirCurrent {

    /**
     * Between invalidations, a target placed in the current can wait up to this many ticks before
     * it is first processed.
     */
    @Unique
    private static final int CCF$SCAN_INTERVAL = 20;

    @Shadow
    @Final
    public IAirCurrentSource source;
    @Shadow
    public Direction direction;
    @Shadow
    public float maxDistance;
    /**
     * The type is stored at scan time, so a change in the current's types only takes effect at the
     * next scan.
     */
    @Unique
    private final List<Pair<BlockPos, FanProcessingType>> ccf$targets = new ArrayList<>();
    /**
     * This counts down once per tick, and a scan runs once it drops to zero or below.
     */
    @Unique
    private int ccf$scanCooldown;
    /**
     * Ticks left before another target error may be logged.
     */
    @Unique
    private int ccf$errorCooldown;

    @Shadow
    public abstract FanProcessingType getTypeAt(float totalDistance);

    @Inject(method = "findAffectedHandlers", at = @At("TAIL"))
    private void ccf$invalidateTargets(CallbackInfo ci) {
        ccf$scanCooldown = 0;
    }

    @Inject(method = "tick", at = @At(value = "INVOKE", target = "Lcom/simibubi/create/content/kinetics/fan/AirCurrent;tickAffectedHandlers()V"))
    private void ccf$tickTargets(CallbackInfo ci) {
        Level world = source.getAirCurrentWorld();
        if (world == null) {
            return;
        }

        if (ccf$errorCooldown > 0) {
            ccf$errorCooldown--;
        }
        // Rescan periodically; findAffectedHandlers forces a rescan on the next tick
        if (--ccf$scanCooldown <= 0) {
            ccf$scanCooldown = CCF$SCAN_INTERVAL;
            ccf$scanTargets(world);
        }
        if (ccf$targets.isEmpty()) {
            return;
        }
        // Only the magnitude of the fan speed is used
        float speed = Math.abs(source.getSpeed());
        if (speed <= 0.0f) {
            return;
        }
        // The scan may be stale, so each position is checked again before use.
        for (Pair<BlockPos, FanProcessingType> entry : ccf$targets) {
            BlockPos pos = entry.getLeft();
            // Skip positions in unloaded chunks
            if (!world.m_46749_(pos)) {
                continue;
            }
            BlockEntity blockEntity = world.m_7702_(pos);
            if (!(blockEntity instanceof IFanProcessingTarget target)) {
                continue;
            }
            FanProcessingType type = entry.getRight();
            // Catching here keeps one failing target from stopping the others or the current's own
            // tick.
            try {
                if (target.ccf$canProcess(type)) {
                    target.ccf$process(type, speed);
                }
            } catch (Exception e) {
                // Log at most once every 200 ticks while targets keep throwing
                if (ccf$errorCooldown <= 0) {
                    CreateCoolingFan.LOGGER.error("风扇处理目标 {} 在 {} 抛出异常，已跳过", blockEntity.m_58903_(), pos, e);
                    ccf$errorCooldown = 200;
                }
            }
        }
    }

    @Unique
    private void ccf$scanTargets(Level world) {
        // Clearing first means the early return below leaves no stale targets.
        ccf$targets.clear();
        // No direction or no range: nothing to scan
        if (direction == null || maxDistance <= 0.0f) {
            return;
        }
        BlockPos sourcePos = source.getAirCurrentPos();
        // The fractional range is rounded up so a partly reached block is included
        int range = Mth.m_14167_(maxDistance);
        for (int i = 1; i <= range; i++) {
            BlockPos pos = sourcePos.m_5484_(direction, i);
            // The processing type is sampled at the distance just before pos
            if (!world.m_46749_(pos) || !(world.m_7702_(pos) instanceof IFanProcessingTarget)) {
                continue;
            }
            // The first block ahead, at i = 1, takes the type from getTypeAt(0).
            ccf$targets.add(Pair.of(pos, getTypeAt(i - 1)));
        }
    }
}
