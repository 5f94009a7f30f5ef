/*
 * Drives Spline the way a page would, through a proxy stub, and checks its output both in its
 * raster and in a painted image. start builds each applet, and near and painted look for a colour
 * around a point found by weighting the control points. The tests cover the mapping from parameter
 * to type, the cycling of levels on meta-click, the redrawing after a drag for every type, and the
 * dropping of fatPixel blocks at the edges.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Event;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;

import org.junit.Test;

@SuppressWarnings({"removal", "deprecation"})
public class SplineTest {
    // Holds the last message passed to showStatus, captured by the proxy so that tests can assert
    // on it.
    String status;
    
    // These events differ only in their modifiers; the mouse handlers take the coordinates as
    // separate arguments.
    Event plain = new Event(null, 0, 0, 0, 0, 0, 0);
    Event meta = new Event(null, 0, 0, 0, 0, 0, Event.META_MASK);
    
    // starts a 400x300 Spline as a page would, with the given "spline" parameter
    Spline start(String type) {
        // Uses the same proxy as the example window, except that showStatus stores its message in
        // status instead of printing it.
        Object browser = Proxy.newProxyInstance(
            getClass().getClassLoader(),
            new Class<?>[] { AppletStub.class, AppletContext.class },
            (proxy, method, a) -> {
                switch (method.getName()) {
                    case "getParameter": return "spline".equals(a[0]) ? type : null;
                    case "getAppletContext": return proxy;
                    case "showStatus": status = (String)a[0]; return null;
                    default: return null;
                }
            });
        Spline s = new Spline();
        s.setStub((AppletStub)browser);
        s.setSize(400, 300);
        s.init();
        s.start();
        return s;
    }
    
    // whether a pixel of rgb lies within r of (x, y)
    static boolean near(int[] pixel, int width, float x, float y, int rgb, int r) {
        // Scans the (2r+1)-square around the truncated point; i < width keeps a column from
        // wrapping into the next row, and the length check drops rows below the grid, so edge
        // points never index out of bounds.
        for (int j = (int)y - r; j <= (int)y + r; ++j) {
            for (int i = (int)x - r; i <= (int)x + r; ++i) {
                if (i >= 0 && j >= 0 && i < width && j * width + i < pixel.length
                        && pixel[j * width + i] == rgb) {
                    return true;
                }
            }
        }
        return false;
    }
    
    // per type, the weights of p[0..3] that give the curve's start, middle and end
    static final float[][][] CURVE = {
        { {1, 0, 0, 0}, {3/8f, 5/8f, 1/8f, -1/8f}, {0, 1, 0, 0} },
        { {0, 1, 0, 0}, {-1/16f, 9/16f, 9/16f, -1/16f}, {0, 0, 1, 0} },
        { {1, 0, 0, 0}, {1/8f, 3/8f, 3/8f, 1/8f}, {0, 0, 0, 1} },
        { {1/6f, 4/6f, 1/6f, 0}, {1/48f, 23/48f, 23/48f, 1/48f}, {0, 1/6f, 4/6f, 1/6f} },
    };
    
    // whether the raster holds the curve's colour within 2 px of the point that w weighs from p
    static boolean painted(Spline s, float[] w) {
        // Weighted sum of the four control points; for example, the Bezier middle weights on
        // (80,150), (160,75), (240,75), (320,150) give (10+60+90+40, 18.75+28.125+28.125+18.75) =
        // (200, 93.75).
        float x = 0, y = 0;
        for (int j = 0; j < 4; ++j) {
            x += w[j] * s.p[j].x;
            y += w[j] * s.p[j].y;
        }
        // s.width is used as the row length, so the raster must be as wide as the applet.
        return near(s.raster.pixel, s.width, x, y, s.splineRGB, 2);
    }
    
    static void assertPoints(float[][] expected, ControlPoint[] p) {
        for (int i = 0; i < 4; ++i) {
            assertEquals(expected[i][0], p[i].x, 1e-3);
            assertEquals(expected[i][1], p[i].y, 1e-3);
        }
    }
    
    
    @Test
    public void startPicksTypeFromParameter() {
        // "Bezier" maps to type 2 and is announced on the status line.
        Spline s = start("Bezier");
        assertEquals(2, s.splineType);
        assertEquals("Bezier is 2", status);
        assertPoints(new float[][] { {80, 150}, {160, 75}, {240, 75}, {320, 150} }, s.p);
        
        // Both null and the lower-case "bezier" fall back to type 1, so the name match is
        // case-sensitive.
        assertEquals(1, start(null).splineType);
        assertEquals("null is 1", status);
        assertEquals(1, start("bezier").splineType);
        
        assertPoints(new float[][] { {160, 150}, {240, 150}, {160, 75}, {240, 225} }, start("Hermite").p);
    }
    
    
    // whether paint() leaves gray within 1 px of c
    static boolean grayAt(Spline s, ControlPoint c) {
        // Paints into an off-screen 400x300 image rather than onto the screen, then looks for gray
        // within 1 px of the point.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
        s.paint(image.getGraphics());
        return near(image.getRGB(0, 0, 400, 300, null, 0, 400), 400, c.x, c.y, Color.gray.getRGB(), 1);
    }
    
    
    @Test
    public void metaClickCyclesBezierConstruction() {
        Spline s = start("Bezier");
        // The midpoint of (120,112.5) and (200,75), which are the midpoints of p0p1 and p1p2; with
        // the Bezier start points this is (160, 93.75).
        ControlPoint middle = ControlPoint.midpoint(
            ControlPoint.midpoint(s.p[0], s.p[1]), ControlPoint.midpoint(s.p[1], s.p[2]));
        // At level 0, before any meta click, no gray is drawn there.
        assertFalse(grayAt(s, middle));
        
        // Each meta click raises levels by one and wraps from 5 back to 0; the gray is checked
        // only after the first click.
        for (int level : new int[] { 1, 2, 3, 4, 5, 0 }) {
            s.mouseDown(meta, 10, 10);
            assertEquals(level, s.levels);
            if (level == 1) assertTrue(grayAt(s, middle));
        }
        // Cycling through the levels leaves the control points where they were.
        assertPoints(new float[][] { {80, 150}, {160, 75}, {240, 75}, {320, 150} }, s.p);
        
        Spline cardinal = start("Cardinal");
        cardinal.mouseDown(meta, 10, 10);
        // For the type chosen by "Cardinal", a meta click leaves levels at 0.
        assertEquals(0, cardinal.levels);
    }
    
    
    @Test
    public void dragRedrawsCurveOfEachType() {
        for (String type : Spline.choiceList) {
            Spline s = start(type);
            ControlPoint[] p = s.p;
            // Saved so that the type 0 branch can check that dragging p1 leaves p2 and p3
            // untouched.
            float tip2x = p[2].x, tip2y = p[2].y, tip3x = p[3].x, tip3y = p[3].y;
            int x = (int)p[1].x + 10, y = (int)p[1].y - 20;
            
            // The press lands 3 px off p1 on each axis and still selects index 1; the drag stops
            // short, and only the release sets the final position, which is matched exactly.
            s.mouseDown(plain, (int)p[1].x + 3, (int)p[1].y + 3);
            assertEquals(1, s.currentIndex);
            s.mouseDrag(plain, x - 5, y + 5);
            s.mouseUp(plain, x, y);
            assertEquals(x, p[1].x, 0);
            assertEquals(y, p[1].y, 0);
            
            // After the drag, the start, middle and end of the curve for this type must each be
            // painted.
            for (float[] w : CURVE[s.splineType]) {
                assertTrue(type, painted(s, w));
            }
            
            if (s.splineType == 0) {
                assertPoints(new float[][] { {p[0].x, p[0].y}, {x, y}, {tip2x, tip2y}, {tip3x, tip3y} }, p);
            }
            if (s.splineType == 2) {
                // For type 2, 51 evenly spaced values of t are sampled with the Bernstein weights,
                // so the whole curve must be painted and not just three of its points.
                for (int i = 0; i <= 50; ++i) {
                    float t = i / 50f, u = 1 - t;
                    assertTrue("t=" + t, painted(s, new float[] { u*u*u, 3*u*u*t, 3*u*t*t, t*t*t }));
                }
            }
        }
    }
    
    
    @Test
    public void fatPixelPaintsTwoByTwoInsideOnly() {
        Spline s = start("Bezier");
        int pix = 0xff123456;
        // Position 10.7, 20.2 truncates to columns 10-11 of rows 20-21, which are indices 8010,
        // 8011, 8410 and 8411.
        s.fatPixel(pix, 10.7f, 20.2f);
        s.fatPixel(pix, -.5f, 50);
        s.fatPixel(pix, 399, 50);
        s.fatPixel(pix, 50, -.5f);
        s.fatPixel(pix, 50, 299);
        
        int count = 0;
        for (int v : s.raster.pixel) {
            if (v == pix) ++count;
        }
        // The other four blocks would each cross an edge, and the count of 4 shows they are
        // dropped whole rather than clipped.
        assertEquals(4, count);
        int[] block = { 20*400 + 10, 20*400 + 11, 21*400 + 10, 21*400 + 11 };
        for (int index : block) {
            assertEquals(pix, s.raster.pixel[index]);
        }
    }
}
