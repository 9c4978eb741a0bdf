/**
 * Holds a segment's two endpoint coordinates plus an integer id.
 */
final class Segment {
  public double startX, startY;
  public double endX, endY;
  public int id;
}
