/*
 * Checks the drawing area: the start state, plotting and picking points, and how segments, rays,
 * lines and circles come out in the Poincaré disk. It also covers clicks outside the model, the
 * switch to the half-plane and back, background and display options, Italian text, and printing
 * through SettingsDialog. Geometry is checked on stored centres and radii and on the canvas's
 * drawn pieces, mapped with toPixel. Display settings are checked by counting pixel colours in
 * rendered pictures, and distance compares points on the real diameter hyperbolically.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.jupiter.api.Test;

class DrawingAreaTest extends Session {
    static double distance(double a, double b) {   // tanh(d/2) on the disk's real diameter
        // For example, a = 0.5 and b = 0 give 0.5 / 1 = 0.5. Swapping a and b gives the same
        // value.
        return Math.abs(a-b)/Math.abs(1-a*b);
    }

    @Test
    void startsWithTheSegmentToolAndTheAboutWindow() {
        assertTrue(this.window.isShowing());
        assertTrue(NonEuclid.frame.isShowing());
        assertEquals(DrawingArea.SEGMENT,this.app.clickMode);
        assertTrue(text(this.window.infoPanel).contains("line segement"));
    }

    @Test
    void plotPointMakesALabelledPointAndPicksAnExistingOne() throws Exception {
        item(this.window.menuItems[11]);
        click(0.2,0.1);
        // The second click on the same spot picks A instead of making another point, so the list
        // holds only index 0 and the script holds one line.
        click(0.2,0.1);
        assertEquals(0,this.points.head);
        assertEquals(-1,this.points.next[0]);
        assertEquals(0.2,this.points.xs[0],0.01);
        assertEquals("Point A\n",text(this.window.scriptPanel));
    }

    @Test
    void segmentIsAnArcOrthogonalToTheBoundaryOrADiameter() throws Exception {
        // The first segment lies on the real diameter through the centre, and the second lies
        // above it.
        click(-0.5,0);  click(0.5,0);
        click(0,0.5);   click(0.5,0.5);
        picture();
        assertEquals("Segment AB\nSegment CD\n",text(this.window.scriptPanel));
        // The newest object is head, so CD is the arc and AB, the diameter, follows it.
        int diameter = this.objects.next[this.objects.head], arc = this.objects.head;
        assertEquals(DrawingArea.SEGMENT,this.objects.types[arc]);
        assertEquals(2,this.objects.sources[arc]);
        assertEquals(3,this.objects.targets[arc]);
        // Every diameter piece ends on the centre's pixel row, to within one pixel.
        for ( Segment piece : this.canvas.pieces )   // straight along the diameter
            if ( piece.id == diameter )
                assertEquals(this.canvas.toPixel(0,0).y,piece.endY,1);
        double cx = this.objects.xs[arc], cy = this.objects.ys[arc], r = this.objects.radii[arc];
        // An arc orthogonal to the unit circle has centre distance squared equal to 1 + r². For
        // example, centre (0, 1.25) with r = 0.75 gives 1.5625 = 1 + 0.5625.
        assertEquals(1 + r*r,cx*cx + cy*cy,1e-9);
        assertEquals(r,Math.hypot(this.points.xs[3]-cx,this.points.ys[3]-cy),1e-9);
    }

    @Test
    void rayAndLineReachTheBoundary() throws Exception {
        item(this.window.menuItems[17]);
        click(0,0);  click(0.3,0);
        item(this.window.menuItems[18]);
        click(0,-0.3);  click(0.2,-0.3);
        assertEquals("Ray AB\nLine CD\n",text(this.window.scriptPanel));
        picture();
        // The boundary's pixel radius is the x offset from the centre's pixel to the pixel of (1,
        // 0).
        Point center = this.canvas.toPixel(0,0), edge = this.canvas.toPixel(1,0);
        double radius = edge.x - center.x;
        Segment first = null, last = null;
        // Pieces are kept in drawing order. The ray's last piece must end on the boundary and the
        // line's first piece must start on it, each to within one pixel.
        for ( Segment s : this.canvas.pieces ) {
            if ( s.id == this.objects.next[this.objects.head] )  last = s;
            if ( s.id == this.objects.head && first == null )  first = s;
        }
        assertEquals(radius,Math.hypot(last.endX-center.x,last.endY-center.y),1);
        assertEquals(radius,Math.hypot(first.startX-center.x,first.startY-center.y),1);
    }

    @Test
    void circleIsTheEuclideanCircleOfTheHyperbolicOne() throws Exception {
        item(this.window.menuItems[20]);
        click(0.5,0);  click(0.5,0.3);
        int id = this.objects.head;
        assertEquals("Circle AB\n",text(this.window.scriptPanel));
        double cx = this.objects.xs[id], r = this.objects.radii[id];
        // The hyperbolic centre at 0.5 gets a Euclidean centre nearer the origin, hence cx below
        // 0.49.
        assertTrue(cx < 0.49);
        assertEquals(r,Math.hypot(this.points.xs[1]-cx,this.points.ys[1]-this.objects.ys[id]),1e-9);
        // The circle's two crossings of the axis, cx−r and cx+r, must be hyperbolically equally
        // far from 0.5.
        assertEquals(distance(0.5,cx-r),distance(0.5,cx+r),1e-2);
    }

    @Test
    void clickOutsideTheModelMakesNothingAndSaysWhy() throws Exception {
        // The point (0.8, 0.8) is outside the unit disk, since 0.64 + 0.64 > 1.
        click(0.8,0.8);
        assertEquals(-1,this.points.head);
        assertTrue(text(this.window.infoPanel).contains("outside the disk"));
        item(this.window.radioItems[11]);
        Point axis = this.canvas.toPixel(-1,0);
        // Pixel y grows downward, so this press lands 3 pixels under the real axis, where the
        // half-plane makes nothing.
        axis.y += 3;
        edt(() -> press(axis));
        assertEquals(-1,this.points.head);
        assertTrue(text(this.window.infoPanel).contains("below the real axis"));
    }

    @Test
    void halfPlaneShowsTheSameConstructionAndBack() throws Exception {
        click(-0.5,0);  click(0.5,0);
        Point inDisk = this.canvas.toPixel(0.5,0);
        item(this.window.radioItems[11]);
        assertEquals(1,this.app.drawMode);
        assertTrue(this.window.horizontalBar.isVisible());
        assertEquals(0.5,this.points.xs[1],0.01);
        picture();
        for ( Segment s : this.canvas.pieces )   // the points share x in the half-plane
            assertEquals(s.startX,s.endX,0.5);
        // The same model point is drawn on another pixel row in the half-plane.
        assertNotEquals(inDisk.y,this.canvas.toPixel(0.5,0).y,1);
        click(0.3,0.4);
        assertEquals(0.3,this.points.xs[2],0.01);
        assertEquals(0.4,this.points.ys[2],0.01);
        item(this.window.radioItems[10]);
        assertEquals(2,this.app.drawMode);
        // Back in the disk, (0.5, 0) is drawn at exactly its old pixel column.
        assertEquals(inDisk.x,this.canvas.toPixel(0.5,0).x,1e-9);
    }

    @Test
    void backgroundWhiteDrawsBlackOnWhite() throws Exception {
        item(this.window.radioItems[13]);
        assertEquals(Color.white,this.app.canvasBackground);
        assertEquals(Color.black,this.app.drawingColor);
        // Pixel (0, 0) is the canvas corner, which shows the background.
        assertEquals(Color.white.getRGB(),picture().getRGB(0,0));
        item(this.window.radioItems[12]);
        assertEquals(Color.black.getRGB(),picture().getRGB(0,0));
    }

    @Test
    void showPointsShowLabelsAndFontSize() throws Exception {
        item(this.window.menuItems[11]);
        click(0,0);
        // Red pixels of the one plotted point are counted at the normal font size. The small-font
        // item lowers the count, and the first check item removes them all.
        int dots = count(picture(),this.app.redColor);
        item(this.window.radioItems[0]);
        assertEquals(this.app.baseFontSize - 4,this.app.smallFont.getSize());
        assertTrue(count(picture(),this.app.redColor) < dots);
        item(this.window.checkItems[0]);
        assertEquals(0,count(picture(),this.app.redColor));
        int boundary = count(picture(),Color.white);
        item(this.window.checkItems[1]);
        // The second check item lowers the count of white pixels.
        assertTrue(count(picture(),Color.white) < boundary);
    }

    @Test
    void italianMenusAndMessages() throws Exception {
        item(this.window.radioItems[15]);
        assertEquals(NonEuclid.ITALIAN_LANGUAGE,this.app.language);
        assertEquals("Modifica",this.window.menus[1].getText());
        assertTrue(text(this.window.infoPanel).startsWith("Clicca con il mouse in due punti"));
        click(0.1,0.1);
        assertEquals("Ora clicca su un secondo punto.",text(this.window.infoPanel));
    }

    @Test
    void printedPageHasTheDrawingInDarkOnPaper() throws Exception {
        click(-0.5,0);  click(0.5,0);
        SettingsDialog dialog = new SettingsDialog();
        dialog.app = this.app;
        PageFormat format = new PageFormat();
        // The default PageFormat is letter size, 612 by 792 points, with one-inch margins. The
        // drawing therefore starts at 72 and may fill 468 by 648.
        BufferedImage page = new BufferedImage(612,792,BufferedImage.TYPE_INT_RGB);
        assertEquals(Printable.PAGE_EXISTS,dialog.print(page.createGraphics(),format,0));
        assertEquals(Printable.NO_SUCH_PAGE,dialog.print(page.createGraphics(),format,1));
        // This is the same scale that print computes for this page.
        double s = Math.min(468.0/this.canvas.getWidth(),648.0/this.canvas.getHeight());
        Point p = this.canvas.toPixel(0.25,0);
        int dark = 0;
        for ( int dy=-2; dy<=2; ++dy )
            if ( (page.getRGB((int)(72 + s*p.x),(int)(72 + s*p.y) + dy) & 0xff) < 128 )  ++dark;
        assertTrue(dark > 0);
        // A pixel just inside the printed area, away from the drawing, comes out white.
        assertEquals(Color.white.getRGB(),page.getRGB(80,80));
    }
}
