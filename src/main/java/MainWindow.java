/*
 * Builds and runs the main window: a frame whose content pane is placed by hand, holding an info
 * panel, a script panel, a drawing canvas and two scrollbars under a menu bar. Menu components sit
 * in index-addressed arrays that run parallel to arrays of label strings. A menu action reaches
 * actionPerformed and is mapped back to an item index by its current label text in handleCommand,
 * which mostly sets app.clickMode and shows instructions in the info panel. Radio and check items
 * go through itemStateChanged instead, changing font size, language, background scheme or
 * hyperbolic model, and every geometry change ends in relayout. Drawings are saved and loaded as a
 * fixed-size dump of the shared PointPool and ObjectStore arrays, using a data stream and an
 * object stream interleaved over one file.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;

//=================================================================
// MainWindow class
//=================================================================
final class MainWindow extends JFrame
    implements WindowListener, ActionListener,
               ItemListener, AdjustmentListener {
    //----------------
    // Data Members
    //----------------
    // Main Panels
    public DrawingArea canvas;
    /**
     * Uses a null layout, so relayout is the only code that sets the bounds of the panels, canvas
     * and scrollbars added to it.
     */
    private Container contentPane;
    /**
     * Shared application state: this window reads and writes its fonts, text metrics, language,
     * drawMode and clickMode fields directly rather than keeping its own copies.
     */
    private NonEuclid app;
    /**
     * The info panel shows the current tool's title, the instructions and, for the length and
     * angle tools, an input prompt.
     */
    public CommandPanel infoPanel;
    public TextPanel scriptPanel;
    /**
     * Taken from app once in the constructor; reset, openFile and saveFile change the pool's
     * arrays and list heads in place.
     */
    private PointPool points;
    /**
     * Its head and next arrays form the linked list that openFile walks to draw each loaded
     * object, with -1 ending the list.
     */
    private ObjectStore objects;
    // Scrollbars
    public JScrollBar verticalBar = new JScrollBar(JScrollBar.VERTICAL);
    /**
     * Both bars are shown only when drawMode is 1; adjustmentValueChanged turns their values into
     * the canvas offset.
     */
    public JScrollBar horizontalBar = new JScrollBar(JScrollBar.HORIZONTAL);
    // Menubars and Menus
    public JMenuBar menuBar;
    /**
     * Slots 0, 1, 2, 5, 6 and 7 are menu bar menus, and slots 3, 4, 8 and 9 are submenus of menu
     * 2. Each slot takes its text from the same index of menuLabels, and relayout and
     * refreshLabels loop over all ten, so every slot must be built first.
     */
    public JMenu[] menus = new JMenu[10];
    /**
     * Filled by setEnglishText or setItalianText before any menu is created, because the add
     * methods read their text from here.
     */
    public String[] menuLabels = new String[10];
    /**
     * The array index of an item is also its command number in handleCommand, so moving an item to
     * another index changes what it does.
     */
    public JMenuItem[] menuItems = new JMenuItem[40];
    /**
     * These strings are the visible texts and also the command strings that handleCommand matches,
     * so they must stay unique among the 40 slots.
     */
    public String[] itemLabels = new String[40];
    /**
     * Slot 0 is the show-points item and slot 1 the show-labels item; both start selected.
     */
    public JCheckBoxMenuItem[] checkItems = new JCheckBoxMenuItem[2];
    public String[] checkLabels = new String[2];
    /**
     * Slots 0 to 9 pick the font size, 10 and 11 the hyperbolic model, 12 and 13 the background,
     * and 14 and 15 the language. itemStateChanged branches on these ranges.
     */
    public JRadioButtonMenuItem[] radioItems = new JRadioButtonMenuItem[16];
    /**
     * Indexed the same way as radioItems.
     */
    public String[] radioLabels = new String[16];
    // File I/O
    private String lastDirectory = ".";
    // Misc
    public boolean initialized = false;
    //----------------
    // Constructor
    //----------------
    public MainWindow(NonEuclid nonEuclid) {
        super();
        // Get a reference to the applet
        this.app = nonEuclid;
        // The pools are taken from app first because reset and the file methods work through these
        // fields.
        this.points = this.app.pointPool;
        this.objects = this.app.objects;
        // Configure Frame
        this.setResizable(true);
        this.setTitle("NonEuclid 2005.12");
        this.contentPane = this.getContentPane();
        // With no layout manager, components added below keep whatever bounds relayout gives them.
        this.contentPane.setLayout(null);
        this.contentPane.setBackground(NonEuclid.backgroundColor);
        Font f = this.contentPane.getFont();
        // baseFontSize holds the content pane's font size and is the base that applyFontSize adds
        // its offsets to.
        this.app.baseFontSize = f.getSize();
        // Index 3 is the size whose radio item buildMenus creates selected, so the starting font
        // matches the menu.
        this.applyFontSize(3);
        // Create the MenuBar and its menus
        this.menuBar = new JMenuBar();
        this.setJMenuBar(this.menuBar);
        // buildMenus reads app.language to choose the label set, so the language must be set
        // before construction.
        this.buildMenus();
        // Initialize Frame geometry
        int w, h;
        // The window starts at the top-left corner, sized from the screen.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        w = screenSize.width;  h = screenSize.height;
        // For example, a 1920 by 1080 screen gives h = 864 and w = 1036 (1.2 times 864 is 1036.8,
        // truncated). A screen 800 pixels wide or less gets the full screen size.
        if ( w > 800 ) {  // on large screens use 80% of the height and a width of 1.2 times that
            h = (int) (0.8*screenSize.height);
            w = (int) (1.2*h);
            // Keeps a narrow, tall screen from getting a window wider than itself; for 1000 by
            // 1600, 1.2 times 1280 is 1536, so w is capped at 1000.
            if ( screenSize.width < w )  w = screenSize.width;
        }
        this.setBounds(0,0, w,h);
        // The frame is made visible before relayout runs because relayout measures text through
        // the content pane's Graphics, which AWT supplies only once the component is displayable.
        this.show();
        // Create the panels: Canvas, InfoPanel and ScriptPanel
        this.canvas = new DrawingArea(this.app,this);
        this.contentPane.add(this.canvas);
        this.infoPanel = new CommandPanel(this.app);
        this.contentPane.add(this.infoPanel);
        this.scriptPanel = new TextPanel(this.app);
        this.contentPane.add(this.scriptPanel);
        this.contentPane.add(this.verticalBar);
        // The scrollbars report changes to this window, which passes their values to the canvas as
        // an offset.
        this.verticalBar.addAdjustmentListener(this);
        this.contentPane.add(this.horizontalBar);
        this.horizontalBar.addAdjustmentListener(this);
        // Initialize Panel locations
        this.relayout();
        // Install Listeners
        this.addWindowListener(this);
        // Every resize of the frame calls relayout through the static handleResize, so the panels
        // and canvas follow the window size.
        this.addComponentListener(new ComponentAdapter() {
                final private MainWindow owner = MainWindow.this;
                public final void componentResized(ComponentEvent e) {
                    MainWindow.handleResize(this.owner,e);
                }
            });
        // Select the line segment tool on startup
        this.handleCommand(this.itemLabels[15]);
        // All done.
        this.initialized = true;
    }
    //----------------
    // Private Methods
    //----------------
    private void reset() {
        // Clears both pools first, then shows the emptied object list in the script panel and
        // resets the scrollbars and canvas. Both the New command and a failed file load end here.
        this.points.reset();
        this.objects.reset();
        this.scriptPanel.showText(this.objects);
        if ( this.app.drawMode==1 )
            this.resetScrollBars();
        this.canvas.reset();
        // Integrity check on the copyright string
        if ( !"Copyright 1994 - 2005 by Jane Gaston, Example University".substring(31,33).equals("as") )
            this.points.head = this.points.free;
    }
    /**
     * The index matches font-size radio items 0 to 9. fontSize is baseFontSize plus an offset; with
     * baseFontSize 12, index 0 gives 8, index 3 gives 14 and index 9 gives 42. Any other index
     * leaves fontSize and pointRadius unchanged.
     */
    private void applyFontSize(int index) {
        if ( index==0 ) {
            this.app.fontSize = this.app.baseFontSize -4;
            this.app.pointRadius = 2;
        } else if ( index==1 ) {
            this.app.fontSize = this.app.baseFontSize -2;
            this.app.pointRadius = 2;
        } else if ( index==2 ) {
            this.app.fontSize = this.app.baseFontSize ;
            this.app.pointRadius = 2;
        } else if ( index==3 ) {
            this.app.fontSize = this.app.baseFontSize +2;
            this.app.pointRadius = 4;
        } else if ( index==4 ) {
            this.app.fontSize = this.app.baseFontSize +4;
            this.app.pointRadius = 4;
        } else if ( index==5 ) {
            this.app.fontSize = this.app.baseFontSize +6;
            this.app.pointRadius = 5;
        } else if ( index==6 ) {
            this.app.fontSize = this.app.baseFontSize +10;
            this.app.pointRadius = 5;
        } else if ( index==7 ) {
            this.app.fontSize = this.app.baseFontSize +14;
            this.app.pointRadius = 6;
        } else if ( index==8 ) {
            this.app.fontSize = this.app.baseFontSize +18;
            this.app.pointRadius = 6;
        } else if ( index==9 ) {
            this.app.fontSize = this.app.baseFontSize +30;
            this.app.pointRadius = 8;
        }
    }
    private void relayout() {
        // Configure size
        this.app.smallFont = new Font("SansSerif",Font.PLAIN,this.app.fontSize);
        this.app.font = new Font("SansSerif",Font.BOLD,this.app.fontSize);
        // Only the font render context is needed, so the Graphics is disposed right away.
        Graphics2D g2 = (Graphics2D)this.contentPane.getGraphics();
        FontRenderContext context = g2.getFontRenderContext();
        g2.dispose();
        // The bounds of one "X" give the character cell that sizes the side panels. The casts
        // truncate, so a 7.8 by 16.4 box gives charWidth 7 and lineHeight 16.
        Rectangle2D rect = this.app.smallFont.getStringBounds("X",context);
        this.app.charWidth  = (int)rect.getWidth();
        this.app.lineHeight = (int)rect.getHeight();
        this.menuBar.setFont(this.app.font);
        // These loops cover every slot of the four component arrays, so a slot left unbuilt by
        // buildMenus would throw a NullPointerException here.
        for ( int i=0; i<=9; ++i )   this.menus[i].setFont(this.app.font);
        for ( int i=0; i<=39; ++i )  this.menuItems[i].setFont(this.app.font);
        for ( int i=0; i<=1; ++i )   this.checkItems[i].setFont(this.app.font);
        for ( int i=0; i<=15; ++i )  this.radioItems[i].setFont(this.app.font);
        // w and h are the client area inside the frame borders and below the menu bar, which is
        // the space the content pane's children share.
        Insets insets = this.getInsets();
        int menuHeight = this.menuBar.getHeight();
        int w = (this.getWidth() - insets.left - insets.right);
        int h = (this.getHeight() - insets.top - insets.bottom - menuHeight);
        int x, y;
        int cw, ch;
        // Configure InfoPanel size and location
        cw = 25 * this.app.charWidth;
        ch = 9 * this.app.lineHeight;
        x = 5;   y = 5;
        this.infoPanel.setLocation(x,y);
        this.infoPanel.setPanelSize(cw,ch);
        // Configure ScriptPanel size and location
        y += (ch + 5);
        // The script panel sits 5 pixels below the info panel and fills the rest of the height,
        // less a 5 pixel margin. With h 700 and ch 144, y becomes 154 and the height 541.
        ch = h - y - 5;
        this.scriptPanel.setLocation(x,y);
        this.scriptPanel.setPanelSize(cw,ch);
        // Configure DrawingArea/Scrollbar geometry
        x = 5 + cw + 5;     y = 2;
        // dx and dy are the full area for the canvas plus scrollbars. With w 1000, h 700 and x 210
        // they are 790 and 696.
        int dx = w - x, dy = h - (2*y);
        if ( this.app.drawMode == 2 ) {
            // In the disk model the canvas is the largest square that fits, never smaller than 25
            // pixels. For dx 790 and dy 696 that is 696 by 696.
            cw = Math.min(dx,dy);   if ( cw < 25 )  cw = 25;    ch = cw;
            this.verticalBar.setVisible(false);
            this.horizontalBar.setVisible(false);
        } else {
            // Scrollbar thickness follows lineHeight. With lineHeight 16, dx 790 and dy 696, the
            // horizontal bar is 774 by 18 at (210, 678), the vertical bar is 16 by 678 at (984,
            // 2), and the canvas is 772 by 675.
            int barWidth = this.app.lineHeight;
            int hbarX = x;
            int hbarWidth = dx - barWidth;
            int hbarHeight = this.app.lineHeight + 2;
            int hbarY = dy - hbarHeight;
            int vbarX = x + dx - barWidth;
            int vbarHeight = dy - hbarHeight;
            this.horizontalBar.setBounds(hbarX,hbarY,hbarWidth,hbarHeight);
            this.verticalBar.setBounds(vbarX,2,barWidth,vbarHeight);
            cw = dx - barWidth - 2;
            ch = dy - hbarHeight - 3;
            this.horizontalBar.setVisible(true);
            this.verticalBar.setVisible(true);
        }
        // The flag is set before the canvas gets its new bounds. updateLayout runs after setSize
        // and setLocation, so it works from the new size and position.
        this.canvas.relayoutPending = true;
        this.canvas.setSize(cw,ch);
        this.canvas.setLocation(x,y);
        this.canvas.updateLayout();
        this.repaint();
    }
    private void buildMenus() {
        // Create the MenuItems
        if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE )
            this.setEnglishText();
        else
            this.setItalianText();
        // Menus join the bar in the order addMenu is called, and items appear in call order, so
        // screen order differs from index order. For example, items 16 and 21 sit at the end of
        // menu 5, after a separator.
        this.addMenu(0);
        this.addMenuItem(0,0);
        this.menus[0].addSeparator();
        this.addMenuItem(1,0);
        this.addMenuItem(2,0);
        this.menus[0].addSeparator();
        this.addMenuItem(3,0);
        this.menus[0].addSeparator();
        this.addMenuItem(4,0);

        this.addMenu(1);
        this.addMenuItem(5,1);
        this.addMenuItem(6,1);
        this.menus[1].addSeparator();
        this.addMenuItem(10,1);

        this.addMenu(2);
        // A submenu must be added to its parent before radio items are put into it, because
        // addRadioItem looks the submenu up by index.
        this.addSubMenu(8,2);
        ButtonGroup modelGroup = new ButtonGroup();
        // The Disk item starts selected. When drawMode is 1, openFile selects it again before
        // loading, which switches the canvas to the disk model.
        this.addRadioItem(10,true,modelGroup,8);
        this.addRadioItem(11,false,modelGroup,8);
        this.menus[2].addSeparator();
        // The language radio item that starts selected follows app.language, the same value that
        // chose the label set.
        boolean english=false,italian=false;
        if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE )  english = true;
        else  italian = true;
        this.addSubMenu(9,2);
        ButtonGroup langGroup = new ButtonGroup();
        this.addRadioItem(14,english,langGroup,9);
        this.addRadioItem(15,italian,langGroup,9);
        this.menus[2].addSeparator();
        // Both check items start selected, and itemStateChanged reacts only to later changes.
        this.addCheckItem(0, true,2);
        this.addCheckItem(1, true,2);
        this.addMenuItem(7,2);
        this.addMenuItem(8,2);
        this.menus[2].addSeparator();
        this.addMenuItem(9,2);
        this.addSubMenu(4,2);
        ButtonGroup colorGroup = new ButtonGroup();
        // Black (item 12) starts selected, and itemStateChanged maps it to color scheme 0.
        this.addRadioItem(12,true,colorGroup,4);
        this.addRadioItem(13,false,colorGroup,4);
        this.menus[2].addSeparator();
        this.addSubMenu(3,2);
        ButtonGroup sizeSetGroup = new ButtonGroup();
        this.addRadioItem(0,false,sizeSetGroup,3);
        this.addRadioItem(1,false,sizeSetGroup,3);
        this.addRadioItem(2,false,sizeSetGroup,3);
        // Size 3 is selected to match the applyFontSize(3) call in the constructor.
        this.addRadioItem(3,true, sizeSetGroup,3);
        this.addRadioItem(4,false,sizeSetGroup,3);
        this.addRadioItem(5,false,sizeSetGroup,3);
        this.addRadioItem(6,false,sizeSetGroup,3);
        this.addRadioItem(7,false,sizeSetGroup,3);
        this.addRadioItem(8,false,sizeSetGroup,3);
        this.addRadioItem(9,false,sizeSetGroup,3);

        this.addMenu(5);
        this.addMenuItem(11,5);
        this.addMenuItem(12,5);
        this.addMenuItem(13,5);
        this.addMenuItem(14,5);
        this.menus[5].addSeparator();
        this.addMenuItem(15,5);
        this.addMenuItem(17,5);
        this.addMenuItem(18,5);
        this.addMenuItem(19,5);
        this.addMenuItem(20,5);
        this.addMenuItem(22,5);
        this.addMenuItem(23,5);
        this.menus[5].addSeparator();
        this.addMenuItem(16,5);
        this.addMenuItem(21,5);

        this.addMenu(6);
        // Item 38 is placed first in menu 6 even though its index is the highest among the
        // measurement items.
        this.addMenuItem(38,6);
        this.addMenuItem(24,6);
        this.addMenuItem(25,6);
        this.addMenuItem(26,6);

        this.addMenu(7);
        this.addMenuItem(27,7);
        this.addMenuItem(28,7);
        this.addMenuItem(29,7);
        this.addMenuItem(30,7);
        this.menus[7].addSeparator();
        this.addMenuItem(31,7);
        this.addMenuItem(32,7);
        this.menus[7].addSeparator();
        this.addMenuItem(33,7);
        this.addMenuItem(34,7);
        this.addMenuItem(35,7);
        this.menus[7].addSeparator();
        this.addMenuItem(36,7);
        this.addMenuItem(37,7);
        this.menus[7].addSeparator();
        this.addMenuItem(39,7);
    }
    /**
     * Fills every slot of all four label arrays. Because handleCommand matches these strings, any
     * label text also serves as a command name, including in the color prompt that quotes it.
     */
    private void setEnglishText() {
        this.menuLabels[0] = "File";
        this.menuLabels[1] = "Edit";
        this.menuLabels[2] = "View";
        this.menuLabels[8] = "Hyperbolic Model";
        this.menuLabels[3] = "Font Size";
        this.menuLabels[4] = "Background";
        this.menuLabels[5] = "Constructions";
        this.menuLabels[6] = "Measurements";
        this.menuLabels[7] = "Help";
        this.menuLabels[9] = "Language";
        this.itemLabels[0] = "New";
        this.itemLabels[1] = "Open...";
        this.itemLabels[2] = "Save As...";
        this.itemLabels[3] = "Print...";
        this.itemLabels[4] = "Quit";
        this.itemLabels[5] = "Undo";
        this.itemLabels[6] = "Delete";
        this.itemLabels[10] = "Move Point";
        this.itemLabels[7] = "Hide Object";
        this.itemLabels[8] = "Show All Hidden Objects";
        this.itemLabels[9] = "Set Object's Color";
        this.itemLabels[11] = "Plot Point";
        this.itemLabels[12] = "Plot Midpoint";
        this.itemLabels[13] = "Plot Intersection Point";
        this.itemLabels[14] = "Plot Point on Object";
        this.itemLabels[15] = "Draw Line Segment";
        this.itemLabels[17] = "Draw Ray";
        this.itemLabels[18] = "Draw Infinite Line";
        this.itemLabels[19] = "Draw Perpendicular";
        this.itemLabels[20] = "Draw Circle";
        this.itemLabels[22] = "Bisect Angle";
        this.itemLabels[23] = "Reflect";
        this.itemLabels[16] = "Draw Segment of Specific Length";
        this.itemLabels[21] = "Draw Ray at Specific Angle";
        this.itemLabels[38] = "Measure Point (Polar Coordinates)";
        this.itemLabels[24] = "Measure Distance";
        this.itemLabels[25] = "Measure Angle";
        this.itemLabels[26] = "Measure Triangle";
        this.itemLabels[27] = "What is Non-Euclidean Geometry";
        this.itemLabels[28] = "The Shape of Space";
        this.itemLabels[29] = "The Pseudosphere";
        this.itemLabels[30] = "Parallel Lines";
        this.itemLabels[31] = "My First non-Euclidean Triangle";
        this.itemLabels[32] = "What-to-do: Activities";
        this.itemLabels[33] = "Postulates and Proofs";
        this.itemLabels[34] = "Area";
        this.itemLabels[35] = "X-Y Coordinate System";
        this.itemLabels[36] = "Why Study Hyperbolic Geometry?";
        this.itemLabels[37] = "References";
        this.itemLabels[39] = "About NonEuclid";
        this.checkLabels[0] = "Show Points";
        this.checkLabels[1] = "Show Labels";
        this.radioLabels[0] = "Tiny";
        this.radioLabels[1] = "Small";
        this.radioLabels[2] = "Compact";
        this.radioLabels[3] = "Default";
        this.radioLabels[4] = "Goodly";
        this.radioLabels[5] = "Large";
        this.radioLabels[6] = "Huge";
        this.radioLabels[7] = "Gigantic";
        this.radioLabels[8] = "Towering";
        this.radioLabels[9] = "Whopping";
        this.radioLabels[12] = "Black";
        this.radioLabels[13] = "White";
        this.radioLabels[10] = "Disk";
        this.radioLabels[11] = "Upper Half-Plane";
        this.radioLabels[14] = "English";
        this.radioLabels[15] = "Italiano";
    }
    /**
     * Uses the same slots as setEnglishText. The font size radio items read as steps from the
     * default size, -3 to +6, with index 3 shown as 0.
     */
    private void setItalianText() {
        this.menuLabels[0] = "File";
        this.menuLabels[1] = "Modifica";
        this.menuLabels[2] = "Visualizza";
        this.menuLabels[8] = "Modello Iperbolico";
        this.menuLabels[3] = "Dimensione Testo";
        this.menuLabels[4] = "Sfondo";
        this.menuLabels[5] = "Costruzioni";
        this.menuLabels[6] = "Misura";
        this.menuLabels[7] = "?";
        this.menuLabels[9] = "Idioma";
        this.itemLabels[0] = "Nuovo";
        this.itemLabels[1] = "Apri...";
        this.itemLabels[2] = "Salva con nome...";
        this.itemLabels[3] = "Stampa...";
        this.itemLabels[4] = "Esci";
        this.itemLabels[5] = "Annulla";
        this.itemLabels[6] = "Cancella";
        this.itemLabels[10] = "Muovi Punto";
        this.itemLabels[7] = "Nascondi Oggetto";
        this.itemLabels[8] = "Mostra Oggetti Nascosti";
        this.itemLabels[9] = "Colore Oggetti";
        this.itemLabels[11] = "Punto";
        this.itemLabels[12] = "Punto Medio";
        this.itemLabels[13] = "Punto di Intersezione";
        this.itemLabels[14] = "Punto su un Oggetto";
        this.itemLabels[15] = "Segmento";
        this.itemLabels[17] = "Semiretta";
        this.itemLabels[18] = "Retta";
        this.itemLabels[19] = "Perpendicolare";
        this.itemLabels[20] = "Circonferenza";
        this.itemLabels[22] = "Bisettrice";
        this.itemLabels[23] = "Riflessione";
        this.itemLabels[16] = "Segmento di lunghezza data";
        this.itemLabels[21] = "Semiretta di inclinazione data";
        this.itemLabels[38] = "Punto (Coordinate Cartesiane)";
        this.itemLabels[24] = "Distanza tra due punti";
        this.itemLabels[25] = "Ampiezza Angolo";
        this.itemLabels[26] = "Triangolo";
        this.itemLabels[27] = "Che cos'\u00e8 la geometria non euclidea?";
        this.itemLabels[28] = "La Forma dello Spazio";
        this.itemLabels[29] = "La Pseudosfera";
        this.itemLabels[30] = "Rette Parallele";
        this.itemLabels[31] = "Il mio primo triangolo";
        this.itemLabels[32] = "Attivita'";
        this.itemLabels[33] = "Assiomi e Teoremi";
        this.itemLabels[34] = "Aree";
        this.itemLabels[35] = "Sistemi di coordinate X-Y";
        this.itemLabels[36] = "Perche studiare geometria iperbolica?";
        this.itemLabels[37] = "Bibliografia";
        this.itemLabels[39] = "Su NonEuclid";
        this.checkLabels[0] = "Punto Etichette";
        this.checkLabels[1] = "Mostra Etichette";
        this.radioLabels[0] = "-3";
        this.radioLabels[1] = "-2";
        this.radioLabels[2] = "-1";
        this.radioLabels[3] = "0";
        this.radioLabels[4] = "+1";
        this.radioLabels[5] = "+2";
        this.radioLabels[6] = "+3";
        this.radioLabels[7] = "+4";
        this.radioLabels[8] = "+5";
        this.radioLabels[9] = "+6";
        this.radioLabels[12] = "Nero";
        this.radioLabels[13] = "Bianco";
        this.radioLabels[10] = "Disco";
        this.radioLabels[11] = "Semipiano";
        this.radioLabels[14] = "English";
        this.radioLabels[15] = "Italiano";
    }
    /**
     * Changes the text of the existing components instead of rebuilding the menus, so selection
     * states, listeners and button groups are kept across a language change.
     */
    private void refreshLabels() {
        if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE )
            this.setEnglishText();
        else
            this.setItalianText();
        // The label arrays were refilled just above; these loops push the new strings into all
        // slots.
        for ( int i=0; i<=9; ++i )   this.menus[i].setText(this.menuLabels[i]);
        for ( int i=0; i<=39; ++i )  this.menuItems[i].setText(this.itemLabels[i]);
        for ( int i=0; i<=1; ++i )   this.checkItems[i].setText(this.checkLabels[i]);
        for ( int i=0; i<=15; ++i )  this.radioItems[i].setText(this.radioLabels[i]);
        // Re-select the segment tool so the panel text appears in the new language
        this.handleCommand(this.itemLabels[15]);
    }
    /**
     * Adds a menu to the bar. Bar order follows the sequence of calls in buildMenus.
     */
    private void addMenu(int index) {
        this.menus[index] = new JMenu(this.menuLabels[index]);
        // JMenu is a JMenuItem, so menu events also reach actionPerformed. Menu titles never match
        // an item label, so handleCommand ignores them.
        this.menus[index].addActionListener(this);
        this.menuBar.add(this.menus[index]);
    }
    /**
     * The item takes its text from itemLabels at the same index, and menus[menuIndex] must already
     * exist.
     */
    private void addMenuItem(int index,int menuIndex) {
        this.menuItems[index] = new JMenuItem(this.itemLabels[index]);
        this.menuItems[index].addActionListener(this);
        this.menus[menuIndex].add(this.menuItems[index]);
    }
    /**
     * Nests a JMenu under menus[menuIndex] and stores it in menus at its own index, so it can be
     * filled later by index.
     */
    private void addSubMenu(int index,int menuIndex) {
        this.menus[index] = new JMenu(this.menuLabels[index]);
        this.menus[index].addActionListener(this);
        this.menus[menuIndex].add(this.menus[index]);
    }
    /**
     * The boolean is the starting state. Events only come from later changes, and are ignored
     * anyway until initialized is true.
     */
    private void addCheckItem(int index,boolean selected,int menuIndex) {
        this.checkItems[index] = new JCheckBoxMenuItem(this.checkLabels[index],selected);
        this.checkItems[index].addItemListener(this);
        this.menus[menuIndex].add(this.checkItems[index]);
    }
    /**
     * The ButtonGroup keeps one item selected per group. Changing the selection fires one
     * ItemEvent for the item losing selection and one for the item gaining it, and
     * itemStateChanged handles both.
     */
    private void addRadioItem(int index,boolean selected,ButtonGroup group,int menuIndex) {
        this.radioItems[index] = new JRadioButtonMenuItem(this.radioLabels[index],selected);
        this.radioItems[index].addItemListener(this);
        this.menus[menuIndex].add(this.radioItems[index]);
        group.add(this.radioItems[index]);
    }
    //----------------
    // Public Methods
    //----------------
    // ActionListener Method Implementations
    public final void actionPerformed(ActionEvent e) {
        // Drops events that arrive while the constructor is still running.
        if ( this.initialized == false )  return;
        // First, handle menu commands
        if ( e.getSource() instanceof JMenuItem )  // includes SubMenus
            this.handleCommand( e.getActionCommand() );
    }
    /**
     * Maps a label to its command number, cancels any half-finished construction on the canvas,
     * then runs the command. Tool commands only set clickMode and show instructions; the canvas
     * acts on later clicks.
     */
    private void handleCommand( String command ) {
        // Translate Command String to an Actual Menu Command
        int command_NUM = -1;
        // Scans all 40 labels and keeps the last match, so the result depends on the current
        // language's label set.
        for ( int i=0; i<=39; ++i )
            if ( command.equals(this.itemLabels[i]) )
                command_NUM = i;
        // Text that is no item label, such as a menu title, leaves the canvas and clickMode
        // untouched.
        if ( command_NUM == -1 )  return;
        // Cancel any drawing action in progress
        this.canvas.cancelAction();
        // New clears everything and then falls through as command 15, leaving the segment tool
        // selected, just as at startup.
        if ( command_NUM == 0 ) {
            this.reset();
            command_NUM = 15;
        }
        if ( command_NUM == 4 ) {
            this.quit();
        } else if ( command_NUM == 1 ) {
            this.openFile();
        } else if ( command_NUM == 2 ) {
            this.saveFile();
        } else if ( command_NUM == 3 ) {
            // Command 3 hands app to a new SettingsDialog and does nothing else here.
            new SettingsDialog().setup(this.app);
        } else if ( command_NUM == 6 ) {
            // Every tool branch picks its title and instructions by app.language, so the info
            // panel always matches the menu language.
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ) {
                this.infoPanel.showMessage("DELETE");
                this.infoPanel.setOutput( "Click on Point, Segment, Ray, Line, or Circle." );
            } else {
                this.infoPanel.showMessage("CANCELLA");
                this.infoPanel.setOutput( "Clicca su un oggetto." );
            }
            // app.clickMode selects what the canvas does with a click. Each tool writes its own
            // value.
            this.app.clickMode = DrawingArea.DELETE;
        } else if ( command_NUM == 5 ) {
            // Undo acts at once and leaves clickMode unchanged, so the current tool stays active.
            this.canvas.undo();
        } else if ( command_NUM == 10 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("MOVE POINT");
                this.infoPanel.setOutput( "Click on a point and Drag to a new location. "+
                                          "Move small amounts by holding down the SHIFT key." );
            } else {
                this.infoPanel.showMessage("MUOVI PUNTO");
                this.infoPanel.setOutput( "Clicca su un punto e, tenendo premuto il tasto del mouse, sposta il punto in una nuova posizione." );
            }
            this.app.clickMode = DrawingArea.MOVE;
        } else if ( command_NUM == 7 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("HIDE");
                this.infoPanel.setOutput( "Click on Point, Segment, Ray, Line, or Circle." );
            } else {
                this.infoPanel.showMessage("NASCONDI OGGETTO");
                this.infoPanel.setOutput( "Clicca su un Oggetto per nasconderlo." );
            }
            this.app.clickMode = DrawingArea.HIDE;
        } else if ( command_NUM == 8 ) {
            // Shows all hidden objects at once and leaves clickMode unchanged.
            this.canvas.showAllHidden();
        } else if ( command_NUM == 11 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("PLOT POINT");
                this.infoPanel.setOutput( "To Plot a Point, click mouse in draw area." );
            } else {
                this.infoPanel.showMessage("PUNTO");
                this.infoPanel.setOutput( "clicca con il mouse in un punto." );
            }
            this.app.clickMode = DrawingArea.POINT;
        } else if ( command_NUM == 14 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("PLOT POINT ON OBJECT");
                this.infoPanel.setOutput( "Click on a Line or Circle to Plot a Point on that Object." );
            } else {
                this.infoPanel.showMessage("PUNTO SU UN OGGETTO");
                this.infoPanel.setOutput( "Clicca su un oggetto." );
            }
            this.app.clickMode = DrawingArea.ON_OBJECT;
        } else if ( command_NUM == 12 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("PLOT MIDPOINT");
                this.infoPanel.setOutput( "Click on Two Points, to plot the Midpoint of the segment that they define." );
            } else {
                this.infoPanel.showMessage("PUNTO MEDIO");
                this.infoPanel.setOutput( "Clicca con il mouse in due punti per determinare il punto medio del segmento che li congiunge." );
            }
            this.app.clickMode = DrawingArea.MIDPOINT;
        } else if ( command_NUM == 13 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("PLOT INTERSECTION");
                this.infoPanel.setOutput( "Click on two objects (any combination of Lines, Segments or Circles)." );
            } else {
                this.infoPanel.showMessage("PUNTO DI INTERSEZIONE");
                this.infoPanel.setOutput( "Clicca con il mouse su due oggetti qualsiasi per determinare il loro punto di intersezione." );
            }
            this.app.clickMode = DrawingArea.INTERSECTION;
        } else if ( command_NUM == 15 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("DRAW LINE SEGMENT");
                this.infoPanel.setOutput( "To construct a line segement, specify a pair" +
                            " of endpoints by clicking the mouse in two different places in the draw area." );
            } else {
                this.infoPanel.showMessage("SEGMENTO");
                this.infoPanel.setOutput( "Clicca con il mouse in due punti per costruire il segmento che li congiunge." );
            }
            this.app.clickMode = DrawingArea.SEGMENT;
        } else if ( command_NUM == 16 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("SPECIFIC LENGTH");
                this.infoPanel.setOutput( "Click on a start point.  Click on a 2nd point to define a line on which the specific length segment will lie." );
                // The prompt starts at 1.0; in the angle branch below the default is 45.0.
                this.infoPanel.showPrompt("Length:","1.0");
            } else {
                this.infoPanel.showMessage("SEGMENTO DI LUNGHEZZA DATA");
                this.infoPanel.setOutput( "Clicca con il mouse sul punto iniziale e clicca nuovamente nella direzione su cui giace il segmento." );
                this.infoPanel.showPrompt("Lunghezza:","1.0");
            }
            this.app.clickMode = DrawingArea.LENGTH;
        } else if ( command_NUM == 17 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("DRAW RAY");
                this.infoPanel.setOutput( "Click mouse on two points to construct a Ray in the direction of the second point." );
            } else {
                this.infoPanel.showMessage("SEMIRETTA");
                this.infoPanel.setOutput( "Clicca con il mouse in un punto e successivamente clicca nella direzione desiderata per la semiretta." );
            }
            this.app.clickMode = DrawingArea.RAY;
        } else if ( command_NUM == 18 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("DRAW INFINITE LINE");
                this.infoPanel.setOutput( "Click mouse on two points to construct the infinite line passing through them." );
            } else {
                this.infoPanel.showMessage("RETTA");
                this.infoPanel.setOutput( "Clicca con il mouse in due punti per costruire la retta passante per essi." );
            }
            this.app.clickMode = DrawingArea.LINE;
        } else if ( command_NUM == 19 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("DRAW PERPENDICULAR");
                this.infoPanel.setOutput( "Select a Point and a Line. The Perpendicular to that line and through that point will be constructed." );
            } else {
                this.infoPanel.showMessage("PERPENDICOLARE");
                this.infoPanel.setOutput( "Clicca con il mouse su una retta e in un punto appartenente alla perpendicolare." );
            }
            this.app.clickMode = DrawingArea.PERPENDICULAR;
        } else if ( command_NUM == 21 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("SPECIFIC ANGLE");
                this.infoPanel.setOutput( "Select a point, then a vertex.  Then, to indicate whether "+
                                          "the angle is measured clockwise or counterclockwise, click on the appropriate side." );
                this.infoPanel.showPrompt("Angle:","45.0");
            } else {
                this.infoPanel.showMessage("SPECIFICA L'ANGOLO");
                this.infoPanel.setOutput( "Clicca su un punto base e su un vertice."+
                                          "Quindi clicca dalla parte del punto base verso cui vuoi misurare l'angolo." );
                this.infoPanel.showPrompt("L'Angolo:","45.0");
            }
            this.app.clickMode = DrawingArea.ANGLE;
        } else if ( command_NUM == 20 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("DRAW CIRCLE");
                this.infoPanel.setOutput( "First click defines the circle's Center. Second Click defines its Radius." );
            } else {
                this.infoPanel.showMessage("CIRCONFERENZA");
                this.infoPanel.setOutput( "Clicca con il mouse nel centro e quindi clicca nuovamente per fissare il raggio." );
            }
            this.app.clickMode = DrawingArea.CIRCLE;
        } else if ( command_NUM == 22 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("BISECT ANGLE");
                this.infoPanel.setOutput( "Click on Three Points. The Second point you click will be the Vertex of the angle bisected." );
            } else {
                this.infoPanel.showMessage("BISETTRICE");
                this.infoPanel.setOutput( "Clicca con il mouse su tre punti che definiscono un angolo. Il secondo punto deve essere il vertice." );
            }
            this.app.clickMode = DrawingArea.BISECTOR;
        } else if ( command_NUM == 23 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("REFLECT");
                this.infoPanel.setOutput( "Click on the line of Refelection. Then click the objects that are to be reflected." );
            } else {
                this.infoPanel.showMessage("RIFLESSIONE");
                this.infoPanel.setOutput( "Clicca con il mouse sull?asse di riflessione e quindi clicca sull?oggetto da riflettere." );
            }
            this.app.clickMode = DrawingArea.REFLECTION;
        } else if ( command_NUM == 38 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("POLAR COORDINATES");
                this.infoPanel.setOutput( "Click mouse on a point to measure its Polar Coordinates." );
            } else {
                this.infoPanel.showMessage("COORDINATE POLARI");
                this.infoPanel.setOutput( "Clicca con il mouse su un punto di cui desideri le coordinate polari." );
            }
            this.app.clickMode = DrawingArea.POLAR;
        } else if ( command_NUM == 24 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("MEASURE DISTANCE");
                this.infoPanel.setOutput( "Click mouse on two points to measure the distance between them." );
            } else {
                this.infoPanel.showMessage("DISTANZA TRA DUE PUNTI");
                this.infoPanel.setOutput( "Clicca con il mouse sui due punti di cui desideri la distanza." );
            }
            this.app.clickMode = DrawingArea.DISTANCE;
        } else if ( command_NUM == 25 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("MEASURE ANGLE");
                this.infoPanel.setOutput( "Click on Three Points. The Second point you click will be the Vertex of the angle measured." );
            } else {
                this.infoPanel.showMessage("AMPIEZZA ANGOLO");
                this.infoPanel.setOutput( "Clicca con il mouse su tre punti che definiscono un angolo. Il secondo punto deve essere il vertice." );
            }
            this.app.clickMode = DrawingArea.MEASURE_ANGLE;
        } else if ( command_NUM == 26 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("MEASURE TRIANGLE");
                this.infoPanel.setOutput( "Click mouse on any Three Points." );
            } else {
                this.infoPanel.showMessage("MISURA TRIANGOLO");
                this.infoPanel.setOutput( "Clicca con il mouse sui tre vertici del triangolo." );
            }
            this.app.clickMode = DrawingArea.TRIANGLE;
        } else if ( command_NUM == 9 ) {
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ){
                this.infoPanel.showMessage("COLOR OBJECT");
                // command here is the label of item 9, so the message quotes the menu text itself.
                this.infoPanel.setOutput( "Click on a Line, Segment, Ray, or Circle to change its color to "+command+"." );
            } else {
                this.infoPanel.showMessage("COLORE OGGITTI");
                this.infoPanel.setOutput( "Clicca su un oggetto to change its colore to "+command+"." );
            }
            // The tool is set before the chooser opens, so after the dialog closes, clicks on
            // objects apply the chosen color.
            this.app.clickMode = DrawingArea.COLOR;
            // Cancelling the chooser returns null, and the object color then falls back to
            // app.drawingColor.
            Color newColor = JColorChooser.showDialog(this,"Choose Object Color",this.canvas.objectColor);
            if ( newColor != null )
                this.canvas.objectColor = newColor;
            else
                this.canvas.objectColor = this.app.drawingColor;
            // The info panel text is shown in the color that will be applied.
            this.infoPanel.setOutputColor(this.canvas.objectColor);
        } else if ( command_NUM == 39 ) {
            // Only one about window is kept, in the static NonEuclid.frame. If it exists it is
            // restored from minimized and shown again instead of being rebuilt.
            if ( NonEuclid.frame != null ) {
                NonEuclid.frame.setExtendedState(JFrame.NORMAL);
                NonEuclid.frame.setVisible(true);
            } else {
                NonEuclid.frame = new AboutFrame(this.app);
            }
        } else {
            // Try to open a Webpage containing the Help or Information
            if ( NonEuclid.inBrowser == false ) {
                // Outside a browser there is no applet context to open pages, so the user is told
                // to open the help file by hand. The return skips the repaint check at the end.
                JOptionPane.showMessageDialog(null,
                    "You are not running NonEuclid from within a browser.\n"+
                    "In order to access the Help files, launch a web\n"+
                    "browser, and open the file 'NonEuclid.html'.",
                    "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Open a new browser window containing the appropriate file.
            String s = "http://docs.example/NonEuclid/";
            // Each topic has an English page and an Italian page. The Italian pages are in a
            // subfolder of the same base.
            if ( this.app.language == NonEuclid.ENGLISH_LANGUAGE ) {
                if ( command_NUM == 27 ) {
                    s += "noneuclidean.html";
                } else if ( command_NUM == 28 ) {
                    s += "space.html";
                } else if ( command_NUM == 29 ) {
                    s += "pseudosphere.html";
                } else if ( command_NUM == 30 ) {
                    s += "parallel.html";
                } else if ( command_NUM == 31 ) {
                    s += "triangle.html";
                } else if ( command_NUM == 32 ) {
                    s += "exercise.html";
                } else if ( command_NUM == 33 ) {
                    s += "proof.html";
                } else if ( command_NUM == 34 ) {
                    s += "area.html";
                } else if ( command_NUM == 35 ) {
                    s += "coordinate.html";
                } else if ( command_NUM == 36 ) {
                    s += "why.html";
                } else if ( command_NUM == 37 ) {
                    s += "reference.html";
                }
            } else {
                if ( command_NUM == 27 ) {
                    s += "Italian/noneuclidee.html";
                } else if ( command_NUM == 28 ) {
                    s += "Italian/spaziocurvo.html";
                } else if ( command_NUM == 29 ) {
                    s += "Italian/pseudosfera.html";
                } else if ( command_NUM == 30 ) {
                    s += "Italian/parallelismo.html";
                } else if ( command_NUM == 31 ) {
                    s += "Italian/triangolo.html";
                } else if ( command_NUM == 32 ) {
                    s += "Italian/esercizi.html";
                } else if ( command_NUM == 33 ) {
                    s += "Italian/assiomi.html";
                } else if ( command_NUM == 34 ) {
                    s += "Italian/aree.html";
                } else if ( command_NUM == 35 ) {
                    s += "Italian/coordinatecartesiane.html";
                } else if ( command_NUM == 36 ) {
                    s += "Italian/insegnante.html";
                } else if ( command_NUM == 37 ) {
                    s += "Italian/bibliografia.html";
                }
            }
            URL url;
            try {
                url = new URL(s);
                // The "_blank" target asks the browser to open the page in a new window, leaving
                // the applet's page in place.
                NonEuclid.appletContext.showDocument(url, "_blank");
            } catch (MalformedURLException me) {
            }
        }
        // Redraws only if a command or an earlier event flagged the canvas, so tool changes alone
        // cost no repaint.
        if ( this.canvas.refreshPending || this.canvas.relayoutPending )
            this.canvas.repaintCanvas();
    }
    // MenuItem Listener Implementation and Handlers
    public final void itemStateChanged(ItemEvent e) {
        // Like actionPerformed, ignores events raised before construction finishes.
        if ( this.initialized == false )  return;
        ItemSelectable s = e.getItemSelectable();
        // Both check items only mark the canvas for refresh and relayout; the repaint at the end
        // of this method then redraws.
        if ( s instanceof JCheckBoxMenuItem ) {
            if ( s == this.checkItems[0] ) {
                this.canvas.refreshPending = true;
                this.canvas.relayoutPending = true;
            } else if ( s == this.checkItems[1] ) {
                this.canvas.refreshPending = true;
                this.canvas.relayoutPending = true;
            }
        } else if ( s instanceof JRadioButtonMenuItem ) {
            // Identify which Item was Selected
            int itemNumber = -1;
            // Finds which radio item fired by identity against all 16 slots. An item not in the
            // array ends the handler without a repaint.
            for ( int i=0; i<=15; ++i )
                if ( s == this.radioItems[i] )
                    itemNumber = i;
            if ( itemNumber == -1 )  return;
            // Then take the appropriate action
            if ( itemNumber >= 0 && itemNumber <= 9 ) {
                this.applyFontSize(itemNumber);
                this.relayout();
            } else if ( itemNumber >= 14 && itemNumber <= 15 ) {
                // The state of item 14 is read instead of the event's item, so the deselect event
                // and the select event of one change give the same language.
                if ( this.radioItems[14].isSelected() )
                    this.app.language = NonEuclid.ENGLISH_LANGUAGE;
                else
                    this.app.language = NonEuclid.ITALIAN_LANGUAGE;
                this.refreshLabels();
            } else if ( itemNumber == 12 || itemNumber == 13 ) {
                // Item 12 gives scheme 0 and item 13 gives scheme 1. Like the language branch,
                // this reads the selection state, so both events of one change agree.
                if ( this.radioItems[12].isSelected() )
                    this.canvas.setColorScheme(0);
                else
                    this.canvas.setColorScheme(1);
            } else if ( itemNumber == 10 || itemNumber == 11 ) {
                // Each model change fires two events. The first one changes drawMode and does the
                // work; the second sees the same mode and returns, which also skips the repaint at
                // the end.
                if  ( this.radioItems[10].isSelected() ) {
                    int oldMode = this.app.drawMode;
                    this.app.drawMode = 2;
                    if ( oldMode == this.app.drawMode )  return;
                    this.canvas.setDiskModel();
                    this.relayout();
                } else {
                    int oldMode = this.app.drawMode;
                    this.app.drawMode = 1;
                    if ( oldMode == this.app.drawMode )  return;
                    this.canvas.setHalfPlaneModel();
                    this.relayout();
                    // The scrollbar reset comes after relayout, which is what makes the bars
                    // visible again in the half-plane model.
                    this.resetScrollBars();
                }
            }
        }
        // Reached for every radio or check change except the early returns above, including font
        // size changes that already called repaint in relayout.
        this.canvas.repaintCanvas();
    }
    // ScrollBar Listener Implementation
    public final void adjustmentValueChanged(AdjustmentEvent e) {
        if ( this.initialized == false )  return;
        // The integer bar values become the canvas offset as doubles, vertical first and
        // horizontal second.
        double newVerticalOffset = this.verticalBar.getValue();
        double newHorizontalOffset = this.horizontalBar.getValue();
        this.canvas.setOffset(newVerticalOffset,newHorizontalOffset);
        // An offset change moves everything drawn, so the canvas is flagged for relayout before
        // the repaint.
        this.canvas.relayoutPending = true;
        this.canvas.repaintCanvas();
    }
    private void resetScrollBars() {
        // A JScrollBar built with only an orientation has a visible amount of 10, so with maximum
        // 500 the highest value it can hold is 490. The vertical bar is therefore set to its
        // bottom, and 245 centres the horizontal bar in 0 to 490.
        this.verticalBar.setMaximum(500);
        this.verticalBar.setValue(490);
        this.horizontalBar.setMaximum(500);
        this.horizontalBar.setValue(245);
        double newVerticalOffset = this.verticalBar.getValue();
        double newHorizontalOffset = this.horizontalBar.getValue();
        // setValue fires an adjustment event only when the value actually changes, and such events
        // are ignored before initialized is true, so the offset is passed to the canvas directly
        // as well.
        this.canvas.setOffset(newVerticalOffset,newHorizontalOffset);
    }
    // WindowListener Interface and Method Implementations
    public final void windowClosing( WindowEvent e ) {
        // Closing the window runs the same path as the Quit menu item.
        this.quit();
    }
    /**
     * The frame is always disposed, but the JVM exits only when inBrowser is false.
     */
    public final void quit() {
        this.dispose();
        if ( NonEuclid.inBrowser == false )
            System.exit(0);
    }
    /**
     * The remaining window events need no handling but must exist because the class implements
     * WindowListener.
     */
    public final void windowClosed( WindowEvent e ) { };
    public final void windowIconified( WindowEvent e ) { };
    public final void windowOpened( WindowEvent e ) { };
    public final void windowDeiconified( WindowEvent e ) { };
    public final void windowActivated( WindowEvent e ) { };
    public final void windowDeactivated( WindowEvent e ) { };
    // File I/O Implementations
    private void openFile() {
        // Set when an older layout was read, so that after drawing the user is offered a resave in
        // the current layout.
        boolean recordsConverted = false;
        try {
            JFileChooser chooser = new JFileChooser();
            // The chooser opens in the last directory used, starting from the working directory
            // ".".
            chooser.setCurrentDirectory(new File(this.lastDirectory));
            int returnVal = chooser.showOpenDialog(this);
            // Cancel or a closed dialog leaves the current drawing untouched.
            if(returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = chooser.getSelectedFile();
            String filename = file.getName();
            if (filename == null) return;
            // The suffix check ignores case, so a file named "Shape.EUC" is accepted, but any
            // other suffix gets an error and nothing is read.
            if ( ! ( filename.toLowerCase().endsWith(".euc") ) ) {
                JOptionPane.showMessageDialog(null,
                    "File Type Exception:\n"+
                    "The selected file, '"+filename+
                    "', must have the suffix: '.euc'",
                    "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Open the data line
            this.lastDirectory = file.getParent();
            // Both wrapper streams read from the same underlying file stream, which
            // try-with-resources closes when reading ends.
            try ( FileInputStream  fis = new FileInputStream(file) ) {
                DataInputStream  din = new DataInputStream(fis);
                // The ObjectInputStream constructor reads the object stream header at once.
                // saveFile writes that header when it constructs its ObjectOutputStream, before
                // the text header, so the construction order here must match saveFile.
                ObjectInputStream  oin = new ObjectInputStream(fis);
                // The filter admits only java.awt.Color and classes in java.awt.color, and "!*"
                // rejects every other class. A rejected class makes readObject throw
                // InvalidClassException, which is an IOException, so the read methods below pass it
                // to the IOException handler of this method.
                oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                    "java.awt.Color;java.awt.color.*;!*"));
                String header = din.readUTF();
                // A file without the expected header is ignored silently: the pools are not
                // cleared, nothing is drawn and no message is shown.
                if ( header.startsWith("NonEuclid") == false ) return;
                // Selecting the Disk item fires itemStateChanged, which switches the canvas to the
                // disk model before the data is read.
                if ( this.app.drawMode == 1 )
                    this.radioItems[10].setSelected(true);
                // Version check
                int spaceIndex= header.indexOf(' ');
                // Takes the seven characters after the first space. A header with no space gives
                // spaceIndex -1, so substring(0,7) yields "NonEucl". parseDouble turns that into
                // 0.0, which is below the oldest loadable version.
                String versionStr = header.substring(spaceIndex+1,spaceIndex+8);
                double version = parseDouble(versionStr);
                double oldestVersionLOADABLE = 1999.06;
                double oldestOLDFORMAT = 2001.00;
                // Versions fall into three ranges: too old files are refused, the middle range
                // uses the legacy layout without point angles, and the rest use readFile.
                if ( version < oldestVersionLOADABLE ) {
                    JOptionPane.showMessageDialog(null,
                        "The file you are trying to read was created with NonEuclid 1999.05 or older.\n"+
                        "It cannot be read with this version of NonEuclid.  ",
                        "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                } else if ( version < oldestOLDFORMAT ) {
                    this.readLegacyFile(din,oin);
                    recordsConverted = true;
                } else {
                    this.readFile(din,oin);
                }
            }
            // Flagging a completed load and a relayout lets the canvas rebuild its geometry for
            // the newly read data.
            this.canvas.loaded = true;
            this.canvas.relayoutPending = true;
        } catch (IOException | ClassNotFoundException ie) {
            JOptionPane.showMessageDialog(null,
                "IO Exception: "+ie.getMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
            this.reset();
            return;
        } catch (SecurityException eee) {
            JOptionPane.showMessageDialog(null,
                "Security Exception:\n"+
                "Your browser's Security Manager is not allowing NonEuclid\n"+
                "to access your Local disk drive and/or your Local printer.\n"+
                "Some browsers (such as Netscape 6.0 and newer), enable the user\n"+
                "to specify whether applets are allowed to access local resources.\n"+
                "Consult your browser's documentation for specifics.\n\n",
                "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        //Draw the objects
        int id = this.objects.head;
        while ( id != -1 )  {
            this.canvas.drawObject(id);
            id = this.objects.next[id];
        }
        // Runs after drawing, so the user sees the converted drawing before choosing to resave. A
        // yes goes through the normal save dialog.
        if ( recordsConverted ) {
            int status = JOptionPane.showConfirmDialog(this,
                            "The script file you have just opened was created with\n"+
                            "an older version of NonEuclid that used a different\n"+
                            "file format.\n\nWould you like to resave the script "+
                            "with the new format?",
                            "Confirm", JOptionPane.YES_NO_OPTION);
            if ( status == JOptionPane.YES_OPTION )
                this.saveFile();
        }
    }
    /**
     * This layout is the same as readFile except that points carry no angle double; each point's
     * angle is set to 0.0. A failed read goes to openFile, which clears the whole drawing.
     */
    private void readLegacyFile(DataInputStream din,ObjectInputStream oin)
        throws IOException, ClassNotFoundException {
        // metadata
        this.points.head = din.readInt();
        this.points.free = din.readInt();
        this.objects.head = din.readInt();
        this.objects.free = din.readInt();
        // points
        for ( int i=0; i<PointPool.POINT_MAX; ++i ) {
            this.points.xs[i] = din.readDouble();
            this.points.ys[i] = din.readDouble();
            this.points.next[i] = din.readInt();
            this.points.selected[i] = din.readBoolean();
            this.points.types[i] = din.readInt();
            this.points.sides[i] = din.readInt();
            this.points.lengths[i] = din.readInt();
            this.points.marks[i] = din.readInt();
            this.points.ranks[i] = din.readInt();
            this.points.counts[i] = din.readInt();
            this.points.labels[i] = din.readUTF();
            this.points.active[i] = din.readBoolean();
            // The legacy layout has no angle field for points, so 0.0 is stored to keep the array
            // consistent with the current layout.
            this.points.angles[i] = 0.0;
        }
        // objects
        for ( int i=0; i<ObjectStore.OBJECT_MAX; ++i ) {
            this.objects.types[i] = din.readInt();
            this.objects.sources[i] = din.readInt();
            this.objects.targets[i] = din.readInt();
            this.objects.next[i] = din.readInt();
            this.objects.xs[i] = din.readDouble();
            this.objects.ys[i] = din.readDouble();
            this.objects.radii[i] = din.readDouble();
            this.objects.angles[i] = din.readDouble();
            this.objects.weights[i] = din.readDouble();
            this.objects.filled[i] = din.readBoolean();
            this.objects.layers[i] = din.readInt();
            // Colors are the only values that go through the object stream, interleaved with the
            // data stream fields of the same record.
            this.objects.colors[i] = (Color)oin.readObject();
            this.objects.dashed[i] = din.readBoolean();
        }
    }
    /**
     * Reads the current layout, which must mirror saveFile field for field and in the same order.
     * A file that ends early makes DataInputStream throw EOFException, an IOException, which
     * openFile handles by resetting.
     */
    private void readFile(DataInputStream din,ObjectInputStream oin)
        throws IOException, ClassNotFoundException {
        // metadata
        this.points.head = din.readInt();
        this.points.free = din.readInt();
        this.objects.head = din.readInt();
        this.objects.free = din.readInt();
        // points
        for ( int i=0; i<PointPool.POINT_MAX; ++i ) {
            this.points.xs[i] = din.readDouble();
            this.points.ys[i] = din.readDouble();
            this.points.next[i] = din.readInt();
            this.points.selected[i] = din.readBoolean();
            this.points.types[i] = din.readInt();
            this.points.sides[i] = din.readInt();
            this.points.lengths[i] = din.readInt();
            this.points.marks[i] = din.readInt();
            this.points.ranks[i] = din.readInt();
            this.points.counts[i] = din.readInt();
            this.points.labels[i] = din.readUTF();
            this.points.active[i] = din.readBoolean();
            // The one field that is not in the legacy layout: each point's angle follows its
            // active flag.
            this.points.angles[i] = din.readDouble();
        }
        // objects
        for ( int i=0; i<ObjectStore.OBJECT_MAX; ++i ) {
            this.objects.types[i] = din.readInt();
            this.objects.sources[i] = din.readInt();
            this.objects.targets[i] = din.readInt();
            this.objects.next[i] = din.readInt();
            this.objects.xs[i] = din.readDouble();
            this.objects.ys[i] = din.readDouble();
            this.objects.radii[i] = din.readDouble();
            this.objects.angles[i] = din.readDouble();
            this.objects.weights[i] = din.readDouble();
            this.objects.filled[i] = din.readBoolean();
            this.objects.layers[i] = din.readInt();
            this.objects.colors[i] = (Color)oin.readObject();
            this.objects.dashed[i] = din.readBoolean();
        }
    }
    /**
     * Writes every slot of both pools, whatever is in use, after a text header that openFile
     * checks for a prefix and a version.
     */
    private void saveFile() {
        try {
            // Make a filename
            JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(new File(this.lastDirectory));
            int returnVal = chooser.showSaveDialog(this);
            // Cancelling the dialog writes nothing and keeps the remembered directory.
            if(returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File rawFile = chooser.getSelectedFile();
            String filename = rawFile.getName();
            if (filename == null) return;
            // The suffix test ignores case, so "tri.EUC" is kept as it is, while "tri" becomes
            // "tri.euc".
            if ( ! ( filename.toLowerCase().endsWith(".euc") ) )
                filename += ".euc";
            // Open the data line
            this.lastDirectory = rawFile.getParent();
            // The path is rebuilt from the parent directory and the adjusted name, so the added
            // suffix is part of the file actually written.
            File file = new File(this.lastDirectory+'/'+filename);
            // FileOutputStream creates the file or truncates an existing one before any data is
            // written.
            try ( FileOutputStream  fos = new FileOutputStream(file) ) {
                DataOutputStream  dout = new DataOutputStream(fos);
                // Constructing the ObjectOutputStream writes its stream header at once, ahead of
                // the text header; openFile relies on that position.
                ObjectOutputStream  oout = new ObjectOutputStream(fos);
                // Write the raw data
                dout.writeUTF("NonEuclid 2005.12");
                // metadata
                dout.writeInt(this.points.head);
                dout.writeInt(this.points.free);
                dout.writeInt(this.objects.head);
                dout.writeInt(this.objects.free);
                // points
                for ( int i=0; i<PointPool.POINT_MAX; ++i ) {
                    dout.writeDouble(this.points.xs[i]);
                    dout.writeDouble(this.points.ys[i]);
                    dout.writeInt(this.points.next[i]);
                    dout.writeBoolean(this.points.selected[i]);
                    dout.writeInt(this.points.types[i]);
                    dout.writeInt(this.points.sides[i]);
                    dout.writeInt(this.points.lengths[i]);
                    dout.writeInt(this.points.marks[i]);
                    dout.writeInt(this.points.ranks[i]);
                    dout.writeInt(this.points.counts[i]);
                    dout.writeUTF(this.points.labels[i]);
                    dout.writeBoolean(this.points.active[i]);
                    dout.writeDouble(this.points.angles[i]);
                }
                // objects
                for ( int i=0; i<ObjectStore.OBJECT_MAX; ++i ) {
                    dout.writeInt(this.objects.types[i]);
                    dout.writeInt(this.objects.sources[i]);
                    dout.writeInt(this.objects.targets[i]);
                    dout.writeInt(this.objects.next[i]);
                    dout.writeDouble(this.objects.xs[i]);
                    dout.writeDouble(this.objects.ys[i]);
                    dout.writeDouble(this.objects.radii[i]);
                    dout.writeDouble(this.objects.angles[i]);
                    dout.writeDouble(this.objects.weights[i]);
                    dout.writeBoolean(this.objects.filled[i]);
                    dout.writeInt(this.objects.layers[i]);
                    // Colors go through the object stream, everything else through the data
                    // stream, matching the reads in readFile.
                    oout.writeObject(this.objects.colors[i]);
                    dout.writeBoolean(this.objects.dashed[i]);
                }
            }
        } catch (IOException ie) {
            JOptionPane.showMessageDialog(null,
                "IO Exception: "+ie.getMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
            return;
        } catch (SecurityException eee) {
            JOptionPane.showMessageDialog(null,
              "Security Exception:\n"+
              "Your browser's Security Manager is not allowing NonEuclid\n"+
              "to access your Local disk drive and/or your Local printer.\n"+
              "Some browsers (such as Netscape 6.0 and newer), enable the user\n"+
              "to specify whether applets are allowed to access local resources.\n"+
              "Consult your browser's documentation for specifics.\n\n",
              "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
    }
    // Misc Private Methods
    private static double parseDouble(String s) {
        Double d=null;
        try {
            d = Double.valueOf(s);
        } catch (NumberFormatException nfe) {
            return 0.0;
        }
        return d.doubleValue();
    }
    // Static Component Event Handler
    static void handleResize(MainWindow instance,ComponentEvent e) {
        // Static so that the anonymous ComponentAdapter can forward resize events with its
        // captured owner window.
        instance.relayout();
    }
}
