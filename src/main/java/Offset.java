/**
 * Holds a displacement as its x and y deltas.
 */
final class Offset {
  public double dx, dy;
}
