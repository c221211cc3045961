package slimeknights.tconstruct.library.recipe.casting;

/** Stand-in of Tinkers' Construct's ICastingRecipe: a cast, by the ticks it takes to cool. */
public interface ICastingRecipe {

    int getCoolingTime();
}
