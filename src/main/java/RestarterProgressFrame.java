/*
 * Shows a fixed-size, centred window holding one progress bar whose titled border names the
 * current step. The owner updates the value (0 to 100) and the title while working, and calls
 * ugasi to close the window and end the process.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.border.TitledBorder;

class RestarterProgressFrame extends JFrame {

    final static int PROGRESS_MINIMUM = 0;
    final static int PROGRESS_MAXIMUM = 100;

    private Container content;
    private JProgressBar progressBar;
    private TitledBorder titledBorder;

    public RestarterProgressFrame(String title) {
        super(title);
        //Ignore the user's attempts to close the window
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        content = this.getContentPane();
        progressBar = new JProgressBar();
        titledBorder = BorderFactory.createTitledBorder("Brisanje starih komponenti...");
        progressBar.setBorder(titledBorder);
        content.add(progressBar, BorderLayout.NORTH);
        setSize(300, 100);
        setResizable(false);
        setLocationRelativeTo(null);
        setValueProgressBar(PROGRESS_MINIMUM);
        // The frame starts hidden; the caller must call setVisible(true).
        setVisible(false);
    }

    public void setTitleOfBorder(String sTitle) {
        titledBorder.setTitle(sTitle);
        // Changing a TitledBorder's title does not repaint the component by itself.
        repaint();
    }

    public void setValueProgressBar(int iValue) {
        progressBar.setValue(iValue);
        // String painting shows the value as a percentage on the bar.
        progressBar.setStringPainted(true);
    }

    public int getValueProgressBar() {
        return progressBar.getValue();
    }

    //Close the window and exit the application.
    public void ugasi() {
        // Switching to EXIT_ON_CLOSE makes the closing event below terminate the JVM rather than
        // be ignored.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        this.dispatchEvent(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));
    }

}
