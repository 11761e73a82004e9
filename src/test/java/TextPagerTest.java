/*
 * Checks TextPager's static wrapping and paging: wrapText fills the shared lines and lineCount,
 * and the paging calls read and move pageIndex over them, so each check calls wrapText first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextPagerTest {
    static Font font;

    @BeforeClass
    public static void boot() {
        Phone.boot();
        // System face, plain style, small size; every width below is measured with this font.
        font = Font.getFont(0, 0, 8);
    }

    @Test(timeout = 20000)
    public void wrapsAtTheWidthBreaksAtBarsAndSplitsLongWords() {
        // The width fits "aaa bbb" exactly, so the line breaks at the second space.
        TextPager.wrapText("aaa bbb ccc", font, font.stringWidth("aaa bbb"), 100);
        assertArrayEquals(new String[] {"aaa bbb", "ccc"}, TextPager.lines);
        // Each bar forces a break; two bars in a row leave an empty line.
        TextPager.wrapText("one|two||three", font, 1000, 100);
        assertArrayEquals(new String[] {"one", "two", "", "three"}, TextPager.lines);

        int width = font.stringWidth("abcd");
        // A word wider than the page is cut into pieces that each fit and join back into the word.
        TextPager.wrapText("abcdefghijkl", font, width, 100);
        assertTrue(TextPager.lineCount > 1);
        assertEquals("abcdefghijkl", String.join("", TextPager.lines));
        for (String line : TextPager.lines) {
            assertTrue(line, font.stringWidth(line) <= width);
        }
        assertEquals("abcd", TextPager.lines[0]);
        // A page narrower than one character still takes one character a line.
        TextPager.wrapText("ab c", font, 1, 100);
        assertArrayEquals(new String[] {"a", "b", "c"}, TextPager.lines);
    }

    @Test
    public void pagesStopAtBothEnds() {
        TextPager.wrapText("1|2|3|4|5", font, 1000, 2 * font.getHeight());
        assertArrayEquals(new String[] {"1", "2"}, TextPager.getPage());
        assertFalse(TextPager.hasPrevious());
        TextPager.previous();
        assertFalse(TextPager.scrollBack());
        assertEquals(0, TextPager.pageIndex);
        TextPager.next();
        assertEquals(1, TextPager.pageIndex);
        // scrollForward moves by a whole page, from 1 to 3.
        assertTrue(TextPager.scrollForward());
        assertEquals(3, TextPager.pageIndex);
        assertFalse(TextPager.hasNext());
        assertFalse(TextPager.scrollForward());
        TextPager.next();
        assertArrayEquals(new String[] {"4", "5"}, TextPager.getPage());
        assertTrue(TextPager.scrollBack());
        // Two backward scrolls from 3 reach 0, the second returning false.
        assertFalse(TextPager.scrollBack());
        assertEquals(0, TextPager.pageIndex);

        // A page runs past the last line with empty lines.
        TextPager.wrapText("1", font, 1000, 2 * font.getHeight());
        assertArrayEquals(new String[] {"1", ""}, TextPager.getPage());
    }
}
