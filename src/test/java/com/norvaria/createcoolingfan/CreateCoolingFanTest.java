/*
 * Drives the mod through the stubbed server. Each test writes the factor file into a fresh
 * temporary game directory, starts a server that loads it, then either builds a fan over casting
 * tables or logs in players whose client callback records what they hold. Fan tests put one table
 * per block east of the fan and advance only the air current, so any change to a table's timer
 * comes from the fan. The last test calls the file-editing helpers directly.
 */
package com.norvaria.createcoolingfan;

import static com.simibubi.create.content.kinetics.fan.processing.AllFanProcessingTypes.BLASTING;
import static com.simibubi.create.content.kinetics.fan.processing.AllFanProcessingTypes.NONE;
import static com.simibubi.create.content.kinetics.fan.processing.AllFanProcessingTypes.SMOKING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvaria.createcoolingfan.api.IFanProcessingTarget;
import com.norvaria.createcoolingfan.config.CCFConfig;
import com.norvaria.createcoolingfan.config.FactorFile;
import com.simibubi.create.content.kinetics.fan.AirCurrent;
import com.simibubi.create.content.kinetics.fan.processing.AllFanProcessingTypes;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;

import io.netty.handler.codec.DecoderException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import slimeknights.tconstruct.smeltery.block.entity.CastingBlockEntity;

class CreateCoolingFanTest {

    /**
     * JUnit gives each test a fresh directory, so a test starts with no factor file unless it
     * writes one.
     */
    @TempDir
    Path gameDir;
    Path file;
    Level level = new Level();
    AirCurrent current;
    List<CastingBlockEntity> tables = new ArrayList<>();

    /**
     * Runs once for the whole class, so Create's five types and the mod's bus subscription last
     * through every test.
     */
    @BeforeAll
    static void loadMods() throws Exception {
        AllFanProcessingTypes.register();
        Main.loadMods();
    }

    MinecraftServer start(String factors) throws Exception {
        // Points the config folder into this test's directory before the server's constructor runs
        // the first load.
        FMLPaths.loadAbsolutePaths(gameDir);
        file = Files.createDirectories(FMLPaths.CONFIGDIR.get()).resolve("createcoolingfan-factors.json");
        if (factors != null) {
            Files.writeString(file, factors);
        }
        // The constructor already runs a load, so the file has been read or written by the time
        // this returns.
        return new MinecraftServer();
    }

    /** A fan blowing through a casting table at each distance from 1, the air before each of a type. */
    void fan(float speed, FanProcessingType... types) {
        current = new AirCurrent(new Main.Fan(level, speed, new BlockPos(0, 0, 0)));
        current.direction = Direction.EAST;
        current.maxDistance = types.length;
        for (int i = 0; i < types.length; i++) {
            // Stretch i starts at distance i, and table i stands at distance i + 1, right after
            // it.
            current.segments.put((float) i, types[i]);
            tables.add(new CastingBlockEntity());
            // Each cast needs 30 ticks to cool, which is the cap the clamp test reaches.
            tables.get(i).cast(() -> 30);
            level.setBlockEntity(new BlockPos(i + 1, 0, 0), tables.get(i));
        }
    }

    List<Integer> tick(int times) {
        for (int i = 0; i < times; i++) {
            current.tick();
        }
        // Timers are read after current.tick() alone, because the tables' own tick is not called
        // here.
        return tables.stream().map(CastingBlockEntity::getTimer).toList();
    }

    // Each tick a cast cools sqrt(|speed| / 64) x the factor of the type just before it.
    @Test
    void fanCoolsEachCastByTheTypeBeforeIt() throws Exception {
        start("{\"create:blasting\": 2, \"create:smoking\": 8}");
        fan(-256, BLASTING, SMOKING);
        // Speed -256 gives sqrt(256 / 64) = 2, so one tick adds 2 × 2 = 4 behind blasting and 2 ×
        // 8 = 16 behind smoking, whatever the sign of the speed.
        assertEquals(List.of(4, 16), tick(1));
    }

    @Test
    void fractionsCarryTimersClampAndNoCastUnloadedOrThrowingTargetsStopNothingElse() throws Exception {
        start("{\"create:blasting\": 0.5, \"create:smoking\": -1, \"create:haunting\": 100}");
        fan(64, NONE, BLASTING, SMOKING, AllFanProcessingTypes.HAUNTING, NONE);
        // The first table's position now holds a target whose check throws, and the other tables
        // are still expected to cool.
        level.setBlockEntity(new BlockPos(1, 0, 0), new Throwing());
        level.unload(new BlockPos(5, 0, 0));
        // The table's own tick gives the smoking cast some progress for its negative factor to
        // take away.
        tables.get(2).tick();
        // At speed 64 the multiplier is 1. The replaced first table stays at 0, and 0.5 over 3
        // ticks gives 1 with a half carried. The smoking cast drops to 0 and stops, 100 per tick
        // stops at 30, and the unloaded fifth table stays at 0.
        assertEquals(List.of(0, 1, 0, 30, 0), tick(3));
        tables.get(1).reset();
        // With no cast in the table, two ticks leave its timer at 0.
        assertEquals(0, tick(2).get(1));
        tables.get(1).cast(() -> 30);
        // One 0.5 tick gives 0, so the half left over before the reset does not carry into the new
        // cast.
        assertEquals(0, tick(1).get(1));
    }

