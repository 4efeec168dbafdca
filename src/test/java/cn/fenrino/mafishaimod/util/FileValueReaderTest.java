/*
 * Checks that FileValueReader, pointed at a file through static state, takes the first number on
 * the file's first line and keeps its last value when no number is found.
 */
package cn.fenrino.mafishaimod.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileValueReaderTest {
    @Test
    void readsTheNumberOnTheFirstLineAndKeepsItWhenALineHasNone(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("focus.txt");
        FileValueReader.setFilePath(file.toString());

        // "focus: 85.5%" yields 85.5, and the 12 on the second line is never read.
        Files.writeString(file, "focus: 85.5%\nignored 12\n");
        FileValueReader.readOnce();
        assertEquals(85.5, FileValueReader.getValue());

        // The raw text updates to the line without its newline, while the number stays at 85.5.
        Files.writeString(file, "no number here\n");
        FileValueReader.readOnce();
        assertEquals(85.5, FileValueReader.getValue());
        assertEquals("no number here", FileValueReader.getRawValue());
    }
}
