package engine;

/**
 * The game engine's side of the Slug SDK (stand-in): its native library (stubs/native/slugengine.c) implements
 * SlugNativeUtil.callHost and is loaded by the engine before it calls the SDK, as a game does.
 */
public final class SlugEngine {

    private SlugEngine() {
    }

    /** Loads the engine's library once per JVM (a library loaded by another test's class loader stays usable). */
    public static synchronized void load() {
        try {
            System.loadLibrary("slugengine");
        } catch (UnsatisfiedLinkError e) {
            if (!String.valueOf(e.getMessage()).contains("already loaded")) {
                throw e;
            }
        }
    }

    /** The messages the SDK handed the engine since the last call, one "clientType:message" a line. */
    public static native String received();
}
