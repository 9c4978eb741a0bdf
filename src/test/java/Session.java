/*
 * Base class for the interface tests. Before each test it resets a fresh NonEuclid on the event
 * thread and keeps its window, canvas, point pool and object store, and after the test it disposes
 * both windows. Helpers press the canvas, click items and read text areas through invokeAndWait,
 * so each step has finished before the test reads state. run instead clicks with invokeLater and
 * answers dialogs from the test thread, since a modal dialog would block. d and angle give the
 * reference values for the measuring tools.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

// The program as NonEuclid.reset() joins it, driven through its menus and mouse presses.
abstract class Session {
    /**
     * JUnit makes a new instance for each test by default, so each test gets its own app.
     */
    NonEuclid app = new NonEuclid();
    MainWindow window;
    DrawingArea canvas;
    PointPool points;
    ObjectStore objects;

    @BeforeEach
    void start() throws Exception {
        SwingUtilities.invokeAndWait(() -> this.app.reset());
        this.window = NonEuclid.display;
        this.canvas = this.window.canvas;
        this.points = this.app.pointPool;
        this.objects = this.app.objects;
    }

    @AfterEach
    void stop() throws Exception {
        SwingUtilities.invokeAndWait(() -> { this.window.dispose(); NonEuclid.frame.dispose(); });
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    // A press where disk position (x,y) shows, in the model shown
    void click(double x, double y) throws Exception {
        // toPixel maps the disk position into whichever model is on screen, so one call hits the
        // same point in either model. Only a press is sent, with no release.
        edt(() -> press(this.canvas.toPixel(x,y)));
    }

    void press(Point p) {
        mouse(MouseEvent.MOUSE_PRESSED,p,0);
    }

    void mouse(int id, Point p, int modifiers) {
        // dispatchEvent hands the event to the canvas's listeners at once, on the calling event
        // thread. Coordinates are rounded, so the press can be up to half a pixel from the
        // position asked for.
        this.canvas.dispatchEvent(new MouseEvent(this.canvas,id,0,modifiers,
            (int)Math.round(p.x),(int)Math.round(p.y),1,false));
    }

    void item(AbstractButton b) throws Exception {
        edt(b::doClick);
    }

    /**
     * Searches depth-first in component order and returns the first match, or null if there is
     * none. A nested hit is found by searching that subtree a second time.
     */
    static <T> T find(Container c, Class<T> type) {
        for ( Component k : c.getComponents() ) {
            if ( type.isInstance(k) )  return type.cast(k);
            if ( k instanceof Container && find((Container)k,type) != null )
                return find((Container)k,type);
        }
        return null;
    }

    static String text(Container c) {
        // Throws NullPointerException when the container holds no JTextArea.
        return find(c,JTextArea.class).getText();
    }

    BufferedImage picture() throws Exception {
        // TYPE_INT_RGB has no alpha, so getRGB gives opaque values, which compare equal to an
        // opaque Color's getRGB.
        BufferedImage image = new BufferedImage(this.canvas.getWidth(),this.canvas.getHeight(),
                                                BufferedImage.TYPE_INT_RGB);
        // Paints on the event thread into the image rather than onto the screen.
        edt(() -> this.canvas.paint(image.createGraphics()));
        return image;
    }

    static int count(BufferedImage image, Color color) {
        int n = 0;
        for ( int x=0; x<image.getWidth(); ++x )
            for ( int y=0; y<image.getHeight(); ++y )
                if ( image.getRGB(x,y) == color.getRGB() )  ++n;
        return n;
    }

    void prompt(String value) throws Exception {
        // The info panel's second component must be a JTextField, or the cast fails.
        edt(() -> ((JTextField)this.window.infoPanel.getComponent(1)).setText(value));
    }

    // The hyperbolic distance of two points: 2 artanh(|z - w| / |1 - conj(w) z|)
    double d(int i, int j) {
        double zx = this.points.xs[i], zy = this.points.ys[i];
        double wx = this.points.xs[j], wy = this.points.ys[j];
        // r = |z - w| / |1 - conj(w) z|. For z = 0.5 and w = 0, r is 0.5 and ln(1.5/0.5) = ln 3 =
        // 1.0986. r reaches 1 only on the rim, where the log is infinite.
        double r = Math.hypot(zx-wx,zy-wy)/Math.hypot(1 - wx*zx - wy*zy,wx*zy - wy*zx);
        return Math.log((1+r)/(1-r));
    }

    // The angle at v, in degrees, by the hyperbolic law of cosines
    double angle(int a, int v, int b) {
        double c = d(a,v), e = d(b,v);
        // c and e are the sides at v and d(a,b) is the side opposite. For a right angle cosh
        // d(a,b) = cosh c cosh e, so the numerator is zero and acos gives 90.
        return Math.toDegrees(Math.acos((Math.cosh(c)*Math.cosh(e) - Math.cosh(d(a,b)))
                                        /(Math.sinh(c)*Math.sinh(e))));
    }

    // Clicks the menu item and answers each dialog that it opens, until it is done: the file
    // chooser with the file, the color chooser with green, a message or question with No;
    // returns the messages
    List<String> run(AbstractButton item, File file) throws Exception {
        List<String> messages = new ArrayList<>();
        List<Window> answered = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        // invokeLater, because doClick does not return while a modal dialog it opened is up.
        // invokeAndWait would leave this thread waiting on a dialog that only it can answer. done
        // is set once doClick returns.
        SwingUtilities.invokeLater(() -> { item.doClick(); done.set(true); });
        while ( !done.get() ) {
            // Polls every 50 ms. A modal dialog keeps the event thread dispatching, so the edt
            // calls below run while it is open.
            Thread.sleep(50);
            for ( Window w : Window.getWindows() ) {
                // answered keeps a dialog that is still closing from being answered twice.
                if ( !( w instanceof JDialog ) || !w.isShowing() || answered.contains(w) )  continue;
                answered.add(w);
                Container pane = ((JDialog)w).getContentPane();
                // A dialog with none of the three components makes find return null, and the
                // NullPointerException comes back out of invokeAndWait, ending run.
                edt(() -> {
                    if ( find(pane,JFileChooser.class) != null ) {
                        find(pane,JFileChooser.class).setSelectedFile(file);
                        find(pane,JFileChooser.class).approveSelection();
                    } else if ( find(pane,JColorChooser.class) != null ) {
                        // The chooser dialog's default button accepts the green.
                        find(pane,JColorChooser.class).setColor(Color.green);
                        ((JDialog)w).getRootPane().getDefaultButton().doClick();
                    } else {
                        messages.add(find(pane,JOptionPane.class).getMessage().toString());
                        // Setting the value closes a dialog made by JOptionPane, and No answers a
                        // question and a plain message alike.
                        find(pane,JOptionPane.class).setValue(JOptionPane.NO_OPTION);
                    }
                });
            }
        }
        return messages;
    }
}
