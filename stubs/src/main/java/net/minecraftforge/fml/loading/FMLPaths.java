package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** Stand-in of Forge's FMLPaths: the config folder in the game folder, by default the working directory. */
public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir = Path.of("");

    public static void loadAbsolutePaths(Path rootPath) {
        gameDir = rootPath;
    }

    public Path get() {
        return gameDir.toAbsolutePath().resolve("config");
    }
}
