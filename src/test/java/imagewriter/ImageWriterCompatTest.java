/*
 * Checks ImageWriterCompat.newInstance under Robolectric. Given a Surface over a SurfaceTexture,
 * it returns an ImageWriter that holds the requested maximum of 2 images. When the reflected call
 * itself throws, as it does for a null Surface, the failure arrives as a RuntimeException with a
 * fixed message whose cause is the InvocationTargetException.
 */
package imagewriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.media.ImageWriter;
import android.view.Surface;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageWriterCompatTest {

    @Test
    public void writerIsCreatedThroughReflection() {
        ImageWriter writer = ImageWriterCompat.newInstance(new Surface(new SurfaceTexture(0)), 2, ImageFormat.PRIVATE);
        assertEquals(2, writer.getMaxImages());
    }

    @Test
    public void refusedArgumentsBecomeTheCause() {
        try {
            ImageWriterCompat.newInstance(null, 2, ImageFormat.PRIVATE);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("Unable to invoke newInstance(Surface, int, int) via reflection.", expected.getMessage());
            assertTrue(expected.getCause() instanceof InvocationTargetException);
        }
    }
}
