/*
 * Starts the desktop tool: main hands showWindow to the Swing event thread, which builds a 600×400
 * CodecFrame and exits the process when it closes.
 */
package love.digimon;

import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import love.digimon.ui.CodecFrame;

/**
 * 数码宝贝世界：复原解码
 * 复原解码
 */
public class AppLauncher {

    public static void showWindow() {
        CodecFrame codecFrame = new CodecFrame("数码宝贝世界：复原解码：复原解码");
        codecFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        codecFrame.setSize(600, 400);
        // Halving the spare screen space centres the window, e.g. a 1920-pixel-wide screen gives x
        // = (1920 − 600) >> 1 = 660.
        codecFrame.setBounds((Toolkit.getDefaultToolkit().getScreenSize().width - 600) >> 1,
                (Toolkit.getDefaultToolkit().getScreenSize().height - 400) >> 1, 600, 400);
        codecFrame.setVisible(true);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(AppLauncher::showWindow);
    }
}
