package loader;

public final class NativeLoader {

    public static void loadLibrary(String name) {
        System.loadLibrary(name);
    }
}
