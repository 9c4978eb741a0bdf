/*
 * Builds a fixed-size window with the program credits, its license terms and a header in the
 * chosen language, and centres it on the screen. The constructor derives three fonts from the
 * owner's fontSize. It measures line heights and two sample lines to size the window, then shows
 * it, reads the insets, and adds an AboutPanel that fills the inner area. AboutPanel places its
 * parts with absolute bounds taken from the outer frame's font fields, so those fields must be set
 * before the panel is built. Both ways of closing go through close, which clears the shared
 * NonEuclid.frame reference and then disposes the window.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

/**
 * About window sized from font metrics. It handles its own close event, so closing from the title
 * bar, like the Ok button, clears NonEuclid.frame.
 */
final class AboutFrame extends JFrame implements WindowListener {
  /**
   * The fonts and metrics below are filled in by the constructor before AboutPanel is created, and
   * AboutPanel reads them through its frame argument.
   */
  private Font titleFont;
  private Font boldFont;
  private Font textFont;
  /**
   * Pixel height of one line in titleFont; AboutPanel uses it to size the header.
   */
  private int titleLineHeight;
  private int bodyLineHeight;
  /**
   * Width of "X" in boldFont, used to size the Ok button as ten such characters.
   */
  private int charWidth;
  /**
   * Supplies fontSize for the fonts and language for the choice of header text.
   */
  private NonEuclid app;

  /**
   * Inner class, so it can read the outer frame's private fields and call its private close
   * method.
   */
  final class AboutPanel extends JPanel implements ActionListener {
    AboutFrame frame;

    /**
     * Every area made here is read-only, gray, and word-wrapping. The rows and columns only set a
     * preferred size; the header and info areas get their real size from setBounds under the null
     * layout.
     */
    private static JTextArea createTextArea(int rows, int columns) {
      JTextArea newTextArea = new JTextArea(rows, columns);
      newTextArea.setEditable(false);
      newTextArea.setBackground(Color.lightGray);
      newTextArea.setLineWrap(true);
      newTextArea.setWrapStyleWord(true);
      return newTextArea;
    }

