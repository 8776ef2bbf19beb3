import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone for the tests: MicroEmulator's Headless loads the real cTheme over phone folders
 * (a, b, c) in a new temporary directory, and the test drives the shown screens as a user does.
 */
final class Phone {

    private final File root;
    private MIDlet midlet;
    private Displayable shown;

    /**
     * Must run before start: user.home points MicroEmulator's file system at a new temporary
     * folder. The roots a, b and c sit under it.
     */
    Phone() throws IOException {
        File home = Files.createTempDirectory("ctheme").toFile();
        System.setProperty("user.home", home.getPath());
        root = new File(home, ".microemulator/filesystem");
        for (String dir : new String[]{"a", "b/skins", "b/boots", "c/mobile/skins", "c/mobile/audio"}) {
            new File(root, dir).mkdirs();
        }
    }

    /** Starts cTheme and waits for its main menu. */
    Displayable start() {
        // The system class loader lets the test read cTheme's static labels from the same class
        // the emulator runs.
        Headless.main(new String[]{"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "cTheme"});
        midlet = MIDletBridge.getCurrentMIDlet();
        return screen(cTheme.lblSelOpt);
    }

    /** Waits for a screen other than the last one seen, with this title. */
    Displayable screen(String title) {
        // Polls every 20 ms and gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            // A screen must differ from the last one seen. A step that leaves the same screen
            // object up can't be waited for and times out.
            if (d != null && d != shown && title.equals(d.getTitle())) {
                shown = d;
                return d;
            }
            sleep(20);
        }
        throw new AssertionError("no screen '" + title + "'; shown: " + (current() == null ? null : current().getTitle()));
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses the soft key with this label on the last screen seen. */
    void press(String label) throws Exception {
        // getCommands is read by reflection because it isn't public API.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(shown)) {
            if (label.equals(((Command) c).getLabel())) {
                fire((Command) c);
                return;
            }
        }
        throw new AssertionError("no command '" + label + "' on " + shown.getTitle());
    }

    /** Moves the list's cursor to this entry. */
    void choose(String entry) {
        // The last screen seen must be a List.
        List list = (List) shown;
        for (int i = 0; i < list.size(); i++) {
            if (entry.equals(list.getString(i))) {
                // Only moves the cursor; no command is fired.
                list.setSelectedIndex(i, true);
                return;
            }
        }
        throw new AssertionError("no entry '" + entry + "' in " + list.getTitle());
    }

    /** Chooses the entry and presses the select key on it. */
    void select(String entry) {
        choose(entry);
        fire(List.SELECT_COMMAND);
    }

    private void fire(Command command) {
        // The command reaches cTheme's listener on the test thread, as a key press would.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(command, shown);
    }

    String[] entries() {
        List list = (List) shown;
        String[] s = new String[list.size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = list.getString(i);
        }
        return s;
    }

    /** The text of the last screen seen, a form or an alert. */
    String text() {
        // Form items are taken as StringItems, joined with no separator.
        if (shown instanceof Alert) {
            return ((Alert) shown).getString();
        }
        Form form = (Form) shown;
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            s.append(((StringItem) form.get(i)).getText());
        }
        return s.toString();
    }

    File file(String path) {
        return new File(root, path);
    }

    void write(String path, String content) throws IOException {
        File f = file(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    String read(String path) throws IOException {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
