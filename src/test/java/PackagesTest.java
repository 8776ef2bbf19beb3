/*
 * Checks that a package made from an installed or card skin or boot can later be opened to restore
 * those files. The tests build packages through the Packages menu, then read them back in the same
 * binary layout. Each package is an int count of files, then for each file a UTF name, an int
 * length and the bytes, with nothing after. Most tests create a package, delete the source files,
 * open the package, and check that the files are back in place.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class PackagesTest {

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
    }

    /**
     * Both waits use the title Create Package. The second one matches only the result form,
     * because screen skips the list that was last seen.
     */
    private void create(String entry) throws Exception {
        phone.select(" > Packages");
        phone.screen("Packages");
        phone.choose("Create Package to transfer");
        phone.press("Ok");
        phone.screen("Create Package");
        phone.select(entry);
        phone.screen("Create Package");
        assertEquals("The package to transfer was create!", phone.text());
        phone.press("Ok");
        phone.screen("Packages");
    }

    /**
     * Choosing entry in the Open Package list must lead to a list with that title, holding exactly
     * one package.
     */
    private void open(String entry, String list, String pkg) throws Exception {
        phone.choose("Open Package");
        phone.press("Ok");
        phone.screen("Open Package");
        phone.select(entry);
        phone.screen(list);
        assertArrayEquals(new String[]{pkg}, phone.entries());
        phone.choose(pkg);
        phone.press("Ok");
    }

    /** The files in a package, by name, read in its own format. */
    private Map<String, String> unpack(String path) throws Exception {
        Map<String, String> files = new LinkedHashMap<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(phone.file(path)))) {
            // The count comes first, so a count of zero or less gives an empty map. A package
            // holding one file "a" with content "x" is the int 1, then "a" as a two-byte length
            // plus one byte, then the int 1, then the byte 'x'.
            for (int n = in.readInt(); n > 0; n--) {
                String name = in.readUTF();
                byte[] bytes = new byte[in.readInt()];
                // Throws EOFException if the package is shorter than the length it states.
                in.readFully(bytes);
                files.put(name, new String(bytes, "UTF-8"));
            }
            // No bytes may follow the last file.
            assertEquals(-1, in.read());
        }
        return files;
    }

    @Test
    public void anInstalledSkinComesBackFromItsPackage() throws Exception {
        phone.write("c/mobile/skins/X/X.ski", "ski");
        phone.write("c/mobile/skins/X/X_bg.png", "png");
        phone.start();
        create(" from installed Skin");

        // The files and then the folder are deleted, so the package alone has to recreate the
        // whole folder.
        phone.file("c/mobile/skins/X/X.ski").delete();
        phone.file("c/mobile/skins/X/X_bg.png").delete();
        phone.file("c/mobile/skins/X").delete();
        open(" from Skin", " from installed Skin", "X");
        phone.screen("Skin Installed");
        assertEquals("The 'X' skin was installed!", phone.text());
        String[] installed = phone.file("c/mobile/skins/X").list();
        // File.list gives no set order, so the names are sorted before they are compared.
        Arrays.sort(installed);
        assertArrayEquals(new String[]{"X.ski", "X_bg.png"}, installed);
        assertEquals("ski", phone.read("c/mobile/skins/X/X.ski"));
        assertEquals("png", phone.read("c/mobile/skins/X/X_bg.png"));
    }

    @Test
    public void aCardBootComesBackFromItsPackageAndStaysOneEntry() throws Exception {
        phone.write("b/boots/N/custwakeup.gif", "wakeup");
        phone.write("b/boots/N/Cust_Start~up.mp3", "start");
        phone.start();
        create(" from Boot on Transflash");

        phone.file("b/boots/N/custwakeup.gif").delete();
        phone.file("b/boots/N/Cust_Start~up.mp3").delete();
        phone.file("b/boots/N").delete();
        open(" from Boot", " from actual Boot", "N");
        phone.screen("Boot Installed");
        assertEquals("The 'N' boot was installed!", phone.text());
        assertEquals("wakeup", phone.read("a/custwakeup.gif"));
        assertEquals("start", phone.read("c/mobile/audio/Cust_Start~up.mp3"));

        // After the restore, the boot list still shows N as its only entry.
        phone.press("Ok");
        phone.screen("Select an option:");
        phone.select(" > Boots");
        phone.screen("Install boot");
        assertArrayEquals(new String[]{"N"}, phone.entries());
    }

    @Test
    public void theBootInUseIsPackedWithTheFilesThatExist() throws Exception {
        // Only two of the boot files exist, so the package must hold exactly those two.
        phone.write("a/custwakeup.gif", "wakeup");
        phone.write("c/mobile/audio/Power~down.mp3", "down");
        phone.start();
        create(" from actual Boot");

        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("custwakeup.gif", "wakeup");
        expected.put("Power~down.mp3", "down");
        assertEquals(expected, unpack("b/boots/Boot.pkg"));
    }

    @Test
    public void aCardSkinIsPackedWithItsFilesAndNoPackage() throws Exception {
        phone.write("b/skins/X.ski", "ski");
        phone.write("b/skins/X_bg.PNG", "png");
        // An earlier X.pkg sits next to the skin files and must not be packed into the new X.pkg.
        // X2 gets a package of its own.
        phone.write("b/skins/X.pkg", "an earlier package");
        phone.write("b/skins/X2.ski", "ski2");
        phone.start();
        create(" from Skin on Transflash");

        Map<String, String> files = unpack("b/skins/X.pkg");
        // Each expected file is removed as it is checked, so a size of zero afterwards proves
        // nothing else was packed. The PNG name keeps its upper-case extension inside the package.
        assertEquals("ski", files.remove("X.ski"));
        assertEquals("png", files.remove("X_bg.PNG"));
        assertEquals(0, files.size());
        assertEquals(Collections.singletonMap("X2.ski", "ski2"), unpack("b/skins/X2.pkg"));
    }
}
