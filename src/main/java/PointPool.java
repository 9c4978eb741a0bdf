/**
 * Pool of 200 point slots in parallel arrays, with the same used and free lists threaded through
 * next as in ObjectStore. reset also gives each slot a fixed label that stays with that index.
 */
public final class PointPool {
  final static int POINT_MAX = 200;
  public double[] xs;
  public double[] ys;
  public double[] angles;
  public int[] next;
  public boolean[] selected;
  public boolean[] active;
  public int[] types;
  public String[] labels;
  public int[] sides;
  public int[] lengths;
  public int[] marks;
  public int[] ranks;
  public int[] counts;
  public int head;
  public int free;

  public PointPool() {
    this.xs = new double[POINT_MAX];
    this.ys = new double[POINT_MAX];
    this.angles = new double[POINT_MAX];
    this.next = new int[POINT_MAX];
    this.selected = new boolean[POINT_MAX];
    this.active = new boolean[POINT_MAX];
    this.types = new int[POINT_MAX];
    this.labels = new String[POINT_MAX];
    this.sides = new int[POINT_MAX];
    this.lengths = new int[POINT_MAX];
    this.marks = new int[POINT_MAX];
    this.ranks = new int[POINT_MAX];
    this.counts = new int[POINT_MAX];
    this.reset();
  }

  public final void reset() {
    int counter;
    char charLetter;

    for (counter = POINT_MAX; --counter >= 0; ) {
      this.next[counter] = counter + 1;
      // The letter comes from the index mod 26, and from index 26 up the quotient is appended: 0
      // gives "A", 25 "Z", 26 "A1", 53 "B2".
      charLetter = (char)('A' + (counter - 26 * (counter / 26)));
      labels[counter] = "" + charLetter;
      if (counter > 25) labels[counter] = labels[counter] + counter / 26;
    }
    this.head = -1;
    this.free = 0;
    this.next[POINT_MAX - 1] = -1;
  }

  // Unlinks an entry from the used list and puts it at the front of the free list.
  public final void release(int counter) {
    int backCount, scan;
    if (this.head == counter) {
      this.head = this.next[this.head];
      this.next[counter] = this.free;
      this.free = counter;
    } else {
      for (backCount = 0, scan = this.head;
           this.next[scan] != -1;
           scan = this.next[scan]) {
        if (this.next[scan] == counter) backCount = scan;
      }
      this.next[backCount] = this.next[counter];
      this.next[counter] = this.free;
      this.free = counter;
    }
  }
}
