/*
 * Fixed store of 200 objects held in parallel arrays indexed by slot. Two singly linked lists run
 * through next: the used list starts at head and the free list starts at free, and -1 ends each
 * list. reset puts every slot on the free list and leaves the used list empty. release moves one
 * slot from the used list to the front of the free list. getText walks the used list.
 */
import java.awt.Color;

public final class ObjectStore {
  final static int OBJECT_MAX = 200;
  public int[] types;
  public int[] sources;
  public int[] targets;
  public int[] next;
  public String[] texts;
  public boolean[] visible;
  public double[] xs;
  public double[] ys;
  public double[] radii;
  public double[] angles;
  public double[] weights;
  public boolean[] filled;
  public boolean[] dashed;
  public int[] layers;
  public Color[] colors;
  public int head;
  public int free;

  public ObjectStore() {
    this.types = new int[OBJECT_MAX];
    this.sources = new int[OBJECT_MAX];
    this.targets = new int[OBJECT_MAX];
    this.next = new int[OBJECT_MAX];
    this.texts = new String[OBJECT_MAX];
    this.visible = new boolean[OBJECT_MAX];
    this.xs = new double[OBJECT_MAX];
    this.ys = new double[OBJECT_MAX];
    this.radii = new double[OBJECT_MAX];
    this.angles = new double[OBJECT_MAX];
    this.weights = new double[OBJECT_MAX];
    this.filled = new boolean[OBJECT_MAX];
    this.dashed = new boolean[OBJECT_MAX];
    this.layers = new int[OBJECT_MAX];
    this.colors = new Color[OBJECT_MAX];
    this.reset();
  }

  public final void reset() {
    int counter;

    // Links the slots into the chain 0, 1, ..., 199; the line after head and free then ends the
    // chain at slot 199 with -1.
    for (counter = OBJECT_MAX; --counter >= 0; ) {
      this.next[counter] = counter + 1;
    }
    this.head = -1;
    this.free = 0;
    this.next[OBJECT_MAX - 1] = -1;
  }

  // Unlinks an entry from the used list and puts it at the front of the free list, as
  // PointPool.release does.
  public final void release(int counter) {
    // If the slot is not the head, the loop scans the whole used list, remembering the node whose
    // next is the slot, and then links around it. For example, with the list 5, 9, 2, releasing 2
    // sets backCount to 9 and next[9] to -1.
    int backCount, scan;
    if (this.head == counter) {
      this.head = this.next[this.head];
    } else {
      for (backCount = 0, scan = this.head;
           this.next[scan] != -1;
           scan = this.next[scan]) {
        if (this.next[scan] == counter) backCount = scan;
      }
      this.next[backCount] = this.next[counter];
    }
    this.next[counter] = this.free;
    this.free = counter;
  }

  // Concatenates the texts of visible entries, the last in the list coming first.
  public final String getText() {
    int counter;
    String message = "";

    // Prepending reverses the order: a visible list A then B gives "BA". Hidden entries are
    // skipped, and an empty list gives "".
    for (counter = this.head; counter != -1; counter = this.next[counter]) {
      if (this.visible[counter]) {
        message = texts[counter] + message;
      }
    }
    return message;
  }
}
