/*
 * Sets up the mod when it is constructed: registers its network, then subscribes this instance to
 * the Forge bus, so that every data load, at start or on /reload, runs CCFConfig.load again.
 */
package com.norvaria.createcoolingfan;

import com.norvaria.createcoolingfan.config.CCFConfig;
import com.norvaria.createcoolingfan.network.CCFNetwork;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("createcoolingfan")
public class CreateCoolingFan {

    public static final Logger LOGGER = LoggerFactory.getLogger("createcoolingfan");

    public CreateCoolingFan() {
        CCFNetwork.register();
        MinecraftForge.EVENT_BUS.register(this);
    }

    /** The server loads its data at start and on each /reload, and the factor file with it. */
    @SubscribeEvent
    public void onAddReloadListener(AddReloadListenerEvent event) {
        // The cast makes the lambda a one-step reload listener. The manager goes unused because
        // the factors come from the config folder, not from data packs.
        event.addListener((ResourceManagerReloadListener) manager -> CCFConfig.load());
    }
}
