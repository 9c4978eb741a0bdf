/**
 * Holds a width and a height as doubles.
 */
final class Size {
  public Size() {}

  public double width, height;
}
