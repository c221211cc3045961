/*
 * cast replaces any running recipe, and tick counts it finished when the timer reaches its cooling
 * time.
 */
package slimeknights.tconstruct.smeltery.block.entity;

import net.minecraft.world.level.block.entity.BlockEntity;

import slimeknights.tconstruct.library.recipe.casting.ICastingRecipe;

/** Stand-in of Tinkers' Construct's casting table or basin: cools a cast one tick at a time. */
public class CastingBlockEntity extends BlockEntity {

    private int timer;
    private int coolingTime;
    private ICastingRecipe currentRecipe;
    private int finishedCasts;

    public CastingBlockEntity() {
        super("tconstruct:table");
    }

    public void cast(ICastingRecipe recipe) {
        currentRecipe = recipe;
        coolingTime = recipe.getCoolingTime();
        timer = 0;
    }

    public void tick() {
        if (currentRecipe != null && ++timer >= coolingTime) {
            finishedCasts++;
            reset();
        }
    }

    public void reset() {
        timer = 0;
        currentRecipe = null;
    }

    public int getTimer() {
        return timer;
    }

    public int getCoolingTime() {
        return coolingTime;
    }

    public int getFinishedCasts() {
        return finishedCasts;
    }
}
