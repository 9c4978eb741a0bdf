/*
 * Runs NonEuclid as an applet and as an application through the Session helpers. applet builds a
 * NonEuclid and gives it one dynamic proxy that serves as both its stub and its context. It then
 * calls init and presses the launch button, which opens the window that the static
 * NonEuclid.display holds. In the applet, help items go out as showDocument calls, which are
 * recorded in shown. As an application, the same kind of item reports that a browser is needed.
 * The About window and Quit are checked through the same static fields.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

// The applet start, with the stub and the context that a browser hands it; Help, About and Quit.
class AppletTest extends Session {
    /**
     * Each showDocument call is added here in call order, as its two arguments joined by one
     * space.
     */
    List<String> shown = new ArrayList<>();

    // An applet on a page whose Language parameter is this, initialized and its button pressed
    NonEuclid applet(String language) throws Exception {
        NonEuclid applet = new NonEuclid();
        // Because one proxy implements both interfaces, getAppletContext can return the proxy
        // itself. getParameter answers every parameter name with language, and every other call
        // returns null.
        applet.setStub((AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { AppletStub.class, AppletContext.class }, (host, method, args) -> {
                if ( method.getName().equals("showDocument") )
                    this.shown.add(args[0] + " " + args[1]);
                return method.getName().equals("getParameter") ? language
                    : method.getName().equals("getAppletContext") ? host : null;
            }));
        applet.init();
        press(applet);
        return applet;
    }

    void press(NonEuclid applet) throws Exception {
        // The applet's first component must be the AWT button that opens the window. After the
        // press, the window is read back from the static display.
        Button button = (Button)applet.getComponent(0);
        edt(() -> button.dispatchEvent(new ActionEvent(button,ActionEvent.ACTION_PERFORMED,"")));
        this.window = NonEuclid.display;
    }

    @Test
    void helpPagesGoToTheBrowserInTheApplet() throws Exception {
        applet(null);
        item(this.window.menuItems[27]);
        item(this.window.menuItems[37]);
        assertEquals(List.of("http://docs.example/NonEuclid/noneuclidean.html _blank",
                             "http://docs.example/NonEuclid/reference.html _blank"),this.shown);
    }

    @Test
    void helpInTheApplicationSaysItNeedsABrowser() throws Exception {
        // The window is rebuilt as a standalone application on the event thread, after the window
        // the session opened is disposed.
        edt(() -> {
            NonEuclid.display.dispose();
            NonEuclid.display = null;
            NonEuclid.main(new String[0]);
        });
        try {
            this.window = NonEuclid.display;
            List<String> messages = run(this.window.menuItems[30],null);
            assertTrue(messages.get(0).startsWith("You are not running NonEuclid from within a browser"));
        } finally {
            // The static flag is put back to true whatever the assertion does, so the tests that
            // follow run as the others expect.
            NonEuclid.inBrowser = true;
        }
    }

    @Test
    void languageItalianGivesItalianMenusAndPages() throws Exception {
        applet("Italian");
        assertEquals("Modifica",this.window.menus[1].getText());
        item(this.window.menuItems[27]);
        assertEquals("http://docs.example/NonEuclid/Italian/noneuclidee.html _blank",this.shown.get(0));
        // An unsupported language gives the English menu text.
        applet("French");
        assertEquals("Edit",this.window.menus[1].getText());
    }

    @Test
    void aboutIsOneWindowReused() throws Exception {
        // This is the About window the session started with. Choosing About while it is open must
        // keep this same object.
        AboutFrame about = NonEuclid.frame;
        item(this.window.menuItems[39]);
        assertSame(about,NonEuclid.frame);
        JButton ok = (JButton)((Container)about.getContentPane().getComponent(0)).getComponent(3);
        edt(ok::doClick);
        assertFalse(about.isShowing());
        // Both the OK button and the close box clear the static reference, so the next About makes
        // a fresh window that shows again.
        assertNull(NonEuclid.frame);
        item(this.window.menuItems[39]);
        AboutFrame next = NonEuclid.frame;
        assertTrue(next.isShowing());
        edt(() -> next.dispatchEvent(new WindowEvent(next,WindowEvent.WINDOW_CLOSING)));
        assertNull(NonEuclid.frame);
        item(this.window.menuItems[39]);
        assertTrue(NonEuclid.frame.isShowing());
    }

    @Test
    void quitInTheAppletClosesItsWindowAndTheHostGoesOn() throws Exception {
        NonEuclid applet = applet(null);
        MainWindow first = this.window;
        // A second press replaces the window and disposes the first one. Quit in the new window
        // then disposes it too, and the test process carries on.
        press(applet);
        assertFalse(first.isDisplayable());
        item(this.window.menuItems[4]);
        assertFalse(this.window.isDisplayable());
    }
}
