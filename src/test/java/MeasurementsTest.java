/*
 * Checks the measuring tools against values worked out by hand. measure places points at exact
 * disk positions, picks a tool and presses the points again. The info panel's text is then
 * compared, with Session's d and angle as the reference formulas.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

// The Measurements menu against values worked out by hand.
class MeasurementsTest extends Session {
    // Points at exactly these disk positions, then the tool
    void measure(int tool, double... xy) throws Exception {
        // Presses land on whole pixels, so after each press the stored position is overwritten
        // with the exact one. This assumes the n-th press fills point slot n.
        item(this.window.menuItems[11]);
        for ( int i=0; i<xy.length; i+=2 ) {
            click(xy[i],xy[i+1]);
            this.points.xs[i/2] = xy[i];
            this.points.ys[i/2] = xy[i+1];
        }
        // The tool's presses go to the same positions, which now lie on the points.
        item(this.window.menuItems[tool]);
        for ( int i=0; i<xy.length; i+=2 )
            click(xy[i],xy[i+1]);
    }

    @Test
    void distanceIsTwiceArtanhOfTheMovedPosition() throws Exception {
        // From the origin to 0.5 the distance is ln((1+0.5)/(1-0.5)) = ln 3 = 1.0986, and the
        // selection is cleared once the measurement is shown.
        measure(24, 0,0, 0.5,0);
        assertEquals("Distance AB = 1.0986",text(this.window.infoPanel));
        assertFalse(this.points.selected[0]);
    }

    @Test
    void polarCoordinatesAreTheSameInTheHalfPlane() throws Exception {
        item(this.window.radioItems[11]);
        // |z| = 0.7071 gives r = ln(1.7071/0.2929) = ln 5.828 = 1.7627, and a point on the
        // diagonal is at 45 degrees. The same text is expected after radioItems[11] is chosen.
        measure(38, 0.5,0.5);
        assertEquals("Polar coordinates of A: r = 1.7627, angle = 45.0000 degrees",
                     text(this.window.infoPanel));
    }

    @Test
    void rightAngleMeasuresNinety() throws Exception {
        // B is the origin, where geodesics are straight diameters, so the angle between the axes
        // is the Euclidean 90.
        measure(25, 0.5,0, 0,0, 0,0.5);
        assertEquals("Angle ABC = 90.0000 degrees",text(this.window.infoPanel));
    }

    @Test
    void triangleAreaIsPiLessItsAngleSum() throws Exception {
        // Legs of ln 3 from the right angle at the origin give a hypotenuse with cosh = (5/3)^2 =
        // 2.778 and about 31 degrees at each other corner. So the sum is near 152 and the area
        // near 0.49.
        measure(26, 0,0, 0.5,0, 0,0.5);
        String[] lines = text(this.window.infoPanel).split("\n");
        // Keeps only digits and dots, so the first line must hold no number but the sum.
        double sum = Double.parseDouble(lines[0].replaceAll("[^0-9.]",""));
        assertTrue(sum < 180);
        // substring(7) drops a seven-character label ahead of the area.
        assertEquals(Math.PI - Math.toRadians(sum),Double.parseDouble(lines[1].substring(7)),1e-4);
        assertTrue(lines[2].startsWith("A = 90.0000, B = "));
        // The whole result shows in the output area, wrapped to its width
        JTextArea output = find(this.window.infoPanel,JTextArea.class);
        assertTrue(output.getUI().getPreferredSize(output).height <= output.getHeight());
    }

    @Test
    void aClickOffAPointAsksForAPoint() throws Exception {
        // After a press off every point, the tool asks again and point 0 stays selected.
        measure(24, 0,0);
        click(0.3,0.3);
        assertEquals("Click on a point.",text(this.window.infoPanel));
        assertTrue(this.points.selected[0]);
        assertEquals(0,this.points.head);
    }
}
