/*
 * Shows status messages and results, and can collect one value from the user. showMessage puts
 * text into the border title, resets the colours and hides the prompt. setOutput fills the
 * read-only output area. showPrompt reveals a label and an input field, and readInRange parses
 * that field. All positions are absolute, so setPanelSize must run before anything is visible; it
 * also applies the owner's font to the children and the border title.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/*
 * The CommandPanel is where messages are displayed to
 * the user during execution of the program.
 */
final class CommandPanel extends JPanel implements ActionListener {
  private NonEuclid owner;
  private JTextArea outputArea;

  private JTextField inputField;
  private JLabel promptLabel;
  private TitledBorder border;
  /**
   * Set to true only as the last step of the constructor; actionPerformed returns at once while it
   * is false.
   */
  public boolean ready = false;

  public CommandPanel(NonEuclid owner) {
    this.owner = owner;
    this.setLayout(null);
    this.border = BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
      "Command"
    );
    this.border.setTitleJustification(TitledBorder.LEFT);

    this.setBorder(this.border);
    // The rows and columns given here only set a preferred size; setPanelSize overwrites the
    // bounds.
    this.outputArea = new JTextArea("", 100, 20);
    this.inputField = new JTextField(8);
    this.promptLabel = new JLabel("");
    this.outputArea.setLineWrap(true);
    this.outputArea.setWrapStyleWord(true);
    this.outputArea.setEditable(false);
    this.inputField.setEditable(true);
    // The prompt label and input field start hidden; showPrompt shows them and showMessage hides
    // them again.
    this.inputField.setVisible(false);
    this.promptLabel.setVisible(false);
    this.setBackground(NonEuclid.backgroundColor);
    this.promptLabel.setBackground(NonEuclid.backgroundColor);
    this.inputField.setBackground(Color.white);
    this.setForeground(Color.black);
    this.promptLabel.setForeground(Color.black);
    this.inputField.setForeground(Color.black);

    // Add the components to the panel
    this.add(outputArea);
    this.add(inputField);
    this.add(promptLabel);
    this.ready = true;
  }

  /**
   * Places the output area below the border title and the prompt row along the bottom edge. For
   * example, with lineHeight 16, charWidth 8 and height 200: y1 20, h2 20, y2 174, w2 88, x2 93,
   * w3 64, and the output area is 149 high.
   */
  public final void setPanelSize(int width, int height) {
    this.setSize(width, height);
    int y1 = owner.lineHeight + 4;
    int w2 = owner.charWidth * 11;
    int h2 = owner.lineHeight + 4;
    int y2 = height - 6 - h2;
    int x2 = 5 + w2;
    int w3 = owner.charWidth * 8;
    this.outputArea.setBounds(5, y1, width - 10, y2 - y1 - 5);
    this.promptLabel.setBounds(10, y2, w2, h2);
    this.inputField.setBounds(x2, y2, w3, h2);
    this.outputArea.setFont(owner.font);
    this.promptLabel.setFont(owner.font);
    this.inputField.setFont(owner.font);
    this.border.setTitleFont(owner.font);
  }

  /**
   * Resets the output colours to black on gray, undoing any earlier setOutputColor, and shows the
   * message as the border title.
   */
  public final void showMessage(String message) {
    this.outputArea.setForeground(Color.black);
    this.outputArea.setBackground(NonEuclid.backgroundColor);
    this.border.setTitle(message);
    this.inputField.setVisible(false);
    this.promptLabel.setVisible(false);
    this.repaint();
  }

  public final void setOutput(String text) {
    this.outputArea.setText(text);
  }

  public final void showPrompt(String label, String defaultValue) {
    this.promptLabel.setText(label);
    this.inputField.setText(defaultValue);
    this.inputField.setVisible(true);
    this.promptLabel.setVisible(true);
  }

  /**
   * The background comes from the owner's canvasBackground, which is black by default, and the
   * given color is drawn on top of it.
   */
  public final void setOutputColor(Color color) {
    this.outputArea.setForeground(color);
    this.outputArea.setBackground(owner.canvasBackground);
  }

  /**
   * The accepted range excludes min and includes max: with min 0 and max 1, an input of 0 throws,
   * 0.5 and 1 are returned. Text that does not parse makes Double.valueOf throw, and that
   * exception passes straight to the caller.
   */
  public final double readInRange(double min, double max)
    throws Exception {
    double checkVal;
    checkVal = Double.valueOf(this.inputField.getText()).doubleValue();
    if (!(checkVal <= min) && !(checkVal > max)) return checkVal;
    else throw new Exception("Out of range");
  }

  /**
   * Beyond the readiness check, this handler has no effect.
   */
  public final void actionPerformed(ActionEvent ev) {
    if (!this.ready) return;
  }
}
