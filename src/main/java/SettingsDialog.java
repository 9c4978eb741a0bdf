/*
 * Prints the current drawing. setup keeps the app, hands this object to the platform printer job,
 * and prints only if the user confirms the print dialog. The job then calls print with page
 * indices from 0 up. print fits the whole canvas on one page with a single scale factor and paints
 * it on the app's paper color in black.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

//=================================================================
// SettingsDialog class
//=================================================================
// File > Print...: the platform's print dialog, then the drawing fitted to one page, on paper
// color with dark lines.
final class SettingsDialog implements Printable {
    //----------------
    // Data Members
    //----------------
    NonEuclid app;
    //----------------
    // Public Methods
    //----------------
    public final void setup(NonEuclid app) {
        // This must be set before the job calls print, because print reads paperColor through app.
        this.app = app;
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        try {
            if ( job.printDialog() )
                job.print();
        } catch (PrinterException pe) {
            JOptionPane.showMessageDialog(null,
                "Printer Exception: "+pe.getMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    public final int print(Graphics g, PageFormat format, int page) {
        // Only page 0 exists, so answering NO_SUCH_PAGE for index 1 ends the job after one page.
        if ( page > 0 )  return Printable.NO_SUCH_PAGE;
        DrawingArea canvas = NonEuclid.display.canvas;
        Graphics2D g2 = (Graphics2D)g;
        // The smaller ratio keeps the drawing's proportions. For example, a 468 by 648 point area
        // and a 600 by 400 canvas give min(0.78, 1.62) = 0.78, so the width fills the page.
        double scale = Math.min(format.getImageableWidth()/canvas.getWidth(),
                                format.getImageableHeight()/canvas.getHeight());
        // Translating before scaling keeps the margin offset in page points rather than scaled
        // units.
        g2.translate(format.getImageableX(),format.getImageableY());
        g2.scale(scale,scale);
        canvas.paintDrawing(g2,this.app.paperColor,Color.black);
        return Printable.PAGE_EXISTS;
    }
}