    /**
     * Stacks the header, the info block and the scrolling license pane from the top, and centres
     * the Ok button at the bottom. The pane takes whatever height is left. For example, with
     * titleLineHeight 20, bodyLineHeight 16 and height 500: headerHeight 70, infoTop 85,
     * infoHeight 208, paneTop 298, buttonHeight 20, buttonTop 475, paneHeight 167.
     */
    public AboutPanel(AboutFrame frame, int width, int height) {
      int paneWidth, buttonWidth, buttonHeight;
      int buttonLeft, buttonTop;
      int infoHeight, infoTop;
      int paneHeight, paneTop;
      int headerTop, headerHeight, headerLeft;
      JButton okButton;
      JTextArea headerText;
      JTextArea infoText;
      JTextArea paneText;
      JScrollPane textPane;
      this.frame = frame;
      setBounds(0, 0, width, height);
      // With no layout manager, each child has zero size until the setBounds calls at the end of
      // this constructor.
      setLayout(null);
      this.setBackground(Color.lightGray);
      // paneWidth leaves 10 pixels on each side, because headerLeft becomes (width - paneWidth) /
      // 2 = 10.
      paneWidth = width - 20;
      headerText = createTextArea(3, 80);
      infoText = createTextArea(12, 80);
      paneText = createTextArea(25, 80);
      headerText.setForeground(new Color(0, 128, 0));
      infoText.setForeground(Color.black);
      paneText.setForeground(Color.black);
      headerText.setFont(frame.titleFont);
      infoText.setFont(frame.boldFont);
      paneText.setFont(frame.textFont);
      // The vertical bar is shown at all times and the horizontal bar never appears, so the
      // wrapped license text only scrolls vertically.
      textPane = new JScrollPane(paneText, ScrollPaneConstants.
                                 VERTICAL_SCROLLBAR_ALWAYS,
                                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      add(headerText);
      add(infoText);
      add(textPane);

      okButton = new JButton("Ok");
      okButton.setFont(frame.boldFont);
      add(okButton);
      okButton.addActionListener(this);
      headerTop = 10;
      headerHeight = frame.titleLineHeight * 3 + 10;
      infoTop = headerHeight + 15;
      infoHeight = frame.bodyLineHeight * 13;
      paneTop = infoTop + infoHeight + 5;
      buttonWidth = frame.charWidth * 10;
      // The cast truncates, so a body line height of 16 gives a button height of 20, not 20.8.
      buttonHeight = (int)(frame.bodyLineHeight * 1.3);
      buttonTop = height - buttonHeight - 5;
      buttonLeft = (width / 2) - (buttonWidth / 2);
      // The pane fills the gap between the bottom of the info block and the button, minus a
      // 10-pixel margin.
      paneHeight = buttonTop - paneTop - 10;
      headerLeft = (width - paneWidth) / 2;
      // Reads language through the outer instance rather than through the frame argument; the two
      // are the same object when the AboutFrame constructor builds the panel. Italian picks the
      // Italian header, and any other value picks the English one.
      if (AboutFrame.this.app.language == NonEuclid.ITALIAN_LANGUAGE) {
        headerText.setText(
          "Questa è la versione italiana di NonEuclid un software realizzatodi uso Didattico" +
          " per lo studio interattivo dei modelli di Poincaré del Disco e del Semipiano per" +
          " la Geometria Iperbolica."
        );
      } else {
        headerText.setText(
          "NonEuclid is Educational Software for Interactively Creating Ruler and Compass"
        + " Constructions in both the Poincaré Disk and the Upper Half-Plane Models of"
        + " Hyperbolic Geometry."
      );
      }
      // The info block is the same whichever language is set.
      infoText.setText(
        "NonEuclid 2005.12\n"
      + "Copyright 1994 - 2005 by Pat Lindqvist, Northfield University\n\n"
      + "Authors:\n"
      + "     Pat Lindqvist - Computer Science, Northfield University\n"
      + "     Robin Hale - Education, Westbrook University\n"
      + "     Chris Ostrander - Computer Science, Westbrook University\n\n"
      + "Italian Translation by  Lucia Ferrante, Scuola Media Esempio, Lago\n\n"
      + "Funding for NonEuclid has been provided by:\n"
      + "     Center for Research for Parallel Computation, Westbrook University.\n"
      + "     Institute for Advanced Study / Park City Mathematics Institute.\n"
      );

      paneText.setText(
        "USAGE:\n"
      + "NonEuclid may be installed and used without charge, and without registration for"
      + " Educational (non-commercial) purposes.   Educational Purposes includes both"
      + " personal and institutional education.\n\n"
      + "DISTRIBUTION:\n"
      + "You are hereby licensed to make as many copies of NonEuclid (software, and"
      + " documentation) as you wish; give exact copies of the original software to anyone;"
      + " and distribute NonEuclid in its unmodified form via electronic means.  You are"
      + " specifically prohibited from charging, or requesting donations, for any such"
      + " copies, however made.\n\n"
      + "DISCLAIMER OF WARRANTY:\n"
      + "THIS SOFTWARE AND THE ACCOMPANYING FILES ARE SOLD 'AS IS' AND WITHOUT WARRANTIES AS"
      + " TO PERFORMANCE OF MERCHANTABILITY OR ANY OTHER WARRANTIES WHETHER EXPRESSED OR"
      + " IMPLIED.\n\n"
      + "MORE INFORMATION:\n"
      + "More information about NonEuclid, NonEuclid help files, and the latest version of"
      + " NonEuclid can be found on World-Wide-Web at:\n"
      + "     http://sites.example/~author/NonEuclid/\n"
      + "Please send questions, comments, and/or bug reports to:\n"
      + "     Pat Lindqvist, author@sites.example\n\n"
      );
      // The bounds are applied only after all texts are set, and every part shares the left edge
      // headerLeft and the width paneWidth.
      headerText.setBounds(headerLeft, headerTop, paneWidth, headerHeight);
      infoText.setBounds(headerLeft, infoTop, paneWidth, infoHeight);

      textPane.setBounds(headerLeft, paneTop, paneWidth, paneHeight);

      okButton.setBounds(buttonLeft, buttonTop, buttonWidth, buttonHeight);
    }

    /**
     * Ok closes the window as the title bar does, clearing NonEuclid.frame.
     */
    public final void actionPerformed(ActionEvent ev) {
      // Calls the outer class's private close, which is reachable from this inner class.
      this.frame.close();
    }
  }

