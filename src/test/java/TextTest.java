/*
 * Tests how PropertyResourceBundle picks a file from microedition.locale using the Words test
 * bundles, its optional upper-casing of menu labels, and AlphaBlasterBoard.replace.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class TextTest {
    @After
    public void clearLocale() {
        // The locale is a JVM-wide system property, so it is cleared to keep it from reaching
        // later tests.
        System.clearProperty("microedition.locale");
    }

    private PropertyResourceBundle bundle(String locale, boolean capitalizeMenus) {
        System.setProperty("microedition.locale", locale);
        return PropertyResourceBundle.getBundle("Words", capitalizeMenus);
    }

    @Test
    public void bundlePicksLocaleThenLanguageThenBaseFile() {
        // fr-CA is expected to find its country text, while fr_BE falls back to the French
        // language file.
        assertEquals("Canada", bundle("fr-CA", false).getString("title"));
        assertEquals("Langue", bundle("fr_BE", false).getString("title"));
        PropertyResourceBundle base = bundle("de", false);
        assertEquals("Base", base.getString("title"));
        assertEquals("Play", base.getString("menu.play"));
        // Lines starting with # are not entries, so #title is absent; after is expected absent
        // too.
        assertNull(base.getString("#title"));
        assertNull(base.getString("after"));
    }

    @Test
    public void bundleCapitalisesMenuLabelsWhenAsked() {
        PropertyResourceBundle bundle = bundle("it", true);
        // Only the menu label is upper-cased; title keeps its case.
        assertEquals("PLAY", bundle.getString("menu.play"));
        assertEquals("Base", bundle.getString("title"));
    }

    @Test
    public void replaceSubstitutesEveryPlaceholderOnce() {
        // Every occurrence is replaced: "{0} of {0}" becomes "5 of 5".
        assertEquals("5 of 5", AlphaBlasterBoard.replace("{0} of {0}", "{0}", "5"));
        // Inserted text is not searched again, so a replacement that contains the placeholder is
        // not expanded a second time.
        assertEquals("a{0}{0}b", AlphaBlasterBoard.replace("a{0}b", "{0}", "{0}{0}"));
        String text = "no placeholder";
        // When nothing is replaced, or the placeholder is null, the same String instance comes
        // back.
        assertSame(text, AlphaBlasterBoard.replace(text, "{0}", "5"));
        assertSame(text, AlphaBlasterBoard.replace(text, null, "5"));
    }
}
