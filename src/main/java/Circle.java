/**
 * Holds a circle as its centre coordinates and radius.
 */
final class Circle {
  public double centerX, centerY;
  public double radius;
}
