package com.simibubi.create.content.kinetics.fan.processing;

import net.minecraft.resources.ResourceLocation;

/** Stand-in of Create's AllFanProcessingTypes: Create's own types, registered as this class loads. */
public final class AllFanProcessingTypes {

    public static final FanProcessingType NONE = register("none");
    public static final FanProcessingType BLASTING = register("blasting");
    public static final FanProcessingType HAUNTING = register("haunting");
    public static final FanProcessingType SMOKING = register("smoking");
    public static final FanProcessingType SPLASHING = register("splashing");

    private static FanProcessingType register(String name) {
        // These types have no behaviour, unlike Create's, which process the items and entities
        // they reach.
        FanProcessingType type = new FanProcessingType() {
        };
        FanProcessingTypeRegistry.register(new ResourceLocation("create", name), type);
        return type;
    }

    /** Loads the class. */
    public static void register() {
    }
}
