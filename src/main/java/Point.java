/**
 * Holds a position as a pair of double coordinates.
 */
final class Point {
  public double x, y;
}
