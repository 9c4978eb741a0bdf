// A stand-in for the browser that hosted the NonEuclid applet: no browser runs applets any more,
// and Java 17 has no applet viewer. It shows NonEuclid in a window, answers getParameter from
// NAME=VALUE arguments (e.g. Language=Italian), calls init() and start(), calls destroy() when its
// window closes, and prints the URL and the target that showDocument is handed instead of opening
// a browser window.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {
    private final Map<String, String> parameters = new HashMap<>();
    private final Applet applet;

    AppletHost(Applet applet, String[] args) {
        this.applet = applet;
        for ( String arg : args ) {
            String[] pair = arg.split("=",2);
            this.parameters.put(pair[0],pair.length > 1 ? pair[1] : "");
        }
    }

    public static void main(String[] args) {
        Applet applet = new NonEuclid();
        AppletHost host = new AppletHost(applet,args);
        applet.setStub(host);
        Frame frame = new Frame("NonEuclid applet host");
        frame.add(applet);
        frame.setSize(360,120);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.destroy();
                frame.dispose();
                System.exit(0);
            }
        });
        applet.init();
        frame.setVisible(true);
        applet.start();
    }

    // AppletStub
    public boolean isActive() { return true; }
    /**
     * A browser returns the URLs of the page and of the applet's code; this host returns null for
     * both.
     */
    public URL getDocumentBase() { return null; }
    public URL getCodeBase() { return null; }
    public String getParameter(String name) { return this.parameters.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    // AppletContext: the browser's part
    public void showDocument(URL url) { this.showDocument(url,"_self"); }
    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }
    public void showStatus(String status) { System.out.println(status); }
    /**
     * A browser loads the clip or image from the URL; here both come back null, and getApplet
     * gives null for every name.
     */
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(this.applet));
    }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
