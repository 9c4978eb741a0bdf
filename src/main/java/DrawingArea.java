import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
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
final class DrawingArea extends JPanel implements MouseListener {
    //----------------
    // Data Members
    //----------------
    // An object's kind (ObjectStore.ids) is the counter of the tool that makes it
    static final int POINT = 4, SEGMENT = 6, RAY = 8, LINE = 9, CIRCLE = 12;
    private NonEuclid app;
    private MainWindow window;
    private PointPool points;
    private ObjectStore objects;
    public boolean refreshPending = false;
    public boolean relayoutPending = true;
    public boolean loaded = false;
    public Color objectColor;
    // The drawn pieces of the visible objects, in pixels, tagged with their object's id
    public ArrayList<Segment> pieces = new ArrayList<Segment>();
    // Canvas size, scrollbar offset (dx horizontal, dy vertical) and pixels per model unit
    private Size size = new Size();
    private Offset offset = new Offset();
    private double scale;
    // The first point of a two-click tool, and whether that click made it
    private int firstPoint = -1;
    private boolean firstMade = false;
    //----------------
    // Constructor
    //----------------
    public DrawingArea(NonEuclid app, MainWindow window) {
        super();
        this.app = app;
        this.window = window;
        this.points = app.pointPool;
        this.objects = app.objects;
        this.objectColor = app.canvasColor;
        this.addMouseListener(this);
    }
    //----------------
    // Public Methods
    //----------------
    public final void updateLayout() {
        this.size.width = this.getWidth();
        this.size.height = this.getHeight();
        if ( this.app.drawMode == 2 )
            this.scale = Math.min(this.size.width,this.size.height)/2 - 5;
        else
            this.scale = (this.size.height - 10)/5;
    }
    public final void repaintCanvas() {
        if ( this.relayoutPending )
            this.updateLayout();
        this.repaint();
        this.refreshPending = false;
        this.relayoutPending = false;
    }
    public final void setOffset(double vertical, double horizontal) {
        this.offset.dy = vertical;
        this.offset.dx = horizontal;
        this.relayoutPending = true;
    }
    public final void setDiskModel() {
        this.relayoutPending = true;
    }
    public final void setHalfPlaneModel() {
        this.relayoutPending = true;
    }
    // 0: black background and white drawing; 1: white background and black drawing
    public final void setModel(int model) {
        this.app.textColor = ( model == 0 ) ? Color.black : Color.white;
        this.app.canvasColor = ( model == 0 ) ? Color.white : Color.black;
        this.refreshPending = true;
    }
    public final void cancelAction() {
        if ( this.firstPoint != -1 ) {
            this.points.selected[this.firstPoint] = false;
            if ( this.firstMade )
                this.points.release(this.firstPoint);
            this.firstPoint = -1;
            this.refreshPending = true;
        }
    }
    public final void reset() {
        this.firstPoint = -1;
        this.refreshPending = true;
    }
    public final void undo() {
    }
    public final void showAllHidden() {
    }
    // Rebuilds object id from its record: its Euclidean circle, its script line and its visibility
    public final void drawObject(int id) {
        int kind = this.objects.ids[id];
        Circle circle = this.circleOf(id);
        this.objects.xs[id] = circle.centerX;
        this.objects.ys[id] = circle.centerY;
        this.objects.radii[id] = circle.radius;
        String text = this.points.labels[this.objects.sources[id]];
        if ( kind != POINT )
            text += this.points.labels[this.objects.targets[id]];
        if ( kind == POINT )  text = "Point " + text;
        else if ( kind == SEGMENT )  text = "Segment " + text;
        else if ( kind == RAY )  text = "Ray " + text;
        else if ( kind == LINE )  text = "Line " + text;
        else if ( kind == CIRCLE )  text = "Circle " + text;
        this.objects.texts[id] = text + "\n";
        this.objects.visible[id] = true;
        this.refreshPending = true;
    }
    // Mouse handling: the click modes of app.counter
    public final void mousePressed(MouseEvent e) {
        int kind = this.app.counter;
        if ( kind != POINT && kind != SEGMENT && kind != RAY && kind != LINE && kind != CIRCLE )
            return;
        if ( this.points.free == -1 || this.objects.free == -1 ) {
            this.say("There is no room for more points or objects.",
                     "Non c'e' spazio per altri punti o oggetti.");
            return;
        }
        boolean made = false;
        int p = this.findPoint(e.getX(),e.getY());
        if ( p == -1 ) {
            Point z = this.toModel(e.getX(),e.getY());
            if ( z == null ) {
                if ( this.app.drawMode == 2 )
                    this.say("That click lies outside the disk: click inside the circle.",
                             "Il punto e' fuori dal disco: clicca dentro il cerchio.");
                else
                    this.say("That click lies below the real axis: click above it.",
                             "Il punto e' sotto l'asse reale: clicca sopra l'asse.");
                return;
            }
            p = this.newPoint(z);
            made = true;
        }
        if ( kind == POINT ) {
            if ( made )
                this.addObject(POINT,p,p);
        } else if ( this.firstPoint == -1 ) {
            this.firstPoint = p;
            this.firstMade = made;
            this.points.selected[p] = true;
            this.say("Now click on a second point.","Ora clicca su un secondo punto.");
        } else if ( p != this.firstPoint ) {
            this.points.selected[this.firstPoint] = false;
            this.addObject(kind,this.firstPoint,p);
            this.firstPoint = -1;
        }
        this.repaintCanvas();
    }
    public final void mouseReleased(MouseEvent e) { }
    public final void mouseClicked(MouseEvent e) { }
    public final void mouseEntered(MouseEvent e) { }
    public final void mouseExited(MouseEvent e) { }
    // Painting
    public final void paintComponent(Graphics g) {
        this.paintDrawing((Graphics2D)g,this.app.textColor,this.app.canvasColor);
    }
    // Draws the model's boundary, the visible objects and the points; printing passes its colors
    public final void paintDrawing(Graphics2D g, Color background, Color foreground) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRect(0,0,(int)this.size.width,(int)this.size.height);
        g.setColor(foreground);
        if ( this.app.drawMode == 2 ) {
            double r = this.scale;
            g.draw(new Ellipse2D.Double(this.size.width/2-r,this.size.height/2-r,2*r,2*r));
        } else {
            // The disk's point -1 goes to w = 0, on the real axis
            double y = this.toPixel(-1,0).y;
            g.draw(new Line2D.Double(0,y,this.size.width,y));
        }
        this.pieces.clear();
        for ( int id=this.objects.head; id!=-1; id=this.objects.next[id] ) {
            if ( !this.objects.visible[id] )  continue;
            g.setColor( this.objects.colors[id] != null ? this.objects.colors[id] : foreground );
            Point last = null;
            for ( Point z : this.trace(id) ) {
                Point p = this.toPixel(z.x,z.y);
                if ( last != null ) {
                    Segment piece = new Segment();
                    piece.startX = last.x;  piece.startY = last.y;
                    piece.endX = p.x;       piece.endY = p.y;
                    piece.id = id;
                    this.pieces.add(piece);
                    g.draw(new Line2D.Double(last.x,last.y,p.x,p.y));
                }
                last = p;
            }
        }
        double d = this.app.zoomLevel;
        g.setFont(this.app.smallFont);
        for ( int i=this.points.head; i!=-1; i=this.points.next[i] ) {
            Point p = this.toPixel(this.points.xs[i],this.points.ys[i]);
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
            p.x = (px - this.size.width/2)/this.scale;
            p.y = (this.size.height/2 - py)/this.scale;
            if ( p.x*p.x + p.y*p.y >= 1 )  return null;
        } else {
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
        double nx = z.x - sign*a.x, ny = z.y - sign*a.y;
        double dx = 1 - sign*(a.x*z.x + a.y*z.y), dy = -sign*(a.x*z.y - a.y*z.x);
        double d = dx*dx + dy*dy;
        Point p = new Point();
        p.x = (nx*dx + ny*dy)/d;
        p.y = (ny*dx - nx*dy)/d;
        return p;
    }
    private Point at(int slot) {
        Point p = new Point();
        p.x = this.points.xs[slot];
        p.y = this.points.ys[slot];
        return p;
    }
    // Samples along object id's curve, in disk positions: moved so that its first point is the
    // center, a geodesic is a straight piece and a circle is centered there.
    private Point[] trace(int id) {
        int kind = this.objects.ids[id];
        if ( kind == POINT )  return new Point[0];
        Point a = this.at(this.objects.sources[id]);
        Point w = move(a,this.at(this.objects.targets[id]),1);
        double r = Math.hypot(w.x,w.y);
        int n = ( kind == LINE ) ? 400 : 200;
        Point[] curve = new Point[n+1];
        for ( int i=0; i<=n; ++i ) {
            double t = (double)i/n, f = t;
            Point s = new Point();
            if ( kind == RAY )  f = Math.tanh(6*t)/r;
            else if ( kind == LINE )  f = Math.tanh(6*(2*t-1))/r;
            s.x = f*w.x;  s.y = f*w.y;
            if ( kind == CIRCLE ) {
                s.x = r*Math.cos(2*Math.PI*t);  s.y = r*Math.sin(2*Math.PI*t);
            }
            curve[i] = move(a,s,-1);
        }
        return curve;
    }
    // The Euclidean circle of object id: for a geodesic the circle orthogonal to the boundary
    // through its two points (radius 0 for a diameter); for a circle the one it is drawn as.
    private Circle circleOf(int id) {
        Point a = this.at(this.objects.sources[id]), b = this.at(this.objects.targets[id]);
        Circle c = new Circle();
        if ( this.objects.ids[id] == CIRCLE ) {
            Point w = move(a,b,1);
            double r = Math.hypot(w.x,w.y), m = Math.hypot(a.x,a.y);
            double near = (m-r)/(1-m*r), far = (m+r)/(1+m*r);
            double ux = ( m > 0 ) ? a.x/m : 1, uy = ( m > 0 ) ? a.y/m : 0;
            c.centerX = ux*(near+far)/2;
            c.centerY = uy*(near+far)/2;
            c.radius = (far-near)/2;
        } else if ( this.objects.ids[id] != POINT ) {
            double det = a.x*b.y - a.y*b.x;
            if ( Math.abs(det) > 1e-12 ) {
                double p = (a.x*a.x + a.y*a.y + 1)/2, q = (b.x*b.x + b.y*b.y + 1)/2;
                c.centerX = (p*b.y - q*a.y)/det;
                c.centerY = (a.x*q - b.x*p)/det;
                c.radius = Math.sqrt(c.centerX*c.centerX + c.centerY*c.centerY - 1);
            }
        }
        return c;
    }
    //----------------
    // Private Methods
    //----------------
    private void say(String english, String italian) {
        this.window.infoPanel.setOutput( this.app.language == 0 ? english : italian );
    }
    // The nearest point within a few pixels of the click, or -1
    private int findPoint(double px, double py) {
        int found = -1;
        double best = this.app.zoomLevel + 4;
        for ( int i=this.points.head; i!=-1; i=this.points.next[i] ) {
            Point p = this.toPixel(this.points.xs[i],this.points.ys[i]);
            double d = Math.hypot(p.x-px,p.y-py);
            if ( d <= best ) {
                best = d;
                found = i;
            }
        }
        return found;
    }
    // A new point takes the free list's first slot and goes to the front of the used list
    private int newPoint(Point z) {
        int p = this.points.free;
        this.points.free = this.points.next[p];
        this.points.next[p] = this.points.head;
        this.points.head = p;
        this.points.xs[p] = z.x;
        this.points.ys[p] = z.y;
        this.points.types[p] = 0;
        this.points.selected[p] = false;
        this.points.active[p] = true;
        return p;
    }
    // The same for an object, which is then built and listed in the script panel
    private void addObject(int kind, int source, int target) {
        int id = this.objects.free;
        this.objects.free = this.objects.next[id];
        this.objects.next[id] = this.objects.head;
        this.objects.head = id;
        this.objects.ids[id] = kind;
        this.objects.sources[id] = source;
        this.objects.targets[id] = target;
        this.objects.colors[id] = null;
        this.drawObject(id);
        this.window.scriptPanel.showText(this.objects);
        this.window.infoPanel.setOutput(this.objects.texts[id]);
    }
}
