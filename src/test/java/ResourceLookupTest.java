/*
 * Checks loadSection on two text resources. It returns section text by number, an empty string
 * from a new lookup, and null for a negative number.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResourceLookupTest {
    @Test
    public void sectionsAreFoundByNumber() {
        ResourceLookup lookup = new ResourceLookup();
        assertEquals("", lookup.loadSection(0));
        lookup.resourcePath = "/settings.txt";
        assertEquals("176", lookup.loadSection(0));
        assertEquals("-7", lookup.loadSection(14));
        assertEquals("", lookup.loadSection(18));
        assertNull(lookup.loadSection(-1));
        lookup.resourcePath = "/text.txt";
        assertEquals("Your results", lookup.loadSection(46));
    }
}
