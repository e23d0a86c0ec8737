package imagewriter;

import android.media.ImageWriter;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import util.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ImageWriterCompat {
    private static Method newInstanceMethod;

    // Looks up ImageWriter.newInstance(Surface, int, int) by reflection.
    static {
        try {
            Class[] parameterTypes = new Class[3];
            parameterTypes[0] = Surface.class;
            // Both int parameters use Integer.TYPE, the primitive int class, so getMethod matches
            // newInstance(Surface, int, int).
            parameterTypes[1] = parameterTypes[2] = Integer.TYPE;
            newInstanceMethod = ImageWriter.class.getMethod("newInstance", parameterTypes);

        } catch (NoSuchMethodException e) {
            // On failure newInstanceMethod stays null, and the lookup is not retried.
            Log.i("ImageWriterCompatApi26", "Unable to initialize via reflection.", e);
        }
    }

    /**
     * Below API 26, or when the lookup above failed, this always throws with a null cause; on 26
     * and later a reflection failure becomes the cause.
     */
    static ImageWriter newInstance(Surface outputSurface, int maxImages, int userFormat) {
        ReflectiveOperationException exception = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && newInstanceMethod != null) {
            try {
                // Null receiver because newInstance is static; the int arguments are passed boxed,
                // as invoke requires.
                return (ImageWriter) Preconditions.checkNotNull(newInstanceMethod.invoke(null, new Object[]{outputSurface, Integer.valueOf(maxImages), Integer.valueOf(userFormat)}));
            } catch (IllegalAccessException | InvocationTargetException e) {
                exception = e;
            }
        }
        throw new RuntimeException("Unable to invoke newInstance(Surface, int, int) via reflection.", exception);
    }
}