    /**
     * A fan target whose ccf$canProcess always throws.
     */
    static class Throwing extends BlockEntity implements IFanProcessingTarget {

        Throwing() {
            super("test:throwing");
        }

        @Override
        public void ccf$process(FanProcessingType type, float speed) {
        }

        @Override
        public boolean ccf$canProcess(FanProcessingType type) {
            throw new IllegalStateException();
        }
    }

    @Test
    void appendsToCommentedFilesRebuildsBareOnesAndLeavesBrokenOnes() throws Exception {
        // A commented file keeps its text, with a comma added after its last entry. The missing
        // types follow under an added heading, each at 0.5 with a trailing comment.
        MinecraftServer server = start("{\n  // mine\n  \"create:none\": 2\n}");
        String text = Files.readString(file);
        assertTrue(text.startsWith("{\n  // mine\n  \"create:none\": 2,\n\n  // 自动补充") && text.contains("\"create:splashing\": 0.5   // "));
        // A file without comments is rebuilt as the labelled template, keeping the value 3.
        Files.writeString(file, "{\"create:none\": 3}");
        server.reloadResources();
        assertTrue(Files.readString(file).contains("\"create:none\": 3,   // "));
        // A file that fails to parse is left untouched, and the factors from the previous load,
        // here 3, stay in use.
        Files.writeString(file, "{\"create:none\": 4,");
        server.reloadResources();
        assertEquals("{\"create:none\": 4,", Files.readString(file));
        assertEquals(3, CCFConfig.getFactor(NONE));
    }

    // A login sends the factors to that player's client, clamped to +-100, finite, at most 256.
    @Test
    void loginSendsTheFactorsToThatPlayersClient() throws Exception {
        MinecraftServer server = start("{\"create:none\": 250, \"x:nan\": NaN}");
        List<Map<String, Double>> received = new ArrayList<>();
        server.login(new ServerPlayer(() -> received.add(CCFConfig.idFactors())));
        // 250 arrives as 100 and the NaN entry is left out. The callback ran only once, at login,
        // because the first load came before any player joined.
        assertEquals(100.0, received.get(0).get("create:none"));
        assertEquals(List.of(false, 1), List.of(received.get(0).containsKey("x:nan"), received.size()));
        // 252 ids plus the five Create types the load adds make 257 entries, over the 256 a client
        // accepts, so the reload ends in a DecoderException.
        StringBuilder many = new StringBuilder("{\"x:0\": 1");
        for (int i = 1; i < 252; i++) {
            many.append(", \"x:").append(i).append("\": 1");
        }
        Files.writeString(file, many + "}");
        assertThrows(DecoderException.class, server::reloadResources);
    }

    // The first start writes every type, Create's under their heading; /reload sends edits to all.
    @Test
    void firstStartWritesEveryTypeAndReloadSendsEditsToEveryPlayer() throws Exception {
        MinecraftServer server = start(null);
        // The written file lists exactly the five Create types at 0.5, between the Create heading
        // and the next heading.
        assertTrue(Files.readString(file).matches("(?s).*Create 内置处理类型 ----\n(  \"create:\\w+\": 0.5,?   // \\S+\n){5}\n  // ---- 其它.*"));
        List<String> received = new ArrayList<>();
        for (String name : List.of("a", "b")) {
            // Each client records its player's name and the smoking factor it holds when a packet
            // arrives.
            server.login(new ServerPlayer(() -> received.add(name + CCFConfig.getFactor(SMOKING))));
        }
        Files.writeString(file, Files.readString(file).replace("\"create:smoking\": 0.5", "\"create:smoking\": 7"));
        server.reloadResources();
        // A login reaches only the new player, so a and b each record 0.5 once. The reload then
        // reaches both, in login order, with 7.
        assertEquals(List.of("a0.5", "b0.5", "a7.0", "b7.0"), received);
    }

    @Test
    void appendsAfterTrailingCommentsCommentLinesAndIntoEmptyObjects() {
        LinkedHashMap<String, Double> entry = new LinkedHashMap<>(Map.of("n:x", 1.0));
        String added = "\n  // 自动补充：该处理类型此前不在配置中，取的是默认系数\n  \"n:x\": 1\n}";
        // A trailing comment on the last entry gets the comma put before it.
        assertEquals("{\n  \"a\": 1,   // x\n" + added, FactorFile.appendEntries("{\n  \"a\": 1   // x\n}", entry, Map.of()));
        // An object that holds only a comment gets no comma.
        assertEquals("{\n  // c\n" + added, FactorFile.appendEntries("{\n  // c\n}", entry, Map.of()));
        // When a comment line follows the last entry, the comma goes on its own line after that
        // comment.
        assertEquals("{\"a\": 1\n// c\n,\n" + added, FactorFile.appendEntries("{\"a\": 1\n// c\n}", entry, Map.of()));
        // Slashes and an escaped quote inside a string do not count as a comment; only the one
        // after the closing brace does.
        assertTrue(FactorFile.hasComments("{\"a//\\\"/*\": 1} // c") && !FactorFile.hasComments("{\"a//\\\"/*\": 1}"));
    }
}
