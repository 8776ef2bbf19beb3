import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** In a JVM of its own: the Portuguese labels, once set, stay for the JVM's life. */
public class PortugueseTest {

    @Test
    public void aPortugueseLocaleGivesPortugueseLabels() throws Exception {
        // Must be set before Phone starts cTheme. The labels are fixed on first load, so this test
        // needs its own JVM.
        System.setProperty("microedition.locale", "pt-BR");
        Phone phone = new Phone();
        assertEquals("Escolha uma op\u00e7\u00e3o:", phone.start().getTitle());
        assertArrayEquals(new String[]{" > Temas", " > Inicializa\u00e7\u00e3o", " > Pacotes"}, phone.entries());
    }
}
