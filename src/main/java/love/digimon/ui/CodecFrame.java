/*
 * Swing window whose two buttons convert a chosen file to and from a ".乐西" file. Encoding
 * Base64-encodes the bytes twice and puts four bytes in front that pack the original extension.
 * Decoding reads that header back through extractExtension, drops it, decodes twice and writes the
 * result beside the source under the restored extension. Both handlers share lastDirectory, so
 * each file chooser opens where the previous pick was made, and both append their result to
 * outputArea.
 */
package love.digimon.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class CodecFrame extends JFrame {

    /**
     * Running log in the centre of the window; each successful conversion adds one line.
     */
    private final JTextArea outputArea = new JTextArea();
    /**
     * Folder of the last selected file, shared by both buttons; while it is null the chooser opens
     * its default directory.
     */
    private String lastDirectory = null;

    public CodecFrame(String title) {
        super(title);
        // The icon must be on the classpath, otherwise requireNonNull throws and the frame is
        // never built.
        this.setIconImage(new ImageIcon(Objects.requireNonNull(this.getClass().getResource("/kgbp.png"))).getImage());

        final String tipTitle = "提醒";
        final String tipMessage = "请选择文件!";

        Container container = this.getContentPane();
        container.setLayout(new BorderLayout());

        // 数码化按钮
        JButton digimoniseBtn = new JButton("数码化(一般不选这个)");
        digimoniseBtn.setPreferredSize(new Dimension(200, 30));

        // 解码复原按钮
        JButton decodingBtn = new JButton("解码并复原");
        decodingBtn.setPreferredSize(new Dimension(200, 30));

        JPanel core = new JPanel();
        core.setLayout(new FlowLayout());
        core.add(digimoniseBtn);
        core.add(decodingBtn);

        // 控制面板
        container.add(core, BorderLayout.NORTH);
        container.add(outputArea, BorderLayout.CENTER);

        // 初次输出
        outputArea.setFont(new Font("微软雅黑", Font.PLAIN, 17));
        outputArea.append("若您需解码并复原，请选择「.乐西」的文件并等待~\n");

        digimoniseBtn.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(lastDirectory);
            chooser.showOpenDialog(this);
            File file = chooser.getSelectedFile();
            // Cancelling the dialog leaves no selection, so a warning is shown and nothing is
            // read.
            if (file == null) {
                JOptionPane.showMessageDialog(this, tipMessage, tipTitle, JOptionPane.WARNING_MESSAGE);
                return;
            }
            lastDirectory = file.getParent();
            final String path = file.getAbsolutePath();

            String str = null;
            try {
                // 有效性验证
                checkNotEmpty(path);

                Path raw_path = Paths.get(path);

                // 读文件内容(字节)
                byte[] content = Files.readAllBytes(raw_path);

                // 数码化
                byte[] buf1 = Base64.getEncoder().encode(content);
                // Second encoding pass; the decode handler must apply exactly two decode passes to
                // match.
                byte[] buf2 = Base64.getEncoder().encode(buf1);

                // 文件名: xxx.乐西
                String fileName = raw_path.getFileName().toString();
                // The extension may have at most four characters because the header packs one
                // character per byte into a four-byte int; e.g. "a.json" gives 6 − 1 = 5 and
                // passes, while "a.jsonx" gives 6 and is rejected.
                if (fileName.lastIndexOf(".") < 0 || fileName.length() - fileName.lastIndexOf(".") > 5)
                    throw new IllegalArgumentException("文件须有不超过四个字符的扩展名：" + fileName);
                String newFileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".乐西";

                // 扩展名(保留值)
                byte[] headBytes = intToBytes(Integer.parseInt(toHex(fileName.substring(fileName.lastIndexOf(".") + 1)), 16));

                // 连接 扩展名、数码内容
                byte[] allContent = new byte[headBytes.length + buf2.length];
                System.arraycopy(headBytes, 0, allContent, 0, headBytes.length);
                System.arraycopy(buf2, 0, allContent, headBytes.length, buf2.length);

                // 写入
                Files.write(Paths.get(raw_path.getParent().toString(), newFileName), allContent);
                str = raw_path.getParent().toString() + File.separator + newFileName;
            } catch (IOException | IllegalArgumentException exception) {
                exception.printStackTrace();
                JOptionPane.showMessageDialog(this, "数码化失败：" + exception.getMessage(), tipTitle, JOptionPane.ERROR_MESSAGE);
                return;
            }

            String msg = "数码化成功，路径为：" + str;
            outputArea.append(msg + "\n");
            JOptionPane.showMessageDialog(this, msg, tipTitle, JOptionPane.INFORMATION_MESSAGE);
        });

        decodingBtn.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(lastDirectory);
            chooser.showOpenDialog(this);
            File file = chooser.getSelectedFile();
            if (file == null) {
                JOptionPane.showMessageDialog(this, tipMessage, tipTitle, JOptionPane.WARNING_MESSAGE);
                return;
            }
            lastDirectory = file.getParent();
            final String path = file.getAbsolutePath();

            String str = null;
            try {
                // 读文件内容
                byte[] content = Files.readAllBytes(Paths.get(path));

                // 获扩展名
                String fileExName = extractExtension(content);

                // 有效性验证
                checkNotEmpty(path, fileExName);

                // 根据读取到的扩展名替换最后一个点后面的东西
                String newPath = path.substring(0, path.lastIndexOf(".") + 1) + fileExName;

                // 截取文件的实际内容(去掉前四位的扩展名值)
                byte[] buf = Arrays.copyOfRange(content, 4, content.length);
                try {
                    // 两次解码
                    Files.write(Paths.get(newPath), Base64.getDecoder().decode(Base64.getDecoder().decode(buf)), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(this, "解码失败：" + ex.getMessage(), tipTitle, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                str = newPath;
            } catch (IOException ioException) {
                ioException.printStackTrace();
                JOptionPane.showMessageDialog(this, "解码失败：" + ioException.getMessage(), tipTitle, JOptionPane.ERROR_MESSAGE);
                return;
            }

            String msg = "解码成功，文件路径为：" + str;
            outputArea.append(msg + "\n");
            JOptionPane.showMessageDialog(this, msg, tipTitle, JOptionPane.INFORMATION_MESSAGE);
        });

    }

    /**
     * Throws IllegalArgumentException for a null argument or an empty String; other objects are
     * only checked for null, and each varargs element is checked by one recursive call.
     */
    private static void checkNotEmpty(Object text, Object... texts) {
        if (text == null)
            throw new IllegalArgumentException("参数不能为空");

        if (text instanceof String && ((String) text).length() == 0)
            throw new IllegalArgumentException("参数不能为空");

        if (texts != null)
            for (Object obj : texts)
                checkNotEmpty(obj);
    }

    /**
     * Appends each char code in hex with no padding, so a code below 0x10 gives one digit and a
     * non-ASCII char gives up to four.
     */
    private static String toHex(String str) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray())
            sb.append(Integer.toHexString(c));
        return sb.toString().toUpperCase();
    }

    /**
     * Little-endian: byte i holds bits 8i to 8i+7, so 0x747874 becomes {0x74, 0x78, 0x74, 0x00}.
     */
    private static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) (value >> (i << 3));
        return bytes;
    }

    /**
     * Undoes intToBytes by reading indexes 3 down to 0, so the highest byte becomes the first
     * character, and drops zero bytes left unused by short extensions: {0x74, 0x78, 0x74, 0x00}
     * gives "" + "t" + "x" + "t" = "txt". Each byte is widened to a char, so only codes below 0x80
     * come back unchanged.
     */
    public static String extractExtension(byte[] content) {
        String fourth = String.valueOf((char) content[0]);
        String third = String.valueOf((char) content[1]);
        String second = String.valueOf((char) content[2]);
        String first = String.valueOf((char) content[3]);
        if (first.equals("\0")) first = "";
        if (second.equals("\0")) second = "";
        if (third.equals("\0")) third = "";
        if (fourth.equals("\0")) fourth = "";
        return first + second + third + fourth;
    }
}
