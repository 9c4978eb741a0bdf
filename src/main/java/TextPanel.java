/*
 * Read-only scrolling view that shows an ObjectStore's combined text. setPanelSize gives the
 * scroll pane and the text area the full panel size and applies the owner's font. showText
 * replaces the whole contents each time it is called.
 */
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class TextPanel extends JPanel {
  private NonEuclid owner;
  private JTextArea textArea;
  private JScrollPane scrollPane;

  public TextPanel(NonEuclid owner) {
    this.owner = owner;
    setLayout(null);
    this.textArea = new JTextArea();
    this.scrollPane = new JScrollPane(textArea);

    setBackground(NonEuclid.backgroundColor);
    textArea.setBackground(NonEuclid.backgroundColor);
    textArea.setForeground(Color.black);
    add(scrollPane);
    textArea.setEditable(false);
  }

  public final void setPanelSize(int width, int height) {
    setSize(width, height);
    textArea.setFont(this.owner.font);
    // Under the null layout the scroll pane has no size until this call gives it the full panel.
    textArea.setBounds(0, 0, width, height);
    scrollPane.setBounds(0, 0, width, height);
  }

  public final void showText(ObjectStore objectStore) {
    this.textArea.setText(objectStore.getText());
  }
}
