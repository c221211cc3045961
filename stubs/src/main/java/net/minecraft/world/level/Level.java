package net.minecraft.world.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Stand-in of Minecraft's Level: its block entities, and the positions unloaded. */
public class Level {

    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Set<BlockPos> unloaded = new HashSet<>();

    /** Whether the position is in a loaded chunk. */
    public boolean m_46749_(BlockPos pos) {
        return !unloaded.contains(pos);
    }

    /** The block entity at the position, or null. */
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockPos pos, BlockEntity blockEntity) {
        blockEntities.put(pos, blockEntity);
    }

    public void unload(BlockPos pos) {
        unloaded.add(pos);
    }
}
