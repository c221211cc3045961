/*
 * Keeps the cooling factor of each fan processing type, keyed by its id string, plus a fallback
 * for ids the map lacks. On the server, load reads the factor file from the config folder and adds
 * each registered type it lacks at DEFAULT_FACTOR. It rewrites the file when the file was missing
 * or incomplete, then installs the values through applySynced and broadcasts them. getFactor reads
 * only the installed state, which load and applySynced replace as a whole.
 */
package com.norvaria.createcoolingfan.config;

import com.norvaria.createcoolingfan.CreateCoolingFan;
import com.norvaria.createcoolingfan.network.CCFNetwork;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingTypeRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/** The cooling factor of each fan processing type: read from the factor file, or as the server sent them. */
public final class CCFConfig {

    public static final double DEFAULT_FACTOR = 0.5;
    private static final String FILE_NAME = "createcoolingfan-factors.json";
    private static final Map<String, String> LABELS = Map.of(
            "create:none", "普通风",
            "create:blasting", "批量冶炼",
            "create:haunting", "批量缠魂",
            "create:smoking", "批量烟熏",
            "create:splashing", "批量洗涤");
    /**
     * Header of a freshly built file: each tick a fan adds sqrt(|speed| / 64) × factor of extra
     * cooling, and a negative factor slows cooling.
     */
    private static final String INTRO = "  // 风扇吹过浇筑台/浇筑盆时每 tick 额外冷却 sqrt(|转速| / 64) × 系数；负数减慢冷却。\n";

    /**
     * applySynced swaps in new values rather than editing these, and volatile makes each swap
     * visible to a reader on any thread.
     */
    private static volatile double defaultFactor = DEFAULT_FACTOR;
    private static volatile Map<String, Double> idFactors = Map.of();

    private CCFConfig() {
    }

    public static double getFactor(FanProcessingType type) {
        ResourceLocation id = FanProcessingTypeRegistry.getId(type);
        // An unregistered type has no id, so it falls back to defaultFactor, just like any id the
        // map lacks.
        Double factor = id != null ? idFactors.get(id.toString()) : null;
        return factor != null ? factor : defaultFactor;
    }

    public static double defaultFactor() {
        return defaultFactor;
    }

    public static Map<String, Double> idFactors() {
        return idFactors;
    }

    public static void applySynced(double defaultValue, Map<String, Double> factors) {
        defaultFactor = defaultValue;
        // Copied, so later changes to the caller's map do not reach the factors in use.
        idFactors = new LinkedHashMap<>(factors);
    }

    /** Reads the factor file, adds the registered types it lacks, and sends the factors to the players. */
    public static void load() {
        Path file = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
        LinkedHashMap<String, Double> values;
        try {
            // A missing file is read as null, and that null later forces the whole template to be
            // written.
            String content = Files.exists(file) ? Files.readString(file) : null;
            values = FactorFile.parse(content);
            LinkedHashMap<String, Double> missing = new LinkedHashMap<>();
            for (FanProcessingType type : FanProcessingTypeRegistry.getSortedTypesView()) {
                String id = FanProcessingTypeRegistry.getId(type).toString();
                if (!values.containsKey(id)) {
                    missing.put(id, DEFAULT_FACTOR);
                }
            }
            // Writes only when the file was missing or lacked a registered type, so a file that
            // already lists every type is left as the user wrote it.
            if (content == null || !missing.isEmpty()) {
                values.putAll(missing);
                // A file with comments keeps its text and gets only the missing entries appended.
                // One without comments is rebuilt from all values with labels and intro, so
                // {"create:none": 3} becomes a labelled template that keeps 3.
                FactorFile.writeAtomically(file, content != null && FactorFile.hasComments(content)
                        ? FactorFile.appendEntries(content, missing, LABELS)
                        : FactorFile.buildTemplate(values, LABELS, INTRO));
            }
        } catch (IOException | RuntimeException e) {
            CreateCoolingFan.LOGGER.error("无法读取系数文件 {}，沿用当前系数", file, e);
            return;
        }
        // The fallback goes back to DEFAULT_FACTOR on each load that succeeds, because the file
        // only sets per-id factors.
        applySynced(DEFAULT_FACTOR, values);
        CCFNetwork.broadcast();
    }
}
