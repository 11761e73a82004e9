import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 Wraps text into lines that fit a given width and pages through them.
 */
public final class TextPager {

    /**
     Marks a line break in the text.
     */
    private static final String NEW_PARA = "|";

    /**
     Assigned by using {@link #wrapText}.
     */
    public static String[] lines;

    /**
     Assigned by using {@link #wrapText}.
     */
    public static int lineCount;

    /**
     Assigned by using {@link #wrapText} and the scrolling methods.
     */
    public static int pageIndex = 0;

    /**
     Assigned by using {@link #setPageHeight} and {@link #wrapText}.
     */
    public static int linesPerPage = 0;

    // Resets the paging state.
    public TextPager() {
        // The constructor only resets the static paging state, so any instance shares it with
        // every other caller.
        pageIndex = 0;
        linesPerPage = 0;
        lineCount = 0;
    }

    /**
     Returns true, if a next page exists.
     @return True, if a next page exists.
     */
    public static final boolean hasNext() {
        // A next page needs at least two lines in total, more lines than fit one page, and some
        // line below the current window.
        boolean hasNext = false;
        if ((pageIndex < lineCount-1) && (linesPerPage < lineCount) &&
        (pageIndex+linesPerPage < lineCount)) {
            hasNext = true;
        }
        return hasNext;
    }

    /**
     Returns true, if a previous page exists.
     @return True, if a previous page exists.
     */
    public static final boolean hasPrevious() {
        // pageIndex is the first line shown, so any value above zero leaves lines above the
        // window.
        if (pageIndex > 0) {
            return true;
        }
        return false;
    }

    /**
     Scrolls down by one line.
     */
    public static final void next() {
        // The same three conditions as hasNext, so calling next when hasNext is false leaves
        // pageIndex unchanged.
        if ((pageIndex < lineCount-1) && (linesPerPage < lineCount) &&
        (pageIndex+linesPerPage < lineCount)) {
            pageIndex++;
        }
    }

    /**
     Scrolls up by one line.
     */
    public static final void previous() {
        if (pageIndex > 0) {
            pageIndex--;
        }
    }

  /**
   * Moves the window up by one full page, clamping at the first line; returns false when the clamp
   * was needed.
   */
  public static final boolean scrollBack() {

    // With 10 lines per page and pageIndex 4, this gives -6, which the check below clamps to 0.
    pageIndex -= linesPerPage;

    if (pageIndex < 0) {
      pageIndex = 0;
      return false;
    }

    return true;
  }

  /**
   * Moves the window down a full page only if the new first line still exists; otherwise pageIndex
   * is left unchanged.
   */
  public static final boolean scrollForward() {

    if (pageIndex + linesPerPage < lineCount) {
      pageIndex += linesPerPage;
      return true;
    }

    return false;
  }

    /**
     Sets how many lines fit on one page.
     @param pageHeight The height of the displayed page.
     @param font The font used to display the text.
     */
    public static final void setPageHeight(int pageHeight, Font font) {
        // Integer division drops a partial line, so a 50 pixel page in a 12 pixel font holds 4
        // lines; a page shorter than one line gives 0.
        linesPerPage = pageHeight/font.getHeight();
    }

