/*
 * Drives cTheme through the Phone helper the way a user would: it writes files into the phone
 * folders, starts the app, waits for each screen by title, and then presses keys or picks list
 * entries. Every test gets a new Phone in setUp, so each one starts from empty folders. After each
 * action a screen call must follow, because press, choose and entries only act on the last screen
 * seen. The tests cover the main menu, installing and removing skins, installing boots, failed
 * copies, and empty or missing card folders.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;

public class CThemeTest {

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        // Each Phone makes a new temporary directory holding folders a, b/skins, b/boots,
        // c/mobile/skins and c/mobile/audio, so no files carry over from one test to the next.
        phone = new Phone();
    }

    /** From the main menu to the list of skins to install. */
    private void installSkinList() throws Exception {
        // Acts on the main menu that start recorded; each screen call after an action records the
        // new screen for the next step.
        phone.select(" > Skins");
        phone.screen("Select an option:");
        phone.choose("Install skin");
        phone.press("Ok");
        phone.screen("Select skin to install:");
    }

    @Test
    public void startOffersTheThreeMenusAndAbout() throws Exception {
        phone.start();
        assertArrayEquals(new String[]{" > Skins", " > Boots", " > Packages"}, phone.entries());

        phone.press("About");
        Alert about = (Alert) phone.screen("About");
        assertTrue(phone.text().contains("cTheme 1.1"));
        assertNotNull(about.getImage());
    }

    @Test
    public void installSkinCopiesTheCardFilesIntoAFreshFolder() throws Exception {
        // X's files are X.ski and X_bg.PNG. X2 and XOld share the X prefix but must not be copied,
        // and stale.png already sits in the target folder.
        phone.write("b/skins/X.ski", "ski");
        phone.write("b/skins/X_bg.PNG", "png");
        phone.write("c/mobile/skins/X/stale.png", "old");
        phone.write("b/skins/X2.ski", "another skin");
        phone.write("b/skins/X2_bg.png", "another skin");
        phone.write("b/skins/XOld/X.ski", "a folder");
        phone.start();

        installSkinList();
        phone.select("X");
        phone.screen("Skin Installed");

        assertEquals("The 'X' skin was installed!", phone.text());
        assertEquals("ski", phone.read("c/mobile/skins/X/X.ski"));
        // The background is read back under its lower-case .png name.
        assertEquals("png", phone.read("c/mobile/skins/X/X_bg.png"));
        // A count of two proves that stale.png is gone and that nothing from X2 or XOld was
        // copied.
        assertEquals(2, phone.file("c/mobile/skins/X").list().length);
    }

    @Test
    public void removeSkinAsksFirstAndNeverOffersMoto() throws Exception {
        // Moto is installed so the test can check that it is left out of the list and survives the
        // delete.
        phone.write("c/mobile/skins/Moto/Moto.ski", "moto");
        phone.write("c/mobile/skins/X/X.ski", "ski");
        phone.start();

        phone.select(" > Skins");
        phone.screen("Select an option:");
        phone.choose("Remove skin");
        phone.press("Ok");
        phone.screen("Select skin to remove:");
        assertArrayEquals(new String[]{"X"}, phone.entries());
        phone.select("X");
        phone.screen("Del skin?");
        phone.press("No");
        phone.screen("Select an option:");
        assertTrue(phone.file("c/mobile/skins/X/X.ski").exists());

        // Pressing No brought back the options list itself, so choose works on it without going
        // through the main menu again.
        phone.choose("Remove skin");
        phone.press("Ok");
        phone.screen("Select skin to remove:");
        phone.select("X");
        phone.screen("Del skin?");
        phone.press("Yes");
        phone.screen("Skin deleted!");

        assertEquals("The 'X' skin was removed!", phone.text());
        assertFalse(phone.file("c/mobile/skins/X").exists());
        assertTrue(phone.file("c/mobile/skins/Moto/Moto.ski").exists());
    }

    @Test
    public void installBootReplacesOnlyTheFilesTheBootHas() throws Exception {
        // The boot has only the wakeup image and the power-down sound. The old goodbye image must
        // stay, and no start-up sound may appear.
        phone.write("b/boots/N/custwakeup.gif", "new wakeup");
        phone.write("b/boots/N/Power~down.mp3", "new down");
        phone.write("a/custwakeup.gif", "old wakeup");
        phone.write("a/custgoodbye.gif", "old goodbye");
        phone.start();

        phone.select(" > Boots");
        phone.screen("Install boot");
        assertArrayEquals(new String[]{"N"}, phone.entries());
        phone.choose("N");
        phone.press("Ok");
        phone.screen("Boot Installed");

        assertEquals("The 'N' boot was installed!", phone.text());
        assertEquals("new wakeup", phone.read("a/custwakeup.gif"));
        // The sound goes to c/mobile/audio, while the image replaced the one in a.
        assertEquals("new down", phone.read("c/mobile/audio/Power~down.mp3"));
        assertEquals("old goodbye", phone.read("a/custgoodbye.gif"));
        assertFalse(phone.file("c/mobile/audio/Cust_Start~up.mp3").exists());
    }

    @Test
    public void aCopyThatFailsShowsAnErrorAndNotInstalled() throws Exception {
        phone.write("b/skins/X.ski", "ski");
        phone.write("b/boots/N/Power~down.mp3", "down");
        // Removing these empty target folders makes the skin copy and the boot copy fail.
        phone.file("c/mobile/skins").delete();
        phone.file("c/mobile/audio").delete();
        phone.start();

        installSkinList();
        phone.select("X");
        phone.screen("Error");
        phone.press("Ok");
        phone.screen("Select an option:");
        phone.press("Back");

        // The main menu has the same title as the options list. screen only accepts a screen other
        // than the last one seen, so this wait succeeds only once Back has really changed the
        // screen.
        phone.screen("Select an option:");
        phone.select(" > Boots");
        phone.screen("Install boot");
        phone.choose("N");
        phone.press("Ok");
        phone.screen("Error");
        phone.press("Ok");
        phone.screen("Select an option:");
    }

    @Test
    public void emptyOrMissingCardFoldersGiveEmptyListsAndOkDoesNothing() throws Exception {
        // b/skins is now missing, while b/boots still exists but is empty, so both cases are
        // covered.
        phone.file("b/skins").delete();
        phone.start();
        installSkinList();
        assertEquals(0, phone.entries().length);
        phone.press("Back");
        phone.screen("Select an option:");
        phone.press("Back");
        phone.screen("Select an option:");

        phone.select(" > Boots");
        Displayable list = phone.screen("Install boot");
        assertEquals(0, phone.entries().length);

        // Ok on an empty boot list must do nothing. After half a second the same list is still
        // current, and folder a is still empty.
        phone.press("Ok");
        Phone.sleep(500);
        assertSame(list, phone.current());
        assertEquals(Arrays.asList(), Arrays.asList(phone.file("a").list()));
    }
}
