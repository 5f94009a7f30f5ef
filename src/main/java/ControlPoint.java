/**
 * A mutable float point, with a straight-line distance through Math.hypot and a midpoint that
 * returns a new point.
 */
public class ControlPoint {
    float x;
    float y;
    
    public ControlPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
    
    
    public static float dist(ControlPoint a, ControlPoint b) {
        return (float)Math.hypot(b.x - a.x, b.y - a.y);
    }
    
    
    public static ControlPoint midpoint(ControlPoint a, ControlPoint b) {
        return new ControlPoint((a.x + b.x) / 2, (a.y + b.y) / 2);
    }
}
