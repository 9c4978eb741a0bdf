/*
 * Tests Edit and View tools on a drawing that segmentWithMidpoint builds before each test. It
 * draws segment AB with two clicks, then uses the Midpoint tool on A and B, giving points A, B and
 * C and two objects. Each test then checks New, Undo, Delete, moving, hiding and showing, or
 * setting a colour. It does so by walking the linked point and object lists with count, reading
 * the script panel, or looking at stored coordinates and colours.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;


import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Edit and View tools on a segment AB with its midpoint C.
class EditTest extends Session {
    @BeforeEach
    void segmentWithMidpoint() throws Exception {
        click(-0.5,0.2);  click(0.4,-0.1);
        item(this.window.menuItems[12]);
        click(-0.5,0.2);  click(0.4,-0.1);
    }

    /**
     * The walk follows next from head until -1, so an empty list gives 0.
     */
    int count(int head, int[] next) {
        int n = 0;
        for ( int i=head; i!=-1; i=next[i] )  ++n;
        return n;
    }

    @Test
    void newEmptiesTheDrawingAndArmsTheSegmentTool() throws Exception {
        item(this.window.menuItems[0]);
        assertEquals(-1,this.points.head);
        assertEquals(-1,this.objects.head);
        assertEquals("",text(this.window.scriptPanel));
        assertEquals(DrawingArea.SEGMENT,this.app.clickMode);
    }

    @Test
    void undoTakesBackEachStepWithItsPointsDownToNothing() throws Exception {
        // The first undo removes the midpoint and its point C, leaving AB with two points. Two
        // more undos leave both lists empty.
        item(this.window.menuItems[5]);
        assertEquals("Segment AB\n",text(this.window.scriptPanel));
        assertEquals(2,count(this.points.head,this.points.next));
        item(this.window.menuItems[5]);
        item(this.window.menuItems[5]);
        assertEquals(-1,this.points.head);
        assertEquals(-1,this.objects.head);
        assertEquals("",text(this.window.scriptPanel));
    }

    @Test
    void deleteTakesAlongWhatIsBuiltOnIt() throws Exception {
        item(this.window.menuItems[6]);
        // Deleting B takes AB and the midpoint built on it, leaving only A. The object free list
        // then starts at slot 0.
        click(0.4,-0.1);
        assertEquals(1,count(this.points.head,this.points.next));
        assertEquals(-1,this.objects.head);
        assertEquals(0,this.objects.free);
        assertEquals("",text(this.window.scriptPanel));
    }

    @Test
    void movingAPointMovesWhatIsBuiltOnIt() throws Exception {
        item(this.window.menuItems[10]);
        Point a = this.canvas.toPixel(-0.5,0.2);
        double x = this.points.xs[0], cx = this.points.xs[2];
        // A plain 100 px drag moves A 100 px right, while the Shift drag of 100 px moves it only
        // 10 px down, hence a.y − 90. The 10000 px drag off the model leaves A where it was.
        // Dragging C, which a construction made, only brings the message.
        edt(() -> {
            press(a);
            a.x += 100;
            mouse(MouseEvent.MOUSE_DRAGGED,a,0);
            a.y += 100;
            mouse(MouseEvent.MOUSE_DRAGGED,a,InputEvent.SHIFT_DOWN_MASK);
            a.x -= 10000;
            mouse(MouseEvent.MOUSE_DRAGGED,a,0);
            mouse(MouseEvent.MOUSE_RELEASED,a,0);
            press(this.canvas.toPixel(this.points.xs[2],this.points.ys[2]));
            mouse(MouseEvent.MOUSE_DRAGGED,a,0);
        });
        Point moved = this.canvas.toPixel(this.points.xs[0],this.points.ys[0]);
        assertEquals(a.x + 10000,moved.x,1);
        assertEquals(a.y - 90,moved.y,1);
        // C moved with A and is still equally far from A and B.
        assertNotEquals(cx,this.points.xs[2],0.01);
        assertEquals(d(0,2),d(2,1),1e-9);
        assertTrue(text(this.window.infoPanel).contains("made by a construction"));
    }

    @Test
    void hiddenThingsLeaveTheScriptUntilShownAgain() throws Exception {
        item(this.window.menuItems[7]);
        click(this.points.xs[2],this.points.ys[2]);
        click(0.4,-0.1);
        // Hiding C and then B drops the midpoint from the script and makes B inactive.
        assertFalse(this.points.active[1]);
        assertEquals("Segment AB\n",text(this.window.scriptPanel));
        edt(() -> press(this.canvas.toPixel(-0.5,0.2)));
        click(0.4,-0.1);
        // After the press near A and the click on B, nothing is drawn and the script is empty.
        assertEquals("",text(this.window.scriptPanel));
        assertTrue(this.canvas.pieces.isEmpty());
        item(this.window.menuItems[8]);
        // Showing everything again brings back both script lines in their first order and makes B
        // active again.
        assertEquals("Segment AB\nMidpoint C of AB\n",text(this.window.scriptPanel));
        assertTrue(this.points.active[1]);
    }

    @Test
    void setObjectsColorPaintsTheObjectClicked() throws Exception {
        run(this.window.menuItems[9],null);
        edt(() -> {
            Point p = new Point();
            p.x = this.canvas.pieces.get(50).startX;
            p.y = this.canvas.pieces.get(50).startY;
            press(p);
        });
        // The segment AB, second in the object list behind the newer midpoint, takes the chosen
        // green.
        assertEquals(Color.green,this.objects.colors[this.objects.next[this.objects.head]]);
    }
}
