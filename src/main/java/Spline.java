/*
 * Applet that lets the user drag four control points and draws a cubic curve of one of four kinds
 * (Hermite, Cardinal, Bezier or cubic B-spline, chosen by the "spline" parameter). Each kind's
 * points are turned into Bezier control points with a per-kind matrix, and the curve is plotted
 * into a pixel raster by recursive midpoint subdivision when the mouse is released. The raster is
 * snapshotted into an image that paint draws first, then overlays the hull, guide lines, point
 * markers and, for Bezier, the subdivision construction. mouseDown picks the point that mouseDrag
 * and mouseUp then move.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class Spline extends Applet {
    /**
     * Pixel buffer the curve is plotted into, indexed row-major as y*width+x by fatPixel.
     */
    Raster raster;
    /**
     * Image taken from the raster after each curve redraw; paint shows it as the backdrop, so it
     * lags behind the points until the next release.
     */
    Image screen;
    boolean clear;
    
    /**
     * Index into choiceList, choiceColor and the first dimension of M.
     */
    int splineType;
    /**
     * Packed RGB of the curve colour, written straight into raster pixels.
     */
    int splineRGB;
    Color pColor;
    
    /**
     * For Hermite, entries 2 and 3 hold the absolute tips of the tangent arrows from points 0 and
     * 1; mouseUp converts them to offsets only while drawing.
     */
    ControlPoint[] p;
    /**
     * Set by mouseDown and reused by mouseDrag and mouseUp; starts at -1, before any point has
     * been picked.
     */
    int currentIndex;
    
    int width;
    int height;
    
    /**
     * Recursion depth of the Bezier construction overlay, cycled 0 to 5 by meta clicks.
     */
    int levels;
    
    Color background;
    
    // per spline type: maps the control points to the equivalent Bezier control points
    float[][][] M =
    {
        {
            {  1.f,          0.f,           0.f,           0.f },
            {  1.f,          0.f,           1.f/3.f,       0.f },
            {  0.f,          1.f,           0.f,          -1.f/3.f },
            {  0.f,          1.f,           0.f,           0.f },
        },
        
        {
            {  0.f,          1.f,           0.f,           0.f },
            { -1.f/6.f,      1.f,           1.f/6.f,       0.f },
            {  0.f,          1.f/6.f,       1.f,          -1.f/6.f },
            {  0.f,          0.f,           1.f,           0.f },
        },
        
        {
            {  1.f,          0.f,           0.f,           0.f },
            {  0.f,          1.f,           0.f,           0.f },
            {  0.f,          0.f,           1.f,           0.f },
            {  0.f,          0.f,           0.f,           1.f },
        },
        
        {
            {  1.f/6.f,      2.f/3.f,       1.f/6.f,       0.f },
            {  0.f,          2.f/3.f,       1.f/3.f,       0.f },
            {  0.f,          1.f/3.f,       2.f/3.f,       0.f },
            {  0.f,          1.f/6.f,       2.f/3.f,       1.f/6.f },
        }
    };
    
    
    protected static String[] choiceList = {
        "Hermite",
        "Cardinal",
        "Bezier",
        "CubicBSpline",
    };
    
    protected static Color[] choiceColor = {
        Color.orange,
        Color.blue,
        Color.green,
        Color.red,
    };
    
    
    public void init() {
        Rectangle d = bounds();
        width = d.width;
        height = d.height;
        raster = new Raster(width, height);
        
        background = Color.white;
        raster.fill(background);
        
        String str = getParameter("spline");
        // An absent or unrecognised parameter leaves the Cardinal default; matching is exact and
        // case-sensitive.
        splineType = 1;	// cardinal is default curve
        if (str != null) {
            for (int i = 0; i < choiceList.length; ++i) {
                if (str.equals(choiceList[i])) {
                    splineType = i;
                    break;
                }
            }
        }
        
        showStatus(str + " is " + splineType);
        
        splineRGB = choiceColor[splineType].getRGB();
        
        pColor = Color.red;
        
        p = new ControlPoint[4];
        
        // Example: for a 400x200 applet the Hermite points are (160,100) and (240,100), with arrow
        // tips at (160,50) and (240,150).
        if (splineType == 0) {
            p[0] = new ControlPoint( .4f * width, .5f  * height);
            p[1] = new ControlPoint( .6f * width, .5f  * height);
            p[2] = new ControlPoint( .4f * width, .25f * height);
            p[3] = new ControlPoint( .6f * width, .75f * height);
        } else {
            p[0] = new ControlPoint( .2f * width, height/2);
            p[1] = new ControlPoint( .4f * width, height/4);
            p[2] = new ControlPoint( .6f * width, height/4);
            p[3] = new ControlPoint( .8f * width, height/2);
        }
        
        currentIndex = -1;
        
        // The raster holds only the background here, so no curve appears until the first mouse
        // release.
        screen = raster.toImage();
        clear = false;
    }
    
    
    /**
     * Draws a line from tail (tx,ty) to head (hx,hy) plus two barbs of length l. The angle points
     * from the head back toward the tail, and each barb is turned by PI/15 (12 degrees) to either
     * side of it. Example: a tail at (0,0) and head at (100,0) give angle PI, so the barbs end
     * near (85,3) and (85,-3).
     */
    public void arrow(Graphics g, int tx, int ty, int hx, int hy, int l) {
        double dx, dy, t;
        
        dx = tx - hx;
        dy = ty - hy;
        
        double angle = Math.atan2(dy, dx);
        
        g.drawLine(tx, ty, hx, hy);
        
        t = angle - Math.PI / 15;
        g.drawLine(hx, hy, (int)(hx+l*Math.cos(t)), (int)(hy+l*Math.sin(t)));
        
        t = angle + Math.PI / 15;
        g.drawLine(hx, hy, (int)(hx+l * Math.cos(t)), (int)(hy+l * Math.sin(t)));
    }
    
    
    public void paint(Graphics g) {
        g.drawImage(screen, 0, 0, this);
        
        if (splineType == 2 || splineType == 3) {
            // draw the convex hull on top of the bezier curve
            g.setColor(Color.gray);
            int lastx = 0;
            int lasty = 0;
            for (int i = 0; i < p.length; ++i) {
                // Adding .5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                int x = (int)(p[i].x+.5);
                int y = (int)(p[i].y+.5);
                
                if (i > 0) g.drawLine(lastx, lasty, x, y);
                
                lastx = x;
                lasty = y;
            }
        }
        
        if (splineType == 1) {
            // draw the extra precedence lines over the spline curve
            for (int i = 0; i < 2; ++i) {
                int x = (int)(p[i].x+.5);
                int y = (int)(p[i].y+.5);
                int lastx = (int)(p[i+2].x+.5);
                int lasty = (int)(p[i+2].y+.5);
                g.drawLine(lastx, lasty, x, y);
            }
        }
        
        if (splineType == 1 || splineType == 2 || splineType == 3) {
            // draw over the spline curve
            g.setColor(pColor);
            
            for (int i = 0; i < p.length; ++i) {
                int x = (int)(p[i].x+.5);
                int y = (int)(p[i].y+.5);
                
                g.drawLine(x-2, y-2, x+2, y+2);
                g.drawLine(x-2, y+2, x+2, y-2);
                
                g.drawString(Integer.toString(i), x-3, y-3);
            }
        }
        
        if (splineType == 2) {
            g.setColor(Color.gray);
            subdivide(p[0], p[1], p[2], p[3], levels, g);
        }
        
        if (splineType == 0) {
            g.setColor(pColor);
            
            for (int i = 0; i < 2; ++i) {
                int x = (int) (p[i].x+.5);
                int y = (int) (p[i].y+.5);
                g.drawLine(x-2, y-2, x+2, y+2);
                g.drawLine(x-2, y+2, x+2, y-2);
                
                g.drawString(Integer.toString(i), x-3, y-3);
                
                int lastx = (int)(p[i+2].x+.5);
                int lasty = (int)(p[i+2].y+.5);
                arrow(g, x, y, lastx, lasty, 15);
            }
        }
    }
    
    
    /**
     * Overridden so the background is not cleared first; paint covers it with the screen image
     * anyway, which avoids flicker.
     */
    public void update(Graphics g) {
        paint(g);
    }
    
    
    public boolean mouseDown(Event e, int x, int y) {
        if (!e.metaDown()) {
            // Picks the point nearest the press by squared distance; with the strict comparison a
            // tie goes to the lower index.
            float dist = Float.MAX_VALUE;
            for (int i = 0; i < p.length; ++i) {
                float dx = x - p[i].x;
                float dy = y - p[i].y;
                float t = dx*dx + dy*dy;
                if (t < dist) {
                    dist = t;
                    currentIndex = i;
                }
            }
            
            p[currentIndex].x = x;
            p[currentIndex].y = y;
            repaint();
        } else {
            // A meta press only changes the overlay depth and leaves currentIndex as it was.
            if (splineType == 2) {
                ++levels;
                
                if (levels > 5) levels = 0;
            }
        }
        return true;
    }
    
    
    public boolean mouseDrag(Event e, int x, int y) {
        if (!e.metaDown()) {
            p[currentIndex].x = x;
            p[currentIndex].y = y;
            repaint();
        }
        return true;
    }
    
    
    public boolean mouseUp(Event e, int x, int y) {
        if (!e.metaDown()) {
            // Clears the old curve because the whole curve is replotted from scratch on each
            // release.
            raster.fill(background);
            
            p[currentIndex].x = x;
            p[currentIndex].y = y;
            
            if (splineType == 0) {
                // in Hermite, tangent vectors are not including start position
                p[2].x -= p[0].x;
                p[2].y -= p[0].y;
                p[3].x -= p[1].x;
                p[3].y -= p[1].y;
            }
            
            // Maps the four points through row 0 to row 3 of this kind's matrix and draws the
            // resulting Bezier curve.
            spline(
                toBezier(0), toBezier(1),
                toBezier(2), toBezier(3),
                splineRGB
             );
            
            // Restores absolute tip positions so markers, arrows and hit-testing keep working in
            // screen coordinates.
            if (splineType == 0) {
                p[2].x += p[0].x;
                p[2].y += p[0].y;
                p[3].x += p[1].x;
                p[3].y += p[1].y;
            }
            
            screen = raster.toImage();
        }
        repaint();
        return true;
    }
    
    
    /**
     * Returns row i of M[splineType] applied to all four points, i.e. a weighted sum. Example for
     * Hermite row 1: p0=(40,50) with tangent offset p2=(30,0) gives (40+30/3, 50) = (50,50). For
     * Bezier the matrix is the identity, so p[i] comes back unchanged.
     */
    private ControlPoint toBezier(int i) {
        float y, x;
        y = x = 0;
        
        for (int j=0; j<4; ++j) {
            x += M[splineType][i][j] * p[j].x;
            y += M[splineType][i][j] * p[j].y;
        }
        
        return new ControlPoint(x, y);
    }
    
    
    /**
     * Sets a 2x2 block of pixels with its top-left corner at (x,y): (ix,iy), (ix+1,iy),
     * (ix+1,iy+1) and (ix,iy+1). The bounds tests use x+1 and y+1 so the right and lower
     * neighbours also stay inside the raster.
     */
    public void fatPixel(int pix, float x, float y) {
        int ix = (int)x, iy = (int)y;
        if (x < 0 || x + 1 >= width) return;
        if (y < 0 || y + 1 >= height) return;
        
        int index = iy*width + ix;
        raster.pixel[index] = pix;
        raster.pixel[++index] = pix;
        raster.pixel[index += width] = pix;
        raster.pixel[--index] = pix;
    }
    
    
    public void spline(
        ControlPoint a, ControlPoint b,
        ControlPoint c, ControlPoint d,
        int pix
    ) {
        // The control polygon's length bounds the length of the curve piece from above.
        float len = ControlPoint.dist(a, b) + 
            ControlPoint.dist(b, c) + 
            ControlPoint.dist(c, d);
        
        fatPixel(pix, a.x, a.y);
        
        // Stops once the piece is under a pixel long, so consecutive plotted points touch.
        if (len < 1) {
            return;
        }
        
        // De Casteljau split at t=0.5: abcd lies on the curve, and (a,ab,abc,abcd) and
        // (abcd,bcd,cd,d) are the two halves.
        ControlPoint ab = ControlPoint.midpoint(a, b);
        ControlPoint bc = ControlPoint.midpoint(b, c);
        ControlPoint abc = ControlPoint.midpoint(ab, bc);
        
        ControlPoint cd = ControlPoint.midpoint(c, d);
        ControlPoint bcd = ControlPoint.midpoint(cd, bc);
        ControlPoint abcd = ControlPoint.midpoint(abc, bcd);
        
        // The left half is passed reversed, so each call plots a point its parent has not already
        // plotted: abcd here and d in the next call, while a was plotted above.
        spline(abcd, abc, ab, a, pix);
        spline(d, cd, bcd, abcd, pix);
    }
    
    
    /**
     * Draws the de Casteljau construction lines (ab-bc, bc-cd and abc-bcd) for level nested
     * halvings without plotting the curve itself. Level L makes 2^L-1 drawing calls, so levels=5
     * draws 31*3 = 93 lines, and level 0 draws nothing.
     */
    public void subdivide(
        ControlPoint a, ControlPoint b, 
        ControlPoint c, ControlPoint d,
        int level,
        Graphics g
    ) {
        if (level == 0) return;
        
        ControlPoint ab = ControlPoint.midpoint(a, b);
        ControlPoint bc = ControlPoint.midpoint(b, c);
        g.drawLine((int)ab.x, (int)ab.y, (int)bc.x, (int)bc.y);
        
        ControlPoint cd = ControlPoint.midpoint(c, d);
        g.drawLine((int)cd.x, (int)cd.y, (int)bc.x, (int)bc.y);
        
        ControlPoint abc = ControlPoint.midpoint(ab, bc);
        ControlPoint bcd = ControlPoint.midpoint(cd, bc);
        g.drawLine((int)abc.x, (int)abc.y, (int)bcd.x, (int)bcd.y);
        
        ControlPoint abcd = ControlPoint.midpoint(abc, bcd);
        
        subdivide(abcd, abc, ab, a, level - 1, g);
        subdivide(d, cd, bcd, abcd, level - 1, g);
    }
}
