/*
 * Keeps a width-by-height grid of ARGB ints, row by row, which can be flooded with one colour and
 * copied into a BufferedImage for drawing.
 */
import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Arrays;

public class Raster {
    int width;
    int height;
    
    // ARGB values in rows of width
    int[] pixel;
    
    public Raster(int width, int height) {
        this.width = width;
        this.height = height;
        // Pixel (x, y) lives at index y * width + x.
        pixel = new int[width * height];
    }
    
    
    public void fill(Color c) {
        Arrays.fill(pixel, c.getRGB());
    }
    
    
    /**
     * Copies the pixels into a new image, which needs no peer.
     */
    public Image toImage() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixel, 0, width);
        return image;
    }
}