  /**
   * app must be assigned first, because the fonts below read its fontSize.
   */
  public AboutFrame(NonEuclid app) {
    this.app = app;
    int screenWidth, screenHeight;
    int frameLeft, frameTop;
    int maxWidth;
    int frameWidth;
    int frameHeight;

    Dimension screenSize;
    this.setTitle(
      "NonEuclid, Copyright 1994 - 2005" +
      " by Pat Lindqvist, Northfield University");

    this.setBackground(Color.lightGray);

    this.setResizable(false);
    // The default close action is turned off, so closing from the title bar reaches windowClosing,
    // which runs close and clears the static reference before disposing.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(this);
    screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    screenWidth = screenSize.width;
    screenHeight = screenSize.height;
    // The title font is 4 points larger than the body fonts; the bold and plain body fonts share
    // fontSize.
    titleFont = new Font("SansSerif", Font.BOLD, this.app.fontSize + 4);
    boldFont = new Font("SansSerif", Font.BOLD, this.app.fontSize);
    textFont = new Font("SansSerif", Font.PLAIN, this.app.fontSize);
    FontMetrics fontMetrics = this.getFontMetrics(titleFont);
    titleLineHeight = fontMetrics.getHeight();
    // The window width is the wider of two samples: the Italian header line in the title font and
    // the longest info line in the bold font, each padded with spaces. A further 30 pixels is
    // added for margins.
    maxWidth = fontMetrics.stringWidth(
        " Questa è la versione italiana di NonEuclid un software realizzato ");
    fontMetrics = this.getFontMetrics(boldFont);
    bodyLineHeight = fontMetrics.getHeight();
    charWidth = fontMetrics.stringWidth("X");
    maxWidth = Math.max(maxWidth, fontMetrics.stringWidth(
        " Italian Translation by  Lucia Ferrante, Scuola Media Esempio, Lago "));
    frameWidth = maxWidth + 30;
    // Reserves room for three title lines and 26 body lines plus 40 pixels. For example, title 20
    // and body 16 give 60 + 416 + 40 = 516.
    frameHeight = 3 * titleLineHeight + 26 * bodyLineHeight + 40;
    // Centres the window on the screen by splitting the leftover space evenly on each side.
    frameLeft = (screenWidth - frameWidth) / 2;
    frameTop = (screenHeight - frameHeight) / 2;
    this.setBounds(frameLeft, frameTop, frameWidth, frameHeight);
    Container contentPane = this.getContentPane();
    contentPane.setLayout(null);
    // The window is shown before the panel is added because the decoration insets are reported
    // only once the window is displayable. The panel then gets the true inner size.
    this.show();
    Insets insets = this.getInsets();
    // Subtracts the borders and the title bar so that the panel's bounds fit inside the visible
    // area.
    int realWidth = frameWidth - insets.left - insets.right;
    int realHeight = frameHeight - insets.top - insets.bottom;
    contentPane.add(new AboutPanel(this, realWidth, realHeight));
    // The panel is added after the window is already visible, so a repaint is requested to draw
    // it.
    this.repaint();
  }

  /**
   * Clearing NonEuclid.frame first means a later NonEuclid.reset or destroy will not try to
   * dispose this window a second time.
   */
  private void close() {
    NonEuclid.frame = null;
    this.dispose();
  }

  /**
   * windowClosing is the only WindowListener method here that does anything; the others are empty
   * to satisfy the interface.
   */
  public final void windowClosing(WindowEvent ev) {
    this.close();
  }

  public final void windowClosed(WindowEvent ev) {}

  public final void windowOpened(WindowEvent ev) {}

  public final void windowIconified(WindowEvent ev) {}

  public final void windowDeiconified(WindowEvent ev) {}

  public final void windowActivated(WindowEvent ev) {}

  public final void windowDeactivated(WindowEvent ev) {}
}