    /**
     Wraps the input text to fit the specified width.  Also initializes other
     class fields that are assigned default values by the Constructor.
     @param input The input text to be formatted.
     @param font The font used to display the text.
     @param pageWidth Num pixels each line can use (re image width).
     @param pageHeight Num pixels each page can use (re image height).
     @see TextPager
     */
    public static final void wrapText(String input, Font font, int pageWidth,
    int pageHeight) {
        // Any exception, including a null input or font, is swallowed, leaving lines as they were
        // when it was thrown.
        try {
            // Init fields.
            linesPerPage = pageHeight/font.getHeight();
            // lines itself is replaced only after the first pass, so until then it still holds the
            // previous text.
            pageIndex = lineCount = 0;
            int textIndex = 0;
            int WLen = 0;
            int LTIndex = 0;
            String wrapped;
            // The trailing space makes the last word end on a separator, so the loop always closes
            // the final line.
            String temp = input.trim().concat(" ");
            String longest = "";
            // First pass: build a NEW_PARA-separated string of lines and count
            // them in order to size the lines-array.
            for (int i = 0; i < temp.length(); i++) {
                // A "|" in the input acts as a forced line break; two in a row produce an empty
                // line.
                boolean isNewLine = (NEW_PARA.compareTo(temp.substring(i,
                i+1)) == 0);
                boolean isSpace = (temp.charAt(i) == ' ');
                // WLen counts characters of the current word; LTIndex is where the current line
                // starts and textIndex where its last fitting word ends.
                if (isNewLine && WLen == 0) {
                    // No word since the last line break: add an empty line.
                    longest = longest.concat(NEW_PARA);
                    lineCount++;
                    LTIndex = i + 1;
                    textIndex = i + 1;
                } // Inside a word: count its length.
                else if(!(isSpace || isNewLine)) {
                    WLen++;
                } // Space with no word since the line start: the line starts after it.
                else if (isSpace && (LTIndex == textIndex) && WLen == 0) {
                    LTIndex = textIndex = i + 1;
                } // End of a word or a paragraph.
                else {
                    // The line up to here still fits: push on.
                    if (font.substringWidth(temp, LTIndex, i-LTIndex) <=
                    (pageWidth)) {
                        // Remember where the last word that still fits ends, as the break point if
                        // the next word overflows.
                        textIndex = i;
                        // If we've reached end and/or a new paragraph, this is
                        // last word: append to result (`longest´).
                        if (i == temp.length()-1 || isNewLine) {
                            wrapped = longest.concat(temp.substring(LTIndex,
                            textIndex));
                            longest = wrapped.concat(NEW_PARA);
                            lineCount++;
                            LTIndex = i + 1;
                            textIndex = i + 1;
                        }
                    } // The line is too wide: break it.
                    else {
                        // LTIndex differs from textIndex only when at least one word is already on
                        // this line.
                        if ((LTIndex != textIndex)) {
                            // Append the line up to the last fitting word.
                            wrapped = longest.concat(temp.substring(LTIndex,
                            textIndex));
                            // Append delimiter.
                            longest = wrapped.concat(NEW_PARA);
                            lineCount++;
                            // Rewind and set i,LTIndex,textIndex at next word start.
                            i = textIndex + 1;
                            LTIndex = i;
                            textIndex = i;
                        } else // Rewind. (We're at start of word.)
                        {
                            // The word is the first on its line; restart scanning from the line
                            // start.
                            i = LTIndex;
                        }

                        // If the word alone is wider than a line:
                        // break it, keeping as many characters as fit.
                        if (font.substringWidth(temp, i, WLen) > pageWidth) {
                            // Grows the piece one character at a time until the next character
                            // would overflow, then keeps the piece that still fits.
                            i += (1);
                            while (font.substringWidth(temp, LTIndex, i-LTIndex+1) <=
                            (pageWidth)) {
                                i++;
                            }
                            // i is the first character that does not fit, and at least one past
                            // the line start; the rest of the word starts the next line.
                            wrapped = longest.concat(temp.substring(LTIndex,
                            i));
                            // Append delimiter.
                            longest = wrapped.concat(NEW_PARA);
                            lineCount++;
                            LTIndex = i;
                            textIndex = i;
                            // Step back one, since the loop increments i, to count the rest of
                            // the word from its first character.
                            i--;
                        } else {
                            // Step back one, since the loop increments i, to
                            // redo this word on the new line.
                            i--;
                        }
                    }

                    // Reset word length counter.
                    WLen = 0;
                }
            }

            // Second pass: break into lines.
            // Store strings into global lines array field.
            lines = new String[lineCount];
            // The second pass splits the delimited string back into lines; every line was followed
            // by one "|", so exactly lineCount entries are filled.
            int lineIndex = 0;
            LTIndex = 0;
            for (int j = 0; j < longest.length(); j++) {
                if (NEW_PARA.compareTo(longest.substring(j, j+1)) == 0) {
                    lines[lineIndex] = longest.substring(LTIndex, j);
                    lineIndex++;
                    LTIndex = j + 1; // Jump over NEW_PARA.
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     Returns linesPerPage lines starting at the current page index; lines
     past the end of the text are empty strings.
     @return A portion of the whole array ready to be displayed, or null on error.
     @see TextPager#next
     @see TextPager#previous
     */
    public static final String[] getPage() {
        // Returns null if lines was never built or linesPerPage is negative.
        try {
            String[] temp;
            temp = new String[linesPerPage];
            int ti = 0;
            // The returned array always has linesPerPage entries, padded with empty strings past
            // the last line.
            for (int i = pageIndex; i < pageIndex+linesPerPage; i++) {
                if (i < lineCount) {
                    temp[ti] = lines[i];
                } else // Past the end of the text: empty line.
                {
                    temp[ti] = "";
                }
                ti++;
            }
            return temp;
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     Draws the page on the specified position with the specified style,
     specifying a border and background color.
     @param xPos The x position of the upper left corner of the page.
     @param yPos The y position of the upper left corner of the page.
     @param widthPx The cell width in pixels.
     @param heightPx The cell height in pixels.
     @param fillColor The color to fill the inside of the page.
     @param borderColor The color of the border.
     @param g The Graphics context used to draw on.
     @param f The font to use.
     */
    protected static final void drawPage(int xPos, int yPos, int widthPx,
    int heightPx, int fillColor, int borderColor, Graphics g, Font f) {
        // Draws every line, not just the current page, starting at yPos.
        try {
            g.setColor(fillColor);
            // The fill extends 5 pixels beyond the cell on every side and the border sits 3 pixels
            // out.
            g.fillRect(xPos-5, yPos-5, widthPx+10, heightPx+10);
            g.setColor(borderColor);
            g.drawRect(xPos-3, yPos-3, widthPx+5, heightPx+5);
            // Render text to screen.
            g.setFont(f);
            for (int i = 0; i < lineCount; i++) {
                // Center each line horizontally.
                g.drawString(lines[i], xPos+(widthPx>>1), yPos, Graphics.TOP |
                Graphics.HCENTER);
                yPos += f.getHeight();
            }
        }
        catch(Exception e) {
        }
    }

}
