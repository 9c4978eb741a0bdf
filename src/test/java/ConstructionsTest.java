/*
 * Builds a figure with each Constructions tool by clicking in model coordinates through the
 * Session helpers. Each result is judged by its geometric meaning rather than by exact
 * coordinates. Points and objects sit in index-linked lists reached through head and next, with
 * the newest entry at head and point indices counting up from 0 as points are made. Distances and
 * angles come from the session's d and angle helpers, and onCircle checks a point against an
 * object's stored Euclidean centre and radius. The tail of the script panel confirms the wording
 * each tool writes.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// The Constructions menu, each tool with a check of its geometry.
class ConstructionsTest extends Session {
    /**
     * xy must hold whole x,y pairs. Plot Point is armed once, and then each pair is clicked in
     * turn.
     */
    void points(double... xy) throws Exception {
        item(this.window.menuItems[11]);
        for ( int i=0; i<xy.length; i+=2 )
            click(xy[i],xy[i+1]);
    }

    /**
     * Clicking on the stored position of point p lands exactly on it, so the tool picks that
     * existing point.
     */
    void at(int p) throws Exception {
        click(this.points.xs[p],this.points.ys[p]);
    }

    // A press on object id, a third of the way along its drawing
    Point on(int id) throws Exception {
        // The object's drawn pieces are gathered in drawing order. With nine pieces, the press
        // lands at the start of piece 3. An object with no pieces makes get throw.
        java.util.List<Segment> pieces = new java.util.ArrayList<>();
        for ( Segment piece : this.canvas.pieces )
            if ( piece.id == id )  pieces.add(piece);
        Point p = new Point();
        p.x = pieces.get(pieces.size()/3).startX;
        p.y = pieces.get(pieces.size()/3).startY;
        edt(() -> press(p));
        return p;
    }

    // Whether point p lies on the Euclidean circle of object id
    void onCircle(int p, int id) {
        // A tight 1e-9 tolerance works here because the point was computed to lie on the circle,
        // not clicked near it.
        assertEquals(this.objects.radii[id],Math.hypot(this.points.xs[p]-this.objects.xs[id],
                                                       this.points.ys[p]-this.objects.ys[id]),1e-9);
    }

    @Test
    void midpointIsEquallyFarFromBothEndsInTheHalfPlane() throws Exception {
        // Switching to the half-plane first means the midpoint is built in that model.
        item(this.window.radioItems[11]);
        points(0.3,0.2, -0.4,0.5);
        item(this.window.menuItems[12]);
        at(0);  at(1);
        assertEquals(DrawingArea.MIDPOINT,this.points.types[2]);
        // A and B are points 0 and 1, so the midpoint is point 2, and each half must be half of
        // AB.
        assertEquals(d(0,1)/2,d(0,2),1e-9);
        assertEquals(d(0,1)/2,d(2,1),1e-9);
        assertTrue(text(this.window.scriptPanel).endsWith("Midpoint C of AB\n"));
    }

    @Test
    void intersectionOfASegmentAndACircleIsBothCrossings() throws Exception {
        click(-0.5,0.1);  click(0.5,0.1);
        item(this.window.menuItems[20]);
        click(0,0);  click(0.3,0);
        item(this.window.menuItems[13]);
        click(-0.5,0.1);  click(0.3,0);
        assertTrue(text(this.window.scriptPanel).endsWith(
            "Intersection E and F of Segment AB and Circle CD\n"));
        // Newest objects come first, so the circle is the second entry and the segment the third.
        int circle = this.objects.next[this.objects.head], segment = this.objects.next[circle];
        for ( int p=4; p<=5; ++p ) {
            // A segment's stored circle is the Euclidean arc it lies on, so both crossings E and F
            // (points 4 and 5) must lie on both circles.
            onCircle(p,circle);
            onCircle(p,segment);
        }
        // A gap of more than 0.1 in x shows that the two crossings are distinct points.
        assertNotEquals(this.points.xs[4],this.points.xs[5],0.1);
    }

    @Test
    void objectsThatDontCrossMakeNothing() throws Exception {
        click(-0.6,-0.6);  click(-0.5,-0.6);
        item(this.window.menuItems[20]);
        click(0,0);  click(0.3,0);
        item(this.window.menuItems[13]);
        click(-0.6,-0.6);  click(0.3,0);
        // Points 0 to 3 came from the clicks and head is still 3, so no crossing point was added.
        assertEquals(3,this.points.head);
        assertTrue(text(this.window.infoPanel).contains("don't intersect"));
    }

    @Test
    void pointOnObjectLiesOnItNearTheClick() throws Exception {
        item(this.window.menuItems[20]);
        click(0.2,0.1);  click(0.5,0.4);
        item(this.window.menuItems[14]);
        // The press falls a third of the way along the circle. The new point C (index 2) must lie
        // on the circle and within 2 pixels of the press.
        Point near = on(this.objects.head);
        onCircle(2,this.objects.next[this.objects.head]);
        assertEquals(DrawingArea.ON_OBJECT,this.points.types[2]);
        Point p = this.canvas.toPixel(this.points.xs[2],this.points.ys[2]);
        assertEquals(0,Math.hypot(p.x-near.x,p.y-near.y),2);
        assertTrue(text(this.window.scriptPanel).endsWith("Point C on Circle AB\n"));
    }

    @Test
    void perpendicularMeetsItsLineAtNinetyDegrees() throws Exception {
        item(this.window.menuItems[18]);
        click(0,-0.2);  click(0.5,0.1);
        points(-0.2,0.4);
        item(this.window.menuItems[19]);
        // Point C is picked, then the line at A. The foot becomes point D (3), and the angle at D
        // between A and C is right.
        at(2);  at(0);
        assertEquals(90,angle(0,3,2),1e-6);
        item(this.window.menuItems[19]);
        // Clicking A twice raises the perpendicular at A itself, so the new point E (4) makes a
        // right angle B-A-E.
        at(0);  at(0);
        assertEquals(90,angle(1,0,4),1e-6);
        assertTrue(text(this.window.scriptPanel).endsWith("Line AE perpendicular to Line AB\n"));
    }

    @Test
    void bisectorHalvesTheAngle() throws Exception {
        points(0.5,0.2, -0.1,-0.1, 0.1,0.6);
        item(this.window.menuItems[22]);
        at(0);  at(1);  at(2);
        // B is the vertex of angle ABC, and the new point D (3) must split it into two equal
        // halves.
        assertEquals(angle(0,1,2)/2,angle(0,1,3),1e-9);
        assertEquals(angle(0,1,2)/2,angle(3,1,2),1e-9);
        assertTrue(text(this.window.scriptPanel).endsWith("Ray BD bisecting angle ABC\n"));
    }

    @Test
    void mirrorImagesAreAsFarFromTheMirror() throws Exception {
        item(this.window.menuItems[18]);
        click(-0.3,-0.4);  click(0.2,0.1);
        points(0.4,-0.5);
        item(this.window.menuItems[20]);
        click(-0.4,0.3);  click(-0.2,0.3);
        int circle = this.objects.head;
        item(this.window.menuItems[23]);
        // The first click picks the mirror line AB. Point C is then mirrored, and then the circle,
        // picked by a press on its drawing.
        click(-0.3,-0.4);  at(2);  on(circle);
        // The new point F (5) is as far from A and from B as C is, which places it as C's
        // reflection. The x check rules out F being C itself.
        assertEquals(d(0,2),d(0,5),1e-9);
        assertEquals(d(1,2),d(1,5),1e-9);
        assertNotEquals(this.points.xs[2],this.points.xs[5],0.1);
        // The mirrored circle GH (points 6 and 7) keeps DE's radius, and its centre keeps the
        // centre's distance from A.
        assertEquals(d(3,4),d(6,7),1e-9);
        assertEquals(d(0,3),d(0,6),1e-9);
        assertTrue(text(this.window.scriptPanel).endsWith(
            "Mirror image F of C in Line AB\nCircle GH, mirror image of DE in Line AB\n"));
    }

    @Test
    void segmentOfSpecificLengthHasThatLength() throws Exception {
        item(this.window.menuItems[16]);
        // The length prompt is answered before the clicks. B only sets the direction, so C lies on
        // ray AB at distance 1.5, with angle B-A-C near 0.
        prompt("1.5");
        click(0,0);  click(0.3,0.3);
        assertEquals(1.5,d(0,2),1e-9);
        assertEquals(0,angle(1,0,2),1e-4);
        assertTrue(text(this.window.scriptPanel).endsWith("Segment AC of length 1.5\n"));
    }

    @Test
    void rayAtSpecificAngleTurnsTowardTheSideClicked() throws Exception {
        item(this.window.menuItems[21]);
        prompt("60");
        // A, then the vertex B, then a third click below the axis that picks the side, so C turns
        // downward and its y is below 0.
        click(0.4,0);  click(0,0);  click(0.2,-0.3);
        assertEquals(60,angle(0,1,2),1e-6);
        assertTrue(this.points.ys[2] < 0);
        assertTrue(text(this.window.scriptPanel).endsWith("Ray BC at 60.0 degrees to BA\n"));
    }

    @Test
    void aBadPromptValueSaysTheRangeAndMakesNothing() throws Exception {
        item(this.window.menuItems[16]);
        // A non-number makes nothing. Both lists stay empty with head -1, and the info panel
        // states the allowed range.
        prompt("abc");
        click(0,0);  click(0.3,0.3);
        assertEquals(-1,this.objects.head);
        assertEquals(-1,this.points.head);
        assertTrue(text(this.window.infoPanel).contains("above 0 and at most 10"));
    }
}
