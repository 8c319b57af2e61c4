/*
 * Drives the real window launched through AppLauncher: each test clicks its two buttons, picks
 * files in the file chooser inside a per-test temporary folder, and checks the dialogs, the log
 * text box and the files on disk. onSetUp starts a fresh application and finds its CodecFrame. The
 * helpers choose, digimonise and requireError chain a button click, a file selection and the
 * confirming dialog. digimonise leaves pic.乐西 beside pic.png, and the decode and failure tests
 * reuse that file.
 */
package love.digimon;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.assertj.swing.finder.WindowFinder.findFrame;
import static org.assertj.swing.launcher.ApplicationLauncher.application;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.assertj.swing.junit.testcase.AssertJSwingJUnitTestCase;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import love.digimon.ui.CodecFrame;

/**
 * 通过 AppLauncher 打开的真实窗口，测试每项功能
 */
public class AppLauncherTest extends AssertJSwingJUnitTestCase {

    private static final String DIGIMONISE = "数码化(一般不选这个)";
    private static final String DECODE = "解码并复原";
    /**
     * Mixes a zero byte, a negative byte, CR/LF and 127, so the round trip must keep raw bytes
     * exactly.
     */
    private static final byte[] ORIGINAL = {(byte) 0x89, 'P', 'N', 'G', 0, -1, 13, 10, 26, 127};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FrameFixture window;

    @Override
    protected void onSetUp() {
        application(AppLauncher.class).start();
        // The frame is found by class right after launch, so every test works on a newly started
        // window.
        window = findFrame(CodecFrame.class).using(robot());
    }

    @Test
    public void startOpensCentredWindowWithIconButtonsAndFirstLine() {
        window.requireTitle("数码宝贝世界：复原解码：复原解码");
        int width = Toolkit.getDefaultToolkit().getScreenSize().width;
        int height = Toolkit.getDefaultToolkit().getScreenSize().height;
        // Expects the 600x400 frame centred: on a 1920x1080 screen x = (1920-600)>>1 = 660 and y =
        // (1080-400)>>1 = 340.
        assertThat(window.target().getBounds()).isEqualTo(new Rectangle((width - 600) >> 1, (height - 400) >> 1, 600, 400));
        assertThat(window.target().getIconImage()).isNotNull();
        window.button(withText(DIGIMONISE)).requireEnabled();
        window.button(withText(DECODE)).requireEnabled();
        window.textBox().requireText("若您需解码并复原，请选择「.乐西」的文件并等待~\n");
    }

    @Test
    public void digimoniseWritesExtensionThenContentEncodedTwice() throws Exception {
        File digimon = digimonise();

        byte[] written = Files.readAllBytes(digimon.toPath());
        // The header is the source extension reversed ("png" gives g, n, p) ended by a zero byte;
        // everything after it is Base64 applied twice.
        assertThat(Arrays.copyOfRange(written, 0, 4)).containsExactly('g', 'n', 'p', 0);
        byte[] body = Arrays.copyOfRange(written, 4, written.length);
        assertThat(Base64.getDecoder().decode(Base64.getDecoder().decode(body))).isEqualTo(ORIGINAL);
        assertThat(window.textBox().text()).endsWith("数码化成功，路径为：" + digimon.getAbsolutePath() + "\n");
    }

    @Test
    public void decodeRestoresOriginalFileBesideIt() throws Exception {
        File digimon = digimonise();
        File restored = new File(folder.getRoot(), "pic.png");
        // digimonise keeps pic.png, so it is removed here to prove that decoding recreates it next
        // to the .乐西 file.
        Files.delete(restored.toPath());

        choose(DECODE).selectFile(digimon).approve();
        String msg = "解码成功，文件路径为：" + restored.getAbsolutePath();
        window.optionPane().requireInformationMessage().requireMessage(msg).okButton().click();

        assertThat(Files.readAllBytes(restored.toPath())).isEqualTo(ORIGINAL);
        assertThat(window.textBox().text()).endsWith(msg + "\n");

        // Filling the target with zeros at twice the length checks that a second decode overwrites
        // and truncates an existing file instead of failing or leaving trailing bytes.
        Files.write(restored.toPath(), new byte[ORIGINAL.length * 2]);
        choose(DECODE).selectFile(digimon).approve();
        window.optionPane().okButton().click();
        assertThat(Files.readAllBytes(restored.toPath())).isEqualTo(ORIGINAL);
    }

    @Test
    public void failuresShowAnErrorInsteadOfSuccess() throws Exception {
        File digimon = digimonise();
        // A directory named pic.png takes the restore path, so decoding cannot write its output
        // there.
        Files.delete(new File(folder.getRoot(), "pic.png").toPath());
        folder.newFolder("pic.png");
        requireError(DECODE, digimon);
        // In the same way, a directory blocks the .乐西 output path for note.txt.
        folder.newFolder("note.乐西");
        requireError(DIGIMONISE, folder.newFile("note.txt"));
        requireError(DIGIMONISE, folder.newFile("TODO"));
        requireError(DIGIMONISE, folder.newFile("index.shtml"));
        // Error reports must not put a bare null into the log.
        assertThat(window.textBox().text()).doesNotContain("null");
    }

    @Test
    public void cancelOnEitherButtonWarnsAndWritesNothing() {
        for (String button : new String[] {DIGIMONISE, DECODE}) {
            choose(button).cancel();
            window.optionPane().requireWarningMessage().requireMessage("请选择文件!").okButton().click();
        }
        // Neither cancel may create any file in the temporary folder.
        assertThat(folder.getRoot().list()).isEmpty();
    }

    private File digimonise() throws Exception {
        File file = folder.newFile("pic.png");
        Files.write(file.toPath(), ORIGINAL);
        choose(DIGIMONISE).selectFile(file).approve();
        // The output keeps the base name and replaces the extension with .乐西.
        File digimon = new File(folder.getRoot(), "pic.乐西");
        window.optionPane().requireInformationMessage()
                .requireMessage("数码化成功，路径为：" + digimon.getAbsolutePath()).okButton().click();
        return digimon;
    }

    private void requireError(String button, File file) {
        choose(button).selectFile(file).approve();
        window.optionPane().requireErrorMessage().okButton().click();
    }

    private JFileChooserFixture choose(String button) {
        window.button(withText(button)).click();
        // Pointing the chooser at the temporary folder lets selectFile reach the test files.
        return window.fileChooser().setCurrentDirectory(folder.getRoot());
    }
}
