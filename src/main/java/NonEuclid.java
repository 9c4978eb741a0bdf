/*
 * Applet entry point that also holds the shared fonts, metrics, colours and data stores that the
 * panels and windows read. init adds a title button whose click calls reset. reset disposes any
 * existing main window and about window, makes a fresh PointPool and ObjectStore, and opens a new
 * MainWindow and AboutFrame. The static display and frame fields let reset and destroy find the
 * previous windows. AboutFrame sets frame back to null itself when it closes. main takes the same
 * path through reset without a browser.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class NonEuclid extends Applet {
  public static AppletContext appletContext;
  public Font font;
  public Font smallFont;
  public int fontSize;
  public int baseFontSize;
  public int charWidth;
  public int lineHeight;
  /**
   * Static, so reset and destroy can reach the current main window and only one is kept at a time.
   */
  public static MainWindow display;
  public static boolean inBrowser = true;

  public int pointRadius = 4;

  /**
   * Shared gray used by every panel, while canvasBackground is kept separately for each instance.
   */
  public static final Color backgroundColor = new Color(204, 204, 204);

  public Color canvasBackground = Color.black;
  public Color drawingColor = Color.white;

  public Color paperColor = Color.white;
  public Color redColor = new Color(255, 0, 0);
  public Color magentaColor = new Color(255, 0, 255);
  public Color orangeColor;
  public Color greenColor;
  public Color blueColor;
  public Color cyanColor;
  public Color periwinkleColor;
  public Color purpleColor;

  /**
   * Non-null only while an about window is open: reset assigns it and AboutFrame.close clears it.
   */
  public static AboutFrame frame;

  public PointPool pointPool;
  public ObjectStore objects;

  public int clickMode;

  public int drawMode;
  public boolean ready;

  public NonEuclid() {
    orangeColor = new Color(230, 128, 0);
    greenColor = new Color(0, 200, 0);
    blueColor = new Color(0, 0, 255);
    cyanColor = new Color(0, 210, 210);
    periwinkleColor = new Color(128, 128, 255);
    purpleColor = new Color(128, 95, 184);
    drawMode = 2;
    ready = false;
  }

  public final void init() {
    String languageName;

    appletContext = this.getAppletContext();
    Button titleButton;
    Font titleFont = new Font("SansSerif", Font.BOLD, 24);
    (titleButton = new Button("NonEuclid 2005.12")).setFont(
      titleFont);
    add(titleButton);
    titleButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent evt) { reset(); }
    });
    // If the Language parameter is absent, language keeps its English default. Only an exact,
    // case-sensitive match of "Italian" selects Italian; any other value selects English.
    if ((languageName = this.getParameter("Language")) != null) {
      if (languageName.compareTo("Italian") == 0) language = ITALIAN_LANGUAGE;
      else language = ENGLISH_LANGUAGE;
    }
  }

  /**
   * The old windows are disposed first, and the new pool and store are in place before MainWindow
   * is built with this applet.
   */
  public final void reset() {
    if (NonEuclid.display != null) {
      NonEuclid.display.quit();
      NonEuclid.display.dispose();
    }
    if (NonEuclid.frame != null) NonEuclid.frame.dispose();
    this.pointPool = new PointPool();
    this.objects = new ObjectStore();

    NonEuclid.display = new MainWindow(this);
    NonEuclid.frame = new AboutFrame(this);
  }

  /**
   * Disposes the same windows as reset but creates nothing new.
   */
  public final void destroy() {
    if (NonEuclid.display != null) {
      NonEuclid.display.quit();
      NonEuclid.display.dispose();
    }
    if (NonEuclid.frame != null) NonEuclid.frame.dispose();
  }

  /**
   * Running as an application clears inBrowser. It then calls reset directly, because nothing
   * calls init outside a browser.
   */
  public static void main(String args[]) {
    NonEuclid.inBrowser = false;
    NonEuclid euclid = new NonEuclid();
    euclid.reset();
  }

  // Language definitions

  static final int ENGLISH_LANGUAGE = 0;
  static final int ITALIAN_LANGUAGE = 1;

  /**
   * Set from the applet parameter in init and read by AboutFrame to choose its header.
   */
  public int language = ENGLISH_LANGUAGE;
}
