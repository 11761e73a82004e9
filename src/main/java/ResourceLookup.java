import java.io.InputStreamReader;

/**
 A utility for retrieving chunks of text from a file, each delimited by curly brackets and each chunk being prefixed by index number.
*/
public final class ResourceLookup {
    /** Initialize this to the name of the text file containing the chunks of text to be retrieved. */
    public String resourcePath = null;
    /** Retrieve a section of text from the file. Returns null for a negative index and an empty string if the section is not found.*/
    public final String loadSection(int sectionIndex) {
        // If section was invalid, return nothing.
        if (sectionIndex<0) return null;
        // Stays empty when no resource path is set, the section is missing, or reading fails.
        String text = "";
        InputStreamReader reader = null;
        try {
            // Contains the desired section at the end of the operation.
            StringBuffer buf = new StringBuffer();
            // Only read if a resource path was set.
            if (resourcePath != null) {
                // Read it.
                reader = new InputStreamReader(this.getClass().getResourceAsStream(this.resourcePath));
                // Contains the current char being read from the stream.
                int c = -2;
                // Stores what was loaded for comparison with the desired section index.
                int srcSection = -2;
                // Set when the desired section has been found.
                boolean hasFoundSectionToCopy = false;
                // While the entire file has not been traversed, and we have not found the desired section:
                while (c != -1 && hasFoundSectionToCopy == false) {
                    // Find the start of the section header.
                    while (c != -1 && (char)c != '{') {
                        // Read next char from file.
                        c = reader.read();
                    }
                    // Storage for the section number.
                    StringBuffer numBuf = new StringBuffer();
                    // Read the header up to its closing bracket.
                    while (c != -1 && (char)c != '}') {
                        // Read next char from file - storing it for comparing.
                        c = reader.read();
                        // The loop ends on the closing bracket, which must not become part of the
                        // number.
                        if (c != '}') {
                            // Append to string.
                            numBuf.append((char)c);
                        }
                    }
                    // Retrieved integer.
                    srcSection = Integer.valueOf(numBuf.toString()).intValue();
                    // If this is not the desired section:
                    if (srcSection != sectionIndex) {
                        // Skip section contents - we dont want that section copy.
                        while (c != -1 && (char)c != '{') {
                            // Read next char from file.
                            c = reader.read();
                        }
                        // Skips the contents of an unwanted section so its brackets are not read
                        // as the next header.
                        while (c != -1 && (char)c != '}') {
                            // Read next char from file.
                            c = reader.read();
                        }
                    }
                    else {
                        // Found: its contents follow.
                        hasFoundSectionToCopy = true;
                    }
                }
                // If the section was found:
                if (hasFoundSectionToCopy) {
                    // Find the start of the section contents.
                    while (c != -1 && (char)c != '{') {
                        // Read next char from file.
                        c = reader.read();
                    }
                    // Read the contents up to the closing bracket.
                    while (c != -1 && (char)c != '}') {
                        // Read next char from file - storing it in buf.
                        c = reader.read();
                        // Contents cannot contain "}", because the first one ends the section.
                        if (c != '}') {
                            // Append to StringBuffer.
                            buf.append((char)c);
                        }
                    }
                    // Retrieved StringBuffer to string type.
                    text = buf.toString();
                }
                // Close the stream.
                reader.close();
            }
        }
        catch(Exception e){
            // A missing section fails on its number at the end of the file; the stream is closed
            // here then.
            try {
                reader.close();
            }
            catch(Exception e2){
            }
        }
        // Return what was found.
        return text;
    }
}
