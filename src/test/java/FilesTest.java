/*
 * Saves and opens drawings through the menus, with Session.run answering each dialog, then checks
 * what a reopened file brings back. One test builds a file by hand in an older binary layout and
 * expects it to load with a notice. The others give the opener a wrongly named file and a cut or
 * corrupted save, and expect an error message and an empty drawing.
 */
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// File > Save As... and Open..., with their dialogs answered as a user would.
class FilesTest extends Session {
    @TempDir
    File folder;

    @Test
    void openShowsWhatWasSaved() throws Exception {
        // Presses on the canvas between menu items, so the drawing holds points and settings for
        // the save to carry.
        click(-0.5,0.2);  click(0.4,-0.1);
        item(this.window.menuItems[20]);
        click(0.1,0.4);  click(0.3,0.4);
        item(this.window.menuItems[12]);
        click(-0.5,0.2);  click(0.4,-0.1);
        item(this.window.menuItems[7]);
        click(0.1,0.4);
        // Set straight in the store, not through the color chooser, and expected back after the
        // open.
        this.objects.colors[0] = Color.green;
        item(this.window.radioItems[11]);
        // Saved under a name without the suffix, while the open below asks for drawing.euc, so the
        // save must have added it.
        run(this.window.menuItems[2],new File(this.folder,"drawing"));
        String script = text(this.window.scriptPanel);
        // Cloned, so the comparison cannot pass just because both names refer to the array the
        // open fills.
        double[] xs = this.points.xs.clone();
        // This item empties the script panel, so the text asserted after the open comes from the
        // file alone.
        item(this.window.menuItems[0]);
        assertEquals("",text(this.window.scriptPanel));
        run(this.window.menuItems[1],new File(this.folder,"drawing.euc"));
        assertEquals(script,text(this.window.scriptPanel));
        assertArrayEquals(xs,this.points.xs);
        assertFalse(this.points.active[2]);
        assertEquals(Color.green,this.objects.colors[0]);
        assertEquals(2,this.app.drawMode);
        assertTrue(this.window.radioItems[10].isSelected());
        assertFalse(this.window.horizontalBar.isVisible());
    }

    @Test
    void aLegacyFileLoadsAndOffersTheResave() throws Exception {
        File file = new File(this.folder,"old.euc");
        // The older layout, written by hand: a version string, four header ints, 200 point records
        // and 200 object records.
        try ( FileOutputStream out = new FileOutputStream(file) ) {
            DataOutputStream data = new DataOutputStream(out);
            // Both streams write straight into out, so their bytes land in call order. The
            // ObjectOutputStream constructor writes its stream header at once, which puts that
            // header ahead of the version string.
            ObjectOutputStream colors = new ObjectOutputStream(out);
            data.writeUTF("NonEuclid 2000.01");
            for ( int head : new int[] { 0, 1, 0, 1 } )  data.writeInt(head);
            for ( int i=0; i<200; ++i ) {
                data.writeDouble(i == 0 ? 0.3 : 0);
                data.writeDouble(i == 0 ? 0.2 : 0);
                // Record 0 links to -1 and stands alone, records 1 to 198 each link to the next (5
                // to 6, say), and record 199 ends that chain. The open is expected to show only
                // point 0.
                data.writeInt(i == 0 || i == 199 ? -1 : i + 1);
                data.writeBoolean(false);
                for ( int k=0; k<6; ++k )  data.writeInt(k == 5 ? 1 : 0);
                // The pool's own labels are written, so point 0 reads back with the label the
                // script line expects.
                data.writeUTF(this.points.labels[i]);
                data.writeBoolean(true);
            }
            for ( int i=0; i<200; ++i ) {
                // Object records use the same link pattern as the point records.
                for ( int value : new int[] { 4, 0, 0, i == 0 || i == 199 ? -1 : i + 1 } )
                    data.writeInt(value);
                for ( int k=0; k<5; ++k )  data.writeDouble(0);
                data.writeBoolean(false);
                data.writeInt(1);
                // writeObject(null) writes only a null marker, so no object record carries a
                // color.
                colors.writeObject(null);
                data.writeBoolean(false);
            }
        }
        // run answers every message or question with No, so the offered resave is declined and the
        // file stays as written.
        List<String> messages = run(this.window.menuItems[1],file);
        assertTrue(messages.get(0).contains("older version of NonEuclid"));
        assertEquals("Point A\n",text(this.window.scriptPanel));
        assertEquals(0.3,this.points.xs[0]);
    }

    @Test
    void aFileWithoutTheSuffixIsRefused() throws Exception {
        File file = new File(this.folder,"drawing.txt");
        // The expected File Type Exception is the first message that run collects.
        Files.write(file.toPath(),new byte[10]);
        List<String> messages = run(this.window.menuItems[1],file);
        assertTrue(messages.get(0).startsWith("File Type Exception"));
    }

    @Test
    void aTruncatedOrDamagedFileClearsTheDrawing() throws Exception {
        click(-0.5,0.2);  click(0.4,-0.1);
        this.objects.colors[0] = Color.green;
        File file = new File(this.folder,"cut.euc");
        run(this.window.menuItems[2],file);
        // ISO-8859-1 maps every byte to one char and back unchanged, and the two class names have
        // the same 14 characters. So the misspelt copy keeps its length and differs only in that
        // letter.
        byte[] saved = Files.readAllBytes(file.toPath());
        // Its first half, and the whole file with the class of its color misspelt
        byte[][] damaged = { Arrays.copyOf(saved,saved.length/2), new String(saved,ISO_8859_1)
            .replace("java.awt.Color","java.awt.Colos").getBytes(ISO_8859_1) };
        // Each damaged copy overwrites the same file. Each open must fail with an IO Exception,
        // leaving the pool head at -1 and the script empty rather than a partly loaded drawing.
        for ( byte[] bytes : damaged ) {
            Files.write(file.toPath(),bytes);
            List<String> messages = run(this.window.menuItems[1],file);
            assertTrue(messages.get(0).startsWith("IO Exception"));
            assertEquals(-1,this.points.head);
            assertEquals("",text(this.window.scriptPanel));
        }
    }
}
