/*
 * Draws a geometry construction in the hyperbolic plane, as a Poincaré disk or as an upper
 * half-plane, and turns mouse clicks into construction steps. Points live in the shared PointPool
 * and objects in the shared ObjectStore, each a set of parallel arrays whose slots are chained
 * into a used list (head, next) and a free list. mousePressed sends each click, according to
 * app.clickMode, to pickPoint, pickObject, reflect, complete or edit. These create points with
 * newPoint or derive and objects with addObject, and after any change rebuild re-places every
 * derived point and drawObject refreshes each object's circle, text and visibility. repaintCanvas
 * then turns the visible objects into pixel pieces, with trace and toPixel, and paint draws them;
 * the pending flags and the pick arrays carry state from one click to the next.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;

import javax.swing.JPanel;

//=================================================================
// DrawingArea class
//=================================================================
// The canvas. Every position is kept in Poincare disk coordinates (|z| < 1) whichever model is
// shown; the half-plane view maps them through the Cayley transform w = i(1+z)/(1-z), which takes
// the disk's center to (0,1).
final class DrawingArea extends JPanel implements MouseListener, MouseMotionListener {
    //----------------
    // Data Members
    //----------------
    // An object's kind (ObjectStore.types) is the click mode of the tool that makes it, and each
    // object is a construction step: its number stands in layers, and in counts of the points it
    // made.
    // A constructed point has the same kind in PointPool.types (0 for a free point), its parents'
    // slots in marks, ranks and sides (an intersection's root there), and its length, angle or
    // place on an object in angles. A hidden point is not active; a hidden object is dashed.
    static final int POINT = 4, ON_OBJECT = 5, SEGMENT = 6, LENGTH = 7, RAY = 8, LINE = 9,
        ANGLE = 10, PERPENDICULAR = 11, CIRCLE = 12, MIDPOINT = 13, INTERSECTION = 14,
        BISECTOR = 21, REFLECTION = 22;
    // The other click modes
    static final int DELETE = 3, DISTANCE = 15, MEASURE_ANGLE = 16, TRIANGLE = 17, HIDE = 18,
        POLAR = 19, MOVE = 20, COLOR = 23;
    private NonEuclid app;
    private MainWindow window;
    /**
     * Both stores are the application's own, so the other panels see every slot this canvas
     * changes.
     */
    private PointPool points;
    private ObjectStore objects;
    /**
     * Set by every change and cleared only by repaintCanvas.
     */
    public boolean refreshPending = false;
    /**
     * Starts true, so the first repaintCanvas measures the panel and sets the scale before any
     * pieces are built.
     */
    public boolean relayoutPending = true;
    /**
     * Makes the next repaintCanvas list the stored objects in the script panel; it is cleared
     * there, so the listing happens once.
     */
    public boolean loaded = false;
    /**
     * The color the COLOR tool gives an object; it starts as the drawing color, and setColorScheme
     * does not change it.
     */
    public Color objectColor;
    // The drawn pieces of the visible objects, in pixels, tagged with their object's id
    public ArrayList<Segment> pieces = new ArrayList<Segment>();
    // Canvas size, scrollbar offset (dx horizontal, dy vertical) and pixels per model unit
    private Size size = new Size();
    /**
     * Read only by the half-plane mapping in toPixel and toModel.
     */
    private Offset offset = new Offset();
    /**
     * Set by updateLayout; the disk's radius in pixels, or the pixels per unit of the half-plane.
     */
    private double scale;
    // The points that the current tool has picked, whether each click made its point, and the
    // object picked first (the mirror of Reflect, the first object of an intersection)
    private int[] picks = new int[3];
    /**
     * cancelAction releases only the points whose click created them; points that were already
     * there stay.
     */
    private boolean[] made = new boolean[3];
    private int pickCount = 0;
    /**
     * -1 while no first object is held.
     */
    private int pickedObject = -1;
    // Move Point: the point dragged, where it is dragged to and the mouse's last place, in pixels
    private int dragged = -1;
    /**
     * dragTo collects the scaled mouse moves in pixels, so a SHIFT drag moves the point a tenth as
     * far: ten pixels of mouse give one pixel of motion.
     */
    private Point dragTo = new Point(), mouse = new Point();
    //----------------
    // Constructor
    //----------------
    public DrawingArea(NonEuclid app, MainWindow window) {
        super();
        this.app = app;
        this.window = window;
        this.points = app.pointPool;
        this.objects = app.objects;
        this.objectColor = app.drawingColor;
        // The panel listens to itself, for presses and for drags.
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }
    //----------------
    // Public Methods
    //----------------
    public final void updateLayout() {
        // The size is measured here because pieces and hit tests are in pixels.
        this.size.width = this.getWidth();
        this.size.height = this.getHeight();
        // In disk mode (drawMode 2) the disk fills the smaller side less a 5-pixel margin, so a
        // 600×400 canvas gets radius 195. Otherwise the height less 10 pixels spans five units, so
        // a height of 510 gives 100 pixels per unit.
        if ( this.app.drawMode == 2 )
            this.scale = Math.min(this.size.width,this.size.height)/2 - 5;
        else
            this.scale = (this.size.height - 10)/5;
        // The pieces are in pixels, so they are rebuilt with every new scale.
        this.buildPieces();
    }
    public final void repaintCanvas() {
        // After Open the script panel lists what the file held
        if ( this.loaded )
            this.window.scriptPanel.showText(this.objects);
        // Cleared whether or not it was set, so a later repaint does not list the objects again.
        this.loaded = false;
        // A relayout already rebuilds the pieces; without one, only the pieces are rebuilt, from
        // the current model data.
        if ( this.relayoutPending )
            this.updateLayout();
        else
            this.buildPieces();
        this.repaint();
        this.refreshPending = false;
        this.relayoutPending = false;
    }
    /**
     * The vertical offset comes first in the argument list. The new view only shows after the next
     * repaintCanvas.
     */
    public final void setOffset(double vertical, double horizontal) {
        this.offset.dy = vertical;
        this.offset.dx = horizontal;
        this.relayoutPending = true;
    }
    /**
     * The model in use is read from app.drawMode; this and setHalfPlaneModel only ask the next
     * repaintCanvas for a new layout, since the scale formula depends on the model.
     */
    public final void setDiskModel() {
        this.relayoutPending = true;
    }
    public final void setHalfPlaneModel() {
        this.relayoutPending = true;
    }
    // 0: black background and white drawing; 1: white background and black drawing
    public final void setColorScheme(int scheme) {
        // The colors go into the application, where paintComponent reads them on every paint.
        this.app.canvasBackground = ( scheme == 0 ) ? Color.black : Color.white;
        this.app.drawingColor = ( scheme == 0 ) ? Color.white : Color.black;
        this.refreshPending = true;
    }
    /**
     * Walks the picks from the newest to the oldest, releasing only the points that the tool's own
     * clicks created, then deselects the picks and drops any held object.
     */
    public final void cancelAction() {
        for ( int i=this.pickCount; --i>=0; )
            if ( this.made[i] )
                this.points.release(this.picks[i]);
        this.clearPicks();
        this.pickedObject = -1;
        this.refreshPending = true;
    }
    /**
     * Forgets the tool's picks, the held object and any drag, without releasing points.
     */
    public final void reset() {
        this.pickCount = 0;
        this.pickedObject = -1;
        this.dragged = -1;
        this.refreshPending = true;
    }
    // Takes back the last construction step with the points it made
    public final void undo() {
        // Each object's layers and each point's counts hold the step that made it, so the newest
        // step number picks out everything that step added. With nothing built, step is 0, and the
        // points not yet claimed by a step (counts 0) are released.
        int step = this.lastStep();
        for ( int id=this.objects.head, next; id!=-1; id=next ) {
            // next is read before release, since releasing a slot can change its link.
            next = this.objects.next[id];
            if ( this.objects.layers[id] == step )
                this.objects.release(id);
        }
        for ( int p=this.points.head, next; p!=-1; p=next ) {
            next = this.points.next[p];
            if ( this.points.counts[p] == step )
                this.points.release(p);
        }
        // The surviving derived points are placed again and the script panel relisted.
        this.rebuild();
    }
    public final void showAllHidden() {
        // Hidden points come back through active and hidden objects through dashed; rebuild then
        // recomputes each object's visible flag from them.
        for ( int p=this.points.head; p!=-1; p=this.points.next[p] )
            this.points.active[p] = true;
        for ( int id=this.objects.head; id!=-1; id=this.objects.next[id] )
            this.objects.dashed[id] = false;
        this.rebuild();
    }
    // Rebuilds object id from its record: its Euclidean circle, its script line and its visibility
    public final void drawObject(int id) {
        // a and b are the object's source and target point slots. For the point-making kinds they
        // are the derived points, whose marks, ranks and sides name the parents.
        int kind = this.objects.types[id], a = this.objects.sources[id], b = this.objects.targets[id];
        String[] labels = this.points.labels;
        // Only drawn shapes have a Euclidean circle; the point kinds keep whatever xs, ys and
        // radii held.
        if ( shapeOf(kind) != POINT ) {
            Circle circle = this.circleOf(id);
            this.objects.xs[id] = circle.centerX;
            this.objects.ys[id] = circle.centerY;
            this.objects.radii[id] = circle.radius;
        }
        String text = this.name(id);
        if ( kind == ON_OBJECT )
            text += " on " + this.name(this.points.marks[a]);
        else if ( kind == MIDPOINT )
            text = "Midpoint " + labels[a] + " of " + labels[this.points.marks[a]] + labels[this.points.ranks[a]];
        else if ( kind == INTERSECTION )
            text = "Intersection " + labels[a] + ( b != a ? " and " + labels[b] : "" ) + " of "
                   + this.name(this.points.marks[a]) + " and " + this.name(this.points.ranks[a]);
        else if ( kind == REFLECTION )
            text = "Mirror image " + labels[a] + " of " + labels[this.points.ranks[a]] + " in "
                   + this.name(this.points.marks[a]);
        else if ( kind == LENGTH )
            text += " of length " + this.points.angles[b];
        else if ( kind == ANGLE )
            text += " at " + Math.abs(this.points.angles[b]) + " degrees to " + labels[a] + labels[this.points.marks[b]];
        else if ( kind == PERPENDICULAR )
            text += " perpendicular to " + this.name(this.points.ranks[b]);
        else if ( kind == BISECTOR )
            text += " bisecting angle " + labels[this.points.marks[b]] + labels[a] + labels[this.points.sides[b]];
        else if ( kind != POINT && this.points.types[a] == REFLECTION )
            text += ", mirror image of " + labels[this.points.ranks[a]] + labels[this.points.ranks[b]]
                    + " in " + this.name(this.points.marks[a]);
        this.objects.texts[id] = text + "\n";
        // A dashed object gets visible false, so buildPieces skips it entirely. An object
        // recording a point step stays visible while either of its points is still active.
        this.objects.visible[id] = !this.objects.dashed[id]
            && ( shapeOf(kind) != POINT || this.points.active[a] || this.points.active[b] );
        this.refreshPending = true;
    }
    // Mouse handling: what a click does follows app.clickMode
    public final void mousePressed(MouseEvent e) {
        int kind = this.app.clickMode;
        double px = e.getX(), py = e.getY();
        // Editing tools act on what already exists, so they skip the room check below.
        if ( kind == DELETE || kind == HIDE || kind == MOVE || kind == COLOR ) {
            this.edit(kind,px,py);
            this.repaintCanvas();
            return;
        }
        // Any other mode below POINT does nothing.
        if ( kind < POINT )
            return;
        // Two point slots must be free, because one click can derive two points (an intersection,
        // or the two ends of a reflected object), and one object slot must be free. newPoint and
        // addObject do not check again.
        if ( this.points.free == -1 || this.points.next[this.points.free] == -1 || this.objects.free == -1 ) {
            this.say("There is no room for more points or objects.",
                     "Non c'e' spazio per altri punti o oggetti.");
            return;
        }
        // These clicks expect an object: every Point on Object or Intersection click, the second
        // click of Perpendicular, and Reflect's first click, which picks the mirror.
        if ( kind == ON_OBJECT || kind == INTERSECTION || ( kind == PERPENDICULAR && this.pickCount == 1 )
             || ( kind == REFLECTION && this.pickedObject == -1 ) ) {
            this.pickObject(kind,px,py);
        } else if ( kind == REFLECTION ) {
            this.reflect(px,py);
        } else if ( kind == ANGLE && this.pickCount == 2 ) {
            // The third click of an Angle only gives a side, so any place inside the model will
            // do, point or not.
            Point side = this.toModel(px,py);
            if ( side == null )
                this.sayOutside();
            else
                this.complete(kind,side);
        } else {
            this.pickPoint(kind,px,py);
        }
        this.repaintCanvas();
    }
    // Move Point: a free point follows the mouse, a tenth as far with SHIFT; a point on an object
    // slides along it
    public final void mouseDragged(MouseEvent e) {
        if ( this.dragged == -1 )  return;
        // The mouse's movement, not its position, is added to dragTo, which is what lets SHIFT
        // scale the motion down.
        double f = e.isShiftDown() ? 0.1 : 1;
        this.dragTo.x += f*(e.getX() - this.mouse.x);
        this.dragTo.y += f*(e.getY() - this.mouse.y);
        this.mouse.x = e.getX();
        this.mouse.y = e.getY();
        Point z = this.toModel(this.dragTo.x,this.dragTo.y);
        // A place outside the model leaves the point where it was, but dragTo keeps the pixel
        // position for the next move.
        if ( z == null )  return;
        if ( this.points.types[this.dragged] == ON_OBJECT ) {
            // A point on an object keeps only its parameter along the object; place turns that
            // parameter back into a position during rebuild.
            this.points.angles[this.dragged] = this.project(this.points.marks[this.dragged],z);
        } else {
            this.points.xs[this.dragged] = z.x;
            this.points.ys[this.dragged] = z.y;
        }
        // Everything built on the dragged point follows it through rebuild before the repaint.
        this.rebuild();
        this.repaintCanvas();
    }
    public final void mouseReleased(MouseEvent e) {
        // Ends Move Point's drag; a drag that starts on no point is ignored because dragged is -1.
        this.dragged = -1;
    }
    public final void mouseMoved(MouseEvent e) { }
    public final void mouseClicked(MouseEvent e) { }
    public final void mouseEntered(MouseEvent e) { }
    public final void mouseExited(MouseEvent e) { }
    // Painting
    public final void paintComponent(Graphics g) {
        // The screen uses the application's current colors.
        this.paintDrawing((Graphics2D)g,this.app.canvasBackground,this.app.drawingColor);
    }
    // Draws the model's boundary, the visible objects and the points; printing passes its colors
    public final void paintDrawing(Graphics2D g, Color background, Color foreground) {
        // The whole canvas is cleared with the background before anything is drawn.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRect(0,0,(int)this.size.width,(int)this.size.height);
        g.setColor(foreground);
        if ( this.app.drawMode == 2 ) {
            // The disk's boundary is the circle of radius scale about the canvas center.
            double r = this.scale;
            g.draw(new Ellipse2D.Double(this.size.width/2-r,this.size.height/2-r,2*r,2*r));
        } else {
            // The disk's point -1 goes to w = 0, on the real axis
            double y = this.toPixel(-1,0).y;
            g.draw(new Line2D.Double(0,y,this.size.width,y));
        }
        for ( Segment s : this.pieces ) {
            // An object with no color of its own (null, as addObject sets it) is drawn in the
            // foreground.
            Color color = this.objects.colors[s.id];
            g.setColor( color != null ? color : foreground );
            g.draw(new Line2D.Double(s.startX,s.startY,s.endX,s.endY));
        }
        // Points are drawn last, so they lie on top of the objects.
        double d = this.app.pointRadius;
        g.setFont(this.app.smallFont);
        for ( int i=this.points.head; i!=-1; i=this.points.next[i] ) {
            Point p = this.toPixel(this.points.xs[i],this.points.ys[i]);
            if ( !this.points.active[i] )  continue;
            // The first check item turns point dots on, selected picks in magenta and the rest in
            // red; the second turns labels on, placed just above and to the right of the dot.
            if ( this.window.checkItems[0].isSelected() ) {
                g.setColor( this.points.selected[i] ? this.app.magentaColor : this.app.redColor );
                g.fill(new Ellipse2D.Double(p.x-d,p.y-d,2*d,2*d));
            }
            if ( this.window.checkItems[1].isSelected() ) {
                g.setColor(foreground);
                g.drawString(this.points.labels[i],(float)(p.x+d+1),(float)(p.y-d-1));
            }
        }
    }
    //----------------
    // Geometry
    //----------------
    // A disk position to canvas pixels
    Point toPixel(double x, double y) {
        Point p = new Point();
        if ( this.app.drawMode == 2 ) {
            // Disk mode: model units scaled about the canvas center, with y flipped because pixel
            // rows grow downward.
            p.x = this.size.width/2 + this.scale*x;
            p.y = this.size.height/2 - this.scale*y;
        } else {
            double d = (1-x)*(1-x) + y*y;
            p.x = this.size.width/2 + this.scale*(-2*y/d - (this.offset.dx-245)/25);
            p.y = this.size.height - 5 - this.scale*((1-x*x-y*y)/d - (490-this.offset.dy)/50);
        }
        return p;
    }
    // Canvas pixels to a disk position; null outside the model
    private Point toModel(double px, double py) {
        Point p = new Point();
        if ( this.app.drawMode == 2 ) {
            // Exactly inverts the disk branch of toPixel; the boundary circle itself counts as
            // outside.
            p.x = (px - this.size.width/2)/this.scale;
            p.y = (this.size.height/2 - py)/this.scale;
            if ( p.x*p.x + p.y*p.y >= 1 )  return null;
        } else {
            // (u, v) undoes toPixel's scaling and offset; v ≤ 0 is on or below the real axis,
            // which has no disk position.
            double u = (px - this.size.width/2)/this.scale + (this.offset.dx-245)/25;
            double v = (this.size.height - 5 - py)/this.scale + (490-this.offset.dy)/50;
            if ( v <= 0 )  return null;
            // z = (w - i)/(w + i)
            double d = u*u + (v+1)*(v+1);
            p.x = (u*u + v*v - 1)/d;
            p.y = -2*u/d;
        }
        return p;
    }
    // The disk isometry (z - a)/(1 - conj(a) z) that takes a to the center; sign -1 undoes it
    static Point move(Point a, Point z, int sign) {
        // Numerator z − s·a and denominator 1 − s·conj(a)·z with s = sign. The quotient is taken
        // as the numerator times the conjugate of the denominator, over its squared modulus d.
        // move(a,a,1) gives 0 and move(a,0,−1) gives a.
        double nx = z.x - sign*a.x, ny = z.y - sign*a.y;
        double dx = 1 - sign*(a.x*z.x + a.y*z.y), dy = -sign*(a.x*z.y - a.y*z.x);
        double d = dx*dx + dy*dy;
        Point p = new Point();
        p.x = (nx*dx + ny*dy)/d;
        p.y = (ny*dx - nx*dy)/d;
        return p;
    }
    private Point at(int slot) {
        // A fresh copy, so callers may change it without touching the pool.
        Point p = new Point();
        p.x = this.points.xs[slot];
        p.y = this.points.ys[slot];
        return p;
    }
    // Samples along object id's curve, in disk positions: moved so that its first point is the
    // center, a geodesic is a straight piece and a circle is centered there.
    private Point[] trace(int id) {
        // Point kinds have nothing to draw, so buildPieces adds no pieces for them.
        int kind = shapeOf(this.objects.types[id]);
        if ( kind == POINT )  return new Point[0];
        Point a = this.at(this.objects.sources[id]);
        // In this frame a sits at 0 and the second point at w, so geodesics through a are
        // diameters and a circle about a is a Euclidean circle about 0. move(…,−1) carries each
        // sample back.
        Point w = move(a,this.at(this.objects.targets[id]),1);
        double r = Math.hypot(w.x,w.y);
        // Lines get twice the samples because they reach the boundary at both ends.
        int n = ( kind == LINE ) ? 400 : 200;
        Point[] curve = new Point[n+1];
        for ( int i=0; i<=n; ++i ) {
            double t = (double)i/n, f = t;
            Point s = new Point();
            if ( kind == CIRCLE ) {
                // A circle about a through b: radius |w| around 0, sampled once around.
                s.x = r*Math.cos(2*Math.PI*t);  s.y = r*Math.sin(2*Math.PI*t);
            } else {
                // f scales w. A segment runs f from 0 to 1; a ray runs from 0 to tanh(6)/r times
                // w, just short of the boundary; a line runs from −tanh(6)/r to tanh(6)/r. The
                // tanh spacing packs the samples toward the boundary, where the drawn curve
                // shrinks.
                if ( kind == RAY )  f = Math.tanh(6*t)/r;
                else if ( kind == LINE )  f = Math.tanh(6*(2*t-1))/r;
                s.x = f*w.x;  s.y = f*w.y;
            }
            curve[i] = move(a,s,-1);
        }
        return curve;
    }
    // The Euclidean circle of object id: for a geodesic the circle orthogonal to the boundary
    // through its two points; for a circle the one it is drawn as.
    private Circle circleOf(int id) {
        Point a = this.at(this.objects.sources[id]), b = this.at(this.objects.targets[id]);
        // Every kind but a circle is a geodesic through its two points.
        if ( shapeOf(this.objects.types[id]) != CIRCLE )
            return geodesicCircle(a,b);
        Circle c = new Circle();
        Point w = move(a,b,1);
        double r = Math.hypot(w.x,w.y), m = Math.hypot(a.x,a.y);
        // The diameter of the circle that lies along a's direction, from −r to r in the moved
        // frame, moves back to near and far on the line through 0 and a; its Euclidean center is
        // their midpoint. For m = 0.5 and r = 0.5: near = 0, far = 0.8, center 0.4 along a, radius
        // 0.4.
        double near = (m-r)/(1-m*r), far = (m+r)/(1+m*r);
        // For a at the center any direction serves, and the x-axis is taken.
        double ux = ( m > 0 ) ? a.x/m : 1, uy = ( m > 0 ) ? a.y/m : 0;
        c.centerX = ux*(near+far)/2;
        c.centerY = uy*(near+far)/2;
        c.radius = (far-near)/2;
        return c;
    }
    // The circle orthogonal to the boundary through a and b; for a diameter, radius 0 and the
    // diameter's unit direction as the center
    static Circle geodesicCircle(Point a, Point b) {
        Circle c = new Circle();
        // A circle orthogonal to the unit circle has |c|² = R²+1, and passing through a gives a·c
        // = (|a|²+1)/2, likewise for b. These two linear equations are solved by Cramer's rule.
        double det = a.x*b.y - a.y*b.x;
        if ( Math.abs(det) > 1e-9 ) {
            // For a = (0.5,0) and b = (0,0.5): det = 0.25 and p = q = 0.625, so the center is
            // (1.25,1.25) and R = √2.125 ≈ 1.458.
            double p = (a.x*a.x + a.y*a.y + 1)/2, q = (b.x*b.x + b.y*b.y + 1)/2;
            c.centerX = (p*b.y - q*a.y)/det;
            c.centerY = (a.x*q - b.x*p)/det;
            c.radius = Math.sqrt(c.centerX*c.centerX + c.centerY*c.centerY - 1);
        } else {
            // a, b and the origin are collinear, so the geodesic is a diameter. Its direction is
            // taken from the point farther from the center, which is nonzero even when the other
            // point is the center.
            Point d = ( Math.hypot(a.x,a.y) > Math.hypot(b.x,b.y) ) ? a : b;
            c.centerX = d.x/Math.hypot(d.x,d.y);
            c.centerY = d.y/Math.hypot(d.x,d.y);
        }
        return c;
    }
    // Where two circles or diameters cross, null where they don't: two roots at the most
    static Point[] meet(Circle c1, Circle c2) {
        Point[] roots = new Point[2];
        // Two diameters cross only at the center, unless they are parallel; the second root stays
        // null.
        if ( c1.radius == 0 && c2.radius == 0 ) {
            if ( Math.abs(c1.centerX*c2.centerY - c1.centerY*c2.centerX) > 1e-12 )
                roots[0] = new Point();
            return roots;
        }
        // After the swap, c1 is always a true circle.
        if ( c1.radius == 0 ) {
            Circle c = c1;  c1 = c2;  c2 = c;
        }
        double dx = c2.centerX - c1.centerX, dy = c2.centerY - c1.centerY, d = Math.hypot(dx,dy);
        double r = c1.radius, b = c1.centerX*c2.centerX + c1.centerY*c2.centerY;
        // Two circles: a is the distance from c1's center along the line of centers to their
        // common chord, and h is half that chord squared.
        double a = (r*r - c2.radius*c2.radius + d*d)/(2*d), h = r*r - a*a;
        if ( c2.radius == 0 )   // t along the diameter's direction u: |t u - c1| = r
            h = b*b - (c1.centerX*c1.centerX + c1.centerY*c1.centerY - r*r);
        // No real crossing, or concentric circles, gives no roots. The roots found are not checked
        // against the disk here; callers use within or place for that.
        if ( h < 0 || ( d == 0 && c2.radius != 0 ) )  return roots;
        for ( int i=0; i<2; ++i ) {
            // Root 0 takes +√h and root 1 takes −√h; INTERSECTION points store this index in
            // sides, so place finds the same root again.
            double s = (1 - 2*i)*Math.sqrt(h);
            roots[i] = new Point();
            if ( c2.radius == 0 ) {
                roots[i].x = (b+s)*c2.centerX;
                roots[i].y = (b+s)*c2.centerY;
            } else {
                roots[i].x = c1.centerX + (a*dx - s*dy)/d;
                roots[i].y = c1.centerY + (a*dy + s*dx)/d;
            }
        }
        return roots;
    }
    // The mirror image of z in the circle or diameter c
    static Point mirror(Circle c, Point z) {
        Point p = new Point();
        // Inversion in a circle: the image is c + R²/|z−c|²·(z−c). k is recomputed below for a
        // diameter.
        double dx = z.x - c.centerX, dy = z.y - c.centerY, k = c.radius*c.radius/(dx*dx + dy*dy);
        if ( c.radius == 0 ) {
            // A diameter with unit direction u reflects z to 2(z·u)u − z. With u = (1,0),
            // (0.2,0.3) goes to (0.2,−0.3).
            k = 2*(z.x*c.centerX + z.y*c.centerY);
            p.x = k*c.centerX - z.x;
            p.y = k*c.centerY - z.y;
        } else {
            p.x = c.centerX + k*dx;
            p.y = c.centerY + k*dy;
        }
        return p;
    }
    static double dist(Point a, Point b) {
        // b is moved to distance r from the center and the distance is ln((1+r)/(1−r)), that is
        // 2·artanh r. For a = 0 and b = (0.5,0) this is ln 3 ≈ 1.0986.
        Point w = move(a,b,1);
        double r = Math.hypot(w.x,w.y);
        return Math.log((1+r)/(1-r));
    }
    // The point at hyperbolic distance d from a, toward b
    static Point along(Point a, Point b, double d) {
        Point w = move(a,b,1);
        // The inverse of dist: a point at hyperbolic distance d from the center lies at Euclidean
        // radius tanh(d/2). w is rescaled to that radius and moved back, so along(0,b,ln 3) lies
        // at radius 0.5 toward b. A negative d goes away from b.
        double f = Math.tanh(d/2)/Math.hypot(w.x,w.y);
        w.x *= f;
        w.y *= f;
        return move(a,w,-1);
    }
    // b turned about a by angle (radians, counterclockwise), as far from a
    static Point turn(Point a, Point b, double angle) {
        // Rotating about 0 in the moved frame is a rotation about a, because move is an isometry
        // that keeps angles.
        Point w = move(a,b,1), t = new Point();
        t.x = w.x*Math.cos(angle) - w.y*Math.sin(angle);
        t.y = w.x*Math.sin(angle) + w.y*Math.cos(angle);
        return move(a,t,-1);
    }
    // The angle from the direction toward a to the direction toward b, at vertex v
    static double angle(Point a, Point v, Point b) {
        Point u = move(v,a,1), w = move(v,b,1);
        // The signed angle between the two moved directions, in (−π, π] and
        // counterclockwise-positive. Directions (1,0) and (0,1) give +π/2.
        return Math.atan2(u.x*w.y - u.y*w.x,u.x*w.x + u.y*w.y);
    }
    // The shape that an object of this kind is drawn as
    static int shapeOf(int kind) {
        // Each construction kind maps to the shape it is drawn as. Every point-making kind
        // (MIDPOINT, INTERSECTION, REFLECTION, ON_OBJECT, POINT) maps to POINT, and no pieces are
        // built for it.
        if ( kind == LENGTH )  return SEGMENT;
        if ( kind == ANGLE || kind == BISECTOR )  return RAY;
        if ( kind == PERPENDICULAR )  return LINE;
        if ( kind == SEGMENT || kind == RAY || kind == LINE || kind == CIRCLE )  return kind;
        return POINT;
    }
    // An object's name, its shape and points, as "Segment AB"
    private String name(int id) {
        int shape = shapeOf(this.objects.types[id]);
        // A point-kind object names only its source point, as in "Point P".
        String text = this.points.labels[this.objects.sources[id]];
        if ( shape != POINT )
            text += this.points.labels[this.objects.targets[id]];
        if ( shape == SEGMENT )  return "Segment " + text;
        if ( shape == RAY )  return "Ray " + text;
        if ( shape == LINE )  return "Line " + text;
        if ( shape == CIRCLE )  return "Circle " + text;
        return "Point " + text;
    }
    // Whether z, on object id's circle, lies on the object itself
    private boolean within(int id, Point z) {
        int shape = shapeOf(this.objects.types[id]);
        // In the frame where a is 0 and b is w, t is the projection of z's image on w in units of
        // |w|: 0 at a and 1 at b.
        Point a = this.at(this.objects.sources[id]), w = move(a,this.at(this.objects.targets[id]),1);
        Point v = move(a,z,1);
        double t = (v.x*w.x + v.y*w.y)/(w.x*w.x + w.y*w.y);
        // A root must also lie inside the disk, since meet's roots need not. Lines and circles
        // accept any place on their curve, a ray needs t ≥ 0 and a segment 0 ≤ t ≤ 1, each with a
        // 1e−9 tolerance.
        return z.x*z.x + z.y*z.y < 1 && ( shape == CIRCLE || shape == LINE
               || ( t > -1e-9 && ( shape == RAY || t < 1 + 1e-9 ) ) );
    }
    // The place t on object id: t times its length from its first point, or on a circle the angle
    // t about its center from its second point
    private Point onObject(int id, double t) {
        Point a = this.at(this.objects.sources[id]), b = this.at(this.objects.targets[id]);
        if ( shapeOf(this.objects.types[id]) == CIRCLE )
            return turn(a,b,t);
        // Elsewhere t is a fraction of |ab| measured from a toward b. A negative t, allowed on
        // lines, goes the other way.
        return along(a,b,t*dist(a,b));
    }
    // The place on object id nearest z
    private double project(int id, Point z) {
        int shape = shapeOf(this.objects.types[id]);
        Point a = this.at(this.objects.sources[id]), b = this.at(this.objects.targets[id]);
        if ( shape == CIRCLE )
            return angle(b,a,z);
        Point w = move(a,b,1), v = move(a,z,1);
        // s is the signed Euclidean length of z's image projected on the diameter toward b; it
        // becomes a hyperbolic distance and then a fraction of |ab|. With a = 0, b = (0.5,0) and z
        // = (0.5,0.2): s = 0.5 and t = ln 3/ln 3 = 1.
        double s = (v.x*w.x + v.y*w.y)/Math.hypot(w.x,w.y);
        double t = Math.log((1+s)/(1-s))/dist(a,b);
        // Rays are clamped at their start, and segments at both ends.
        if ( shape != LINE )  t = Math.max(t,0);
        if ( shape == SEGMENT )  t = Math.min(t,1);
        return t;
    }
    // The foot of the perpendicular from z to geodesic id; where z lies on it, another point of
    // the perpendicular through z
    private Point foot(Point z, int id) {
        // With z moved to the center, the perpendicular from z is the diameter through the
        // Euclidean center of the geodesic's circle. That diameter meets the circle at right
        // angles, at distance |c| − R from the center.
        Circle c = geodesicCircle(move(z,this.at(this.objects.sources[id]),1),
                                  move(z,this.at(this.objects.targets[id]),1));
        double m = Math.hypot(c.centerX,c.centerY), s = m - c.radius;
        Point q = new Point();
        if ( c.radius == 0 ) {
            // A geodesic through z is a diameter here; the perpendicular at z is the diameter at
            // right angles to it, and half a unit along it gives its second point.
            q.x = -0.5*c.centerY;
            q.y = 0.5*c.centerX;
        } else {
            // A foot closer than 1e−3 would nearly coincide with z, so half a unit along the same
            // diameter is used as the line's second point.
            if ( s < 1e-3 )  s = 0.5;
            q.x = s*c.centerX/m;
            q.y = s*c.centerY/m;
        }
        return move(z,q,-1);
    }
    // Puts a constructed point where its parents put it; it stays where no such place is
    void place(int p) {
        // The point's parents and its stored value. For ON_OBJECT and INTERSECTION, marks holds an
        // object id, and for PERPENDICULAR and INTERSECTION ranks holds one.
        int type = this.points.types[p], m = this.points.marks[p], r = this.points.ranks[p];
        int c = this.points.sides[p];
        double value = this.points.angles[p];
        Point z = null;
        if ( type == MIDPOINT )
            z = along(this.at(m),this.at(r),dist(this.at(m),this.at(r))/2);
        else if ( type == LENGTH )
            z = along(this.at(m),this.at(r),value);
        else if ( type == ANGLE )
            z = turn(this.at(r),this.at(m),Math.toRadians(value));
        else if ( type == BISECTOR )
            z = turn(this.at(r),this.at(m),angle(this.at(m),this.at(r),this.at(c))/2);
        else if ( type == PERPENDICULAR )
            z = this.foot(this.at(m),r);
        else if ( type == ON_OBJECT )
            z = this.onObject(m,value);
        else if ( type == INTERSECTION )
            z = meet(this.circleOf(m),this.circleOf(r))[c];
        else if ( type == REFLECTION )
            z = mirror(this.circleOf(m),this.at(r));
        // A result that is null or outside the disk leaves the point where it was, so its
        // dependents stay drawable.
        if ( z != null && z.x*z.x + z.y*z.y < 1 ) {
            this.points.xs[p] = z.x;
            this.points.ys[p] = z.y;
        }
    }
    //----------------
    // Private Methods
    //----------------
    private void say(String english, String italian) {
        // Every message goes to the info panel in English or Italian, by the application's
        // language.
        this.window.infoPanel.setOutput( this.app.language == NonEuclid.ENGLISH_LANGUAGE ? english : italian );
    }
    private void sayOutside() {
        if ( this.app.drawMode == 2 )
            this.say("That click lies outside the disk: click inside the circle.",
                     "Il punto e' fuori dal disco: clicca dentro il cerchio.");
        else
            this.say("That click lies below the real axis: click above it.",
                     "Il punto e' sotto l'asse reale: clicca sopra l'asse.");
    }
    // Asks for what a click missed: a segment, ray or line, a circle too unless straight, and a
    // point too where points count
    private void askFor(boolean straight, boolean points) {
        if ( straight )
            this.say("Click on a segment, ray or line.",
                     "Clicca su un segmento, una semiretta o una retta.");
        else if ( points )
            this.say("Click on a point, segment, ray, line or circle.",
                     "Clicca su un punto, un segmento, una semiretta, una retta o una circonferenza.");
        else
            this.say("Click on a segment, ray, line or circle.",
                     "Clicca su un segmento, una semiretta, una retta o una circonferenza.");
    }
    // A point for the current tool: the point under the click, or a new one for the tools that
    // make their points; the last one needed completes the tool
    private void pickPoint(int kind, double px, double py) {
        boolean madeNow = false;
        // An existing active point under the click is always preferred over making a new one.
        int p = this.findPoint(px,py);
        if ( p == -1 ) {
            Point z = this.toModel(px,py);
            // Midpoint, Perpendicular and the tools numbered from DISTANCE on (the measures,
            // Bisector) work only on existing points; the other tools make a free point at an
            // empty click.
            if ( kind == MIDPOINT || kind == PERPENDICULAR || kind >= DISTANCE ) {
                this.say("Click on a point.","Clicca su un punto.");
                return;
            } else if ( z == null ) {
                this.sayOutside();
                return;
            }
            p = this.newPoint(z);
            madeNow = true;
        }
        // Point tool: a click on an existing point does nothing. A new point gets its own step,
        // recorded as a POINT object.
        if ( kind == POINT ) {
            if ( madeNow )
                this.addObject(POINT,p,p);
            return;
        }
        // Clicking a point already picked is ignored, so a tool never gets the same point twice.
        for ( int i=0; i<this.pickCount; ++i )
            if ( this.picks[i] == p )  return;
        this.picks[this.pickCount] = p;
        this.made[this.pickCount++] = madeNow;
        this.points.selected[p] = true;
        // Bisector, Measure Angle and Triangle take three points, Polar one, and every other tool
        // two. Perpendicular's second click is an object, which mousePressed sends to pickObject.
        int needed = ( kind == BISECTOR || kind == MEASURE_ANGLE || kind == TRIANGLE ) ? 3
                     : ( kind == POLAR ) ? 1 : 2;
        if ( kind == PERPENDICULAR )
            this.say("Now click on a segment, ray or line.",
                     "Ora clicca su un segmento, una semiretta o una retta.");
        else if ( this.pickCount == 1 && needed > 1 )
            this.say("Now click on a second point.","Ora clicca su un secondo punto.");
        else if ( this.pickCount < needed )
            this.say("Now click on a third point.","Ora clicca su un terzo punto.");
        else if ( kind == ANGLE )
            this.say("Now click on the side toward which the angle opens.",
                     "Ora clicca dalla parte verso cui si apre l'angolo.");
        else if ( kind >= DISTANCE && kind <= POLAR )
            this.measure(kind);
        else
            this.complete(kind,null);
    }
    // Shows the measurement of the picked points in the command panel
    private void measure(int kind) {
        // All three pick slots are read whatever the tool, and only as many as it took are used.
        Point a = this.at(this.picks[0]), b = this.at(this.picks[1]), c = this.at(this.picks[2]);
        String[] n = { this.points.labels[this.picks[0]], this.points.labels[this.picks[1]],
                       this.points.labels[this.picks[2]] };
        // The picks are cleared first, so the tool starts over as soon as the result is shown.
        this.clearPicks();
        if ( kind == POLAR ) {
            // r is the hyperbolic distance from the disk's center; the angle is the argument of
            // the stored disk position, in either view.
            String values = n[0] + ": r = " + format(dist(new Point(),a)) + ", ";
            String angle = format(Math.toDegrees(Math.atan2(a.y,a.x)));
            this.say("Polar coordinates of " + values + "angle = " + angle + " degrees",
                     "Coordinate polari di " + values + "angolo = " + angle + " gradi");
        } else if ( kind == DISTANCE ) {
            String value = n[0] + n[1] + " = " + format(dist(a,b));
            this.say("Distance " + value,"Distanza " + value);
        } else if ( kind == MEASURE_ANGLE ) {
            String value = n[0] + n[1] + n[2] + " = " + format(Math.toDegrees(Math.abs(angle(a,b,c))));
            this.say("Angle " + value + " degrees","Angolo " + value + " gradi");
        } else {
            double[] angles = { Math.abs(angle(b,a,c)), Math.abs(angle(a,b,c)), Math.abs(angle(a,c,b)) };
            // The sum and the area first, then the angles: the side lengths don't fit beside them
            String values = "";
            for ( int i=0; i<3; ++i )
                values += ( i > 0 ? ", " : "\n" ) + n[i] + " = " + format(Math.toDegrees(angles[i]));
            String sum = " = " + format(Math.toDegrees(angles[0] + angles[1] + angles[2]));
            // A hyperbolic triangle's area is its angle defect, π minus the angle sum. Angles of
            // 60°, 45° and 30° give an area of π/4 ≈ 0.7854.
            String area = "\nArea = " + format(Math.PI - angles[0] - angles[1] - angles[2]);
            this.say("Sum of angles" + sum + " degrees" + area + values,
                     "Somma degli angoli" + sum + " gradi" + area + values);
        }
    }
    static String format(double value) {
        // The root locale always writes a decimal point, with four places: Math.PI becomes
        // "3.1416".
        return String.format(java.util.Locale.ROOT,"%.4f",value);
    }
    // An object for the current tool: Point on Object, Perpendicular, Intersection, the mirror
    private void pickObject(int kind, double px, double py) {
        // Perpendicular and Reflect's mirror need a geodesic, so circles are skipped when
        // searching.
        boolean straight = ( kind == PERPENDICULAR || kind == REFLECTION );
        int id = this.findObject(px,py,straight);
        Point z = this.toModel(px,py);
        if ( id == -1 ) {
            this.askFor(straight,false);
        } else if ( kind == ON_OBJECT ) {
            if ( z == null ) {
                this.sayOutside();
                return;
            }
            // The new point keeps the projection's parameter, so it stays on the object when the
            // object moves.
            int p = this.derive(ON_OBJECT,id,-1,-1,this.project(id,z));
            this.addObject(ON_OBJECT,p,p);
        } else if ( kind == PERPENDICULAR ) {
            // The point clicked first is still in picks[0] after clearPicks, which only deselects
            // the picks and zeroes the count, so the line below can still use it.
            int p = this.derive(PERPENDICULAR,this.picks[0],id,-1,0);
            this.clearPicks();
            this.addObject(PERPENDICULAR,this.picks[0],p);
        } else if ( this.pickedObject == -1 ) {
            this.pickedObject = id;
            if ( kind == INTERSECTION )
                this.say("Now click on a second object.","Ora clicca su un secondo oggetto.");
            else
                this.say("Now click on the points and objects to reflect.",
                         "Ora clicca sui punti e sugli oggetti da riflettere.");
        } else if ( id != this.pickedObject ) {
            int first = this.pickedObject, n = 0;
            int[] found = new int[2];
            Point[] roots = meet(this.circleOf(first),this.circleOf(id));
            this.pickedObject = -1;
            // Only roots that lie on both objects' drawn extents become points. Each keeps its
            // root index, so found[0] and found[n−1] are the same point when only one root
            // qualifies.
            for ( int i=0; i<2; ++i )
                if ( roots[i] != null && this.within(first,roots[i]) && this.within(id,roots[i]) )
                    found[n++] = this.derive(INTERSECTION,first,id,i,0);
            if ( n == 0 )
                this.say("These two objects don't intersect.","I due oggetti non si intersecano.");
            else
                this.addObject(INTERSECTION,found[0],found[n-1]);
        }
    }
    // Reflect, once the mirror is picked: the mirror image of the point or object clicked
    private void reflect(double px, double py) {
        // A point under the click wins over an object.
        int p = this.findPoint(px,py), id = this.findObject(px,py,false);
        if ( p != -1 ) {
            p = this.derive(REFLECTION,this.pickedObject,p,-1,0);
            this.addObject(REFLECTION,p,p);
        } else if ( id != -1 ) {
            // An object's image is built from the images of its two defining points, with the same
            // shape. Only drawn shapes can be found, so shapeOf never gives POINT here.
            int a = this.derive(REFLECTION,this.pickedObject,this.objects.sources[id],-1,0);
            int b = this.derive(REFLECTION,this.pickedObject,this.objects.targets[id],-1,0);
            this.addObject(shapeOf(this.objects.types[id]),a,b);
        } else {
            this.askFor(false,true);
        }
    }
    // Delete, Hide, Set Object's Color and the press of Move Point
    private void edit(int kind, double px, double py) {
        // The color tool ignores points and looks only at objects.
        int p = ( kind == COLOR ) ? -1 : this.findPoint(px,py), id = this.findObject(px,py,false);
        if ( kind == MOVE ) {
            if ( p == -1 ) {
                this.say("Click on a point.","Clicca su un punto.");
            } else if ( this.points.types[p] != 0 && this.points.types[p] != ON_OBJECT ) {
                this.say("A point made by a construction moves only with what it is built on.",
                         "Un punto costruito si muove solo con gli oggetti da cui dipende.");
            } else {
                this.dragged = p;
                // The drag starts from the point's own pixel position, not from the click, so a
                // click slightly off the point does not make it jump.
                this.dragTo = this.toPixel(this.points.xs[p],this.points.ys[p]);
                this.mouse.x = px;
                this.mouse.y = py;
            }
        } else if ( p == -1 && id == -1 ) {
            this.askFor(false,kind != COLOR);
        } else if ( kind == COLOR ) {
            this.objects.colors[id] = this.objectColor;
        } else if ( kind == HIDE ) {
            // A point under the click is hidden in preference to the object.
            if ( p != -1 )
                this.points.active[p] = false;
            else
                this.objects.dashed[id] = true;
            this.rebuild();
        } else {
            this.delete(p,id);
        }
    }
    // Delete: point p (or, where p is -1, object id) and everything built on it
    private void delete(int p, int id) {
        // Marks are gathered first and slots released only at the end, so the links read during
        // marking stay intact.
        boolean[] deadPoints = new boolean[PointPool.POINT_MAX];
        boolean[] deadObjects = new boolean[ObjectStore.OBJECT_MAX];
        if ( p != -1 )
            deadPoints[p] = true;
        else
            deadObjects[id] = true;
        // Repeats until a whole pass marks nothing new, so deaths spread through any depth of
        // dependence whatever the list order.
        for ( boolean changed = true; changed; ) {
            changed = false;
            for ( int o=this.objects.head; o!=-1; o=this.objects.next[o] ) {
                int a = this.objects.sources[o], b = this.objects.targets[o];
                // An object dies with either of its end points.
                boolean dead = deadObjects[o] || deadPoints[a] || deadPoints[b];
                // A step that made points, and no object, takes them along
                boolean takes = dead && shapeOf(this.objects.types[o]) == POINT;
                // Changes only when something new is marked, which is what ends the loop.
                if ( dead != deadObjects[o] || ( takes && !( deadPoints[a] && deadPoints[b] ) ) ) {
                    deadObjects[o] = true;
                    deadPoints[a] |= takes;
                    deadPoints[b] |= takes;
                    changed = true;
                }
            }
            for ( int q=this.points.head; q!=-1; q=this.points.next[q] ) {
                int type = this.points.types[q], m = this.points.marks[q], r = this.points.ranks[q];
                // For these three kinds, marks holds an object (the one the point is on, the first
                // object crossed, the mirror); for the others it holds a parent point.
                boolean onObjects = ( type == ON_OBJECT || type == INTERSECTION || type == REFLECTION );
                boolean dead = ( type != 0 && ( onObjects ? deadObjects[m] : deadPoints[m] ) )
                    || ( type == INTERSECTION || type == PERPENDICULAR ? deadObjects[r]
                         : type != 0 && type != ON_OBJECT && deadPoints[r] )
                    || ( type == BISECTOR && deadPoints[this.points.sides[q]] );
                if ( dead && !deadPoints[q] ) {
                    deadPoints[q] = true;
                    changed = true;
                }
            }
        }
        // next is read before each release, as in undo.
        for ( int o=this.objects.head, next; o!=-1; o=next ) {
            next = this.objects.next[o];
            if ( deadObjects[o] )  this.objects.release(o);
        }
        for ( int q=this.points.head, next; q!=-1; q=next ) {
            next = this.points.next[q];
            if ( deadPoints[q] )  this.points.release(q);
        }
        this.rebuild();
    }
    // After a change: every constructed point placed again, oldest first, every object rebuilt
    private void rebuild() {
        int n = 0;
        // newPoint puts every new point at the head, so the used list runs from newest to oldest.
        // Walking the array backward places parents before the points built on them: a list C→B→A
        // is placed A, B, C.
        int[] order = new int[PointPool.POINT_MAX];
        for ( int p=this.points.head; p!=-1; p=this.points.next[p] )
            order[n++] = p;
        while ( --n >= 0 )
            if ( this.points.types[order[n]] != 0 )
                this.place(order[n]);
        // Objects are rebuilt after all points are placed, since their circles and visibility read
        // those positions.
        for ( int id=this.objects.head; id!=-1; id=this.objects.next[id] )
            this.drawObject(id);
        this.window.scriptPanel.showText(this.objects);
    }
    // Builds the current tool's result from its picks (and the side clicked, for an angle)
    private void complete(int kind, Point side) {
        int a = this.picks[0], b = this.picks[1], p;
        double value = 0;
        if ( kind == LENGTH || kind == ANGLE ) {
            // Any exception while reading the typed value cancels the tool, releasing the points
            // its clicks made, and explains the accepted range.
            try {
                value = this.window.infoPanel.readInRange(0,( kind == LENGTH ) ? 10 : 180);
            } catch (Exception ex) {
                this.cancelAction();
                if ( kind == LENGTH )
                    this.say("The length must be a number above 0 and at most 10.",
                             "La lunghezza deve essere un numero maggiore di 0 e al massimo 10.");
                else
                    this.say("The angle must be a number above 0 and at most 180.",
                             "L'angolo deve essere un numero maggiore di 0 e al massimo 180.");
                return;
            }
        }
        // The picks are cleared after the value is read, so a failed read can still release them
        // in cancelAction.
        this.clearPicks();
        if ( kind == MIDPOINT ) {
            p = this.derive(MIDPOINT,a,b,-1,0);
            this.addObject(MIDPOINT,p,p);
        } else if ( kind == BISECTOR ) {
            p = this.derive(BISECTOR,a,b,this.picks[2],0);
            // The bisector is a ray from the vertex, picks[1], through the derived point.
            this.addObject(BISECTOR,b,p);
        } else if ( kind == LENGTH ) {
            p = this.derive(LENGTH,a,b,-1,value);
            // The segment runs from the first pick to the derived point at the typed length; the
            // second pick only gives the direction.
            this.addObject(LENGTH,a,p);
        } else if ( kind == ANGLE ) {
            // A side clicked clockwise of the first pick, seen from the vertex, makes the stored
            // angle negative, so the ray opens toward the click.
            if ( angle(this.at(a),this.at(b),side) < 0 )  value = -value;
            p = this.derive(ANGLE,a,b,-1,value);
            this.addObject(ANGLE,b,p);
        } else {
            // Segment, Ray, Line and Circle join the two picks directly.
            this.addObject(kind,a,b);
        }
    }
    private void clearPicks() {
        // Only the selection flags and the count are reset; the picks array keeps its values.
        for ( int i=0; i<this.pickCount; ++i )
            this.points.selected[this.picks[i]] = false;
        this.pickCount = 0;
    }
    // The drawn pieces of the visible objects, in pixels, each tagged with its object's id
    private void buildPieces() {
        this.pieces.clear();
        for ( int id=this.objects.head; id!=-1; id=this.objects.next[id] ) {
            if ( !this.objects.visible[id] )  continue;
            Point last = null;
            // Consecutive samples are joined, so each drawn object becomes 200 pieces, or 400 for
            // a line.
            for ( Point z : this.trace(id) ) {
                Point p = this.toPixel(z.x,z.y);
                if ( last != null ) {
                    Segment piece = new Segment();
                    piece.startX = last.x;  piece.startY = last.y;
                    piece.endX = p.x;       piece.endY = p.y;
                    piece.id = id;
                    this.pieces.add(piece);
                }
                last = p;
            }
        }
    }
    // The nearest point within a few pixels of the click, or -1
    private int findPoint(double px, double py) {
        int found = -1;
        // The tolerance is the dot's radius plus 4 pixels. The nearest active point wins, and a
        // later point at an equal distance replaces an earlier one.
        double best = this.app.pointRadius + 4;
        for ( int i=this.points.head; i!=-1; i=this.points.next[i] ) {
            Point p = this.toPixel(this.points.xs[i],this.points.ys[i]);
            double d = Math.hypot(p.x-px,p.y-py);
            if ( d <= best && this.points.active[i] ) {
                best = d;
                found = i;
            }
        }
        return found;
    }
    // The object drawn nearest the click, within a few pixels, or -1; straight: no circles
    private int findObject(double px, double py, boolean straight) {
        // Only visible objects can be found, since only they have pieces.
        int found = -1;
        double best = 5;
        for ( Segment s : this.pieces ) {
            if ( straight && shapeOf(this.objects.types[s.id]) == CIRCLE )  continue;
            double dx = s.endX - s.startX, dy = s.endY - s.startY, t = 0;
            if ( dx != 0 || dy != 0 )
                t = Math.max(0,Math.min(1,((px-s.startX)*dx + (py-s.startY)*dy)/(dx*dx + dy*dy)));
            double d = Math.hypot(s.startX + t*dx - px,s.startY + t*dy - py);
            if ( d <= best ) {
                best = d;
                found = s.id;
            }
        }
        return found;
    }
    // A new point takes the free list's first slot and goes to the front of the used list
    private int newPoint(Point z) {
        int p = this.points.free;
        // The free slot is not checked here: mousePressed makes sure there is room before any tool
        // runs.
        this.points.free = this.points.next[p];
        this.points.next[p] = this.points.head;
        this.points.head = p;
        this.points.xs[p] = z.x;
        this.points.ys[p] = z.y;
        this.points.types[p] = 0;
        this.points.selected[p] = false;
        this.points.active[p] = true;
        // counts 0 marks the point as not yet claimed by any step; addObject gives it the step's
        // number.
        this.points.counts[p] = 0;
        return p;
    }
    // A constructed point: its kind and parents, placed by them
    private int derive(int type, int mark, int rank, int side, double value) {
        // The new point's position is only a starting value, which place overwrites when its
        // parents give an inside position.
        int p = this.newPoint(new Point());
        this.points.types[p] = type;
        this.points.marks[p] = mark;
        this.points.ranks[p] = rank;
        this.points.sides[p] = side;
        this.points.angles[p] = value;
        this.place(p);
        return p;
    }
    // The number of the newest construction step that is left, 0 for none
    private int lastStep() {
        int step = 0;
        // The largest step number among the objects and points still present; new steps number
        // from it.
        for ( int id=this.objects.head; id!=-1; id=this.objects.next[id] )
            step = Math.max(step,this.objects.layers[id]);
        for ( int p=this.points.head; p!=-1; p=this.points.next[p] )
            step = Math.max(step,this.points.counts[p]);
        return step;
    }
    // A construction step: a new object, built and listed in the script panel; the points made
    // for it (counts 0 until now) take its number
    private void addObject(int kind, int source, int target) {
        // Claiming the unclaimed points first makes undo remove them together with this object.
        int step = this.lastStep() + 1, id = this.objects.free;
        for ( int p=this.points.head; p!=-1; p=this.points.next[p] )
            if ( this.points.counts[p] == 0 )
                this.points.counts[p] = step;
        // The object's slot is taken from the free list and put at the head of the used list, as
        // newPoint does for points.
        this.objects.free = this.objects.next[id];
        this.objects.next[id] = this.objects.head;
        this.objects.head = id;
        this.objects.types[id] = kind;
        this.objects.sources[id] = source;
        this.objects.targets[id] = target;
        this.objects.layers[id] = step;
        this.objects.dashed[id] = false;
        // null means the object is drawn in the foreground color.
        this.objects.colors[id] = null;
        this.drawObject(id);
        this.window.scriptPanel.showText(this.objects);
        // The new step's own script line is also shown as the tool's result.
        this.window.infoPanel.setOutput(this.objects.texts[id]);
    }
}
