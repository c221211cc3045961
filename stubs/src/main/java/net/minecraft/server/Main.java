package net.minecraft.server;

import com.simibubi.create.content.kinetics.fan.AirCurrent;
import com.simibubi.create.content.kinetics.fan.IAirCurrentSource;
import com.simibubi.create.content.kinetics.fan.processing.AllFanProcessingTypes;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingTypeRegistry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import slimeknights.tconstruct.smeltery.block.entity.CastingBlockEntity;

/** Stand-in of the server with Forge: loads the mods, starts, and runs a fan's scene. Arguments: SPEED TYPE DISTANCE:TICKS... */
public final class Main {

    /** A fan: the components are the source's getters. */
    public record Fan(Level getAirCurrentWorld, float getSpeed, BlockPos getAirCurrentPos) implements IAirCurrentSource {
    }

    /**
     * Unlike Minecraft's server main, which parses options and launches a dedicated server, this
     * one builds a single fan scene from its arguments and then reads tick, login, reload and stop
     * from the console.
     */
    public static void main(String[] args) throws Exception {
        AllFanProcessingTypes.register();
        loadMods();
        ResourceLocation typeId = new ResourceLocation(args[1]);
        FanProcessingType type = FanProcessingTypeRegistry.getType(typeId);
        if (type == null) {
            FanProcessingTypeRegistry.register(typeId, type = new FanProcessingType() {
            });
        }
        Level level = new Level();
        AirCurrent current = new AirCurrent(new Fan(level, Float.parseFloat(args[0]), new BlockPos(0, 64, 0)));
        current.direction = Direction.EAST;
        current.segments.put(0f, type);
        TreeMap<Integer, CastingBlockEntity> tables = new TreeMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] scene = args[i].split(":");
            int distance = Integer.parseInt(scene[0]);
            CastingBlockEntity table = new CastingBlockEntity();
            table.cast(() -> Integer.parseInt(scene[1]));
            level.setBlockEntity(new BlockPos(distance, 64, 0), table);
            tables.put(distance, table);
        }
        current.maxDistance = tables.lastKey();
        current.findAffectedHandlers();
        MinecraftServer server = new MinecraftServer();

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null && !line.equals("stop"); ) {
            String[] command = line.split(" ");
            if (command[0].equals("tick")) {
                for (int n = Integer.parseInt(command[1]); n > 0; n--) {
                    current.tick();
                    tables.values().forEach(CastingBlockEntity::tick);
                }
                tables.forEach((distance, table) -> System.out.printf("距离 %d：计时 %d/%d，已完成 %d 件%n",
                        distance, table.getTimer(), table.getCoolingTime(), table.getFinishedCasts()));
            } else if (command[0].equals("login")) {
                server.login(new ServerPlayer(() -> printClient(command[1])));
            } else if (command[0].equals("reload")) {
                server.reloadResources();
            }
        }
    }

    /** Constructs the mods' {@code @Mod} classes and registers their Forge-bus subscribers; ASM loads no class early. */
    public static void loadMods() throws Exception {
        Enumeration<URL> mods = ClassLoader.getSystemResources("META-INF/mods.toml");
        while (mods.hasMoreElements()) {
            URI uri = mods.nextElement().toURI();
            if (uri.getScheme().equals("jar")) {
                FileSystems.newFileSystem(uri, Map.of());
            }
            try (Stream<Path> files = Files.walk(Path.of(uri).getParent().getParent())) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    ClassNode node = new ClassNode();
                    new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                    String name = node.name.replace('/', '.');
                    for (AnnotationNode annotation : node.visibleAnnotations != null ? node.visibleAnnotations : List.<AnnotationNode>of()) {
                        // Names alternate with values, an enum being {descriptor, name}; no bus named is MOD
                        Object bus = annotation.values != null ? annotation.values.get(annotation.values.indexOf("bus") + 1) : null;
                        if (annotation.desc.equals(Type.getDescriptor(Mod.class))) {
                            Class.forName(name).getConstructor().newInstance();
                        } else if (annotation.desc.equals(Type.getDescriptor(Mod.EventBusSubscriber.class))
                                && bus instanceof String[] value && value[1].equals("FORGE")) {
                            MinecraftForge.EVENT_BUS.register(Class.forName(name));
                        }
                    }
                }
            }
        }
    }

    /** Prints the factors the player's client holds. */
    private static void printClient(String player) {
        try {
            // Client and server share one JVM here, so a player's client reads the same static
            // CCFConfig the server loaded.
            Class<?> config = Class.forName("com.norvaria.createcoolingfan.config.CCFConfig");
            System.out.println(player + " 的客户端：默认系数 " + config.getMethod("defaultFactor").invoke(null)
                    + "，" + config.getMethod("idFactors").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
