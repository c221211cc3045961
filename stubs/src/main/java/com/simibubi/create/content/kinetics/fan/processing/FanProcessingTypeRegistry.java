package com.simibubi.create.content.kinetics.fan.processing;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in of Create's FanProcessingTypeRegistry: the fan processing types by id, in registration order. */
public final class FanProcessingTypeRegistry {

    private static final Map<ResourceLocation, FanProcessingType> TYPES = new LinkedHashMap<>();
    private static final Map<FanProcessingType, ResourceLocation> IDS = new IdentityHashMap<>();

    public static void register(ResourceLocation id, FanProcessingType type) {
        if (TYPES.putIfAbsent(id, type) != null) {
            throw new IllegalArgumentException(id + " is registered already");
        }
        IDS.put(type, id);
    }

    public static ResourceLocation getId(FanProcessingType type) {
        return IDS.get(type);
    }

    public static FanProcessingType getType(ResourceLocation id) {
        return TYPES.get(id);
    }

    /**
     * Returns a copy in registration order; Create's returns an unmodifiable view sorted by each
     * type's priority.
     */
    public static List<FanProcessingType> getSortedTypesView() {
        return List.copyOf(TYPES.values());
    }
}
