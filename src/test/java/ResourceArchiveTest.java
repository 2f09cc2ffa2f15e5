/*
 * Reads packed archives: index lookup by slash-prefixed name, entry offsets, string decoding, LZSS
 * decoding, and an archive over 32 KB.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourceArchiveTest {
  ResourceArchive archive = new ResourceArchive("/test.pak", true);

  @Test
  public void theIndexGivesEachEntryItsOffsetAndNamesAreAskedForWithASlash() {
    assertEquals(0, archive.indexOf("/lz.bin"));
    assertEquals(1, archive.indexOf("/plain.txt"));
    // Offsets are counted from the first entry's data. lz.bin takes 10 bytes and plain.txt takes
    // 6, so the offsets run 0, 10, 16.
    assertEquals(10, archive.entryOffsets[1]);
    assertEquals(16, archive.entryOffsets[2]);
    assertEquals(-1, archive.indexOf("plain.txt"));
    assertEquals(-1, archive.indexOf("/missing.txt"));
  }

  @Test
  public void getStringDecodesUtf8AndDropsTheFirstCharacter() {
    // The stored bytes begin with EF BB BF, which decode to one leading character that is dropped,
    // leaving "abc".
    assertEquals("abc", archive.getString("/plain.txt"));
  }

  @Test
  public void entriesWithTheSignatureAreLzssDecodedAndOthersComeBackAsStored() {
    assertArrayEquals("abcabcab".getBytes(), archive.getDecompressed("/lz.bin"));
    assertArrayEquals(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a', 'b', 'c'}, archive.getDecompressed("/plain.txt"));
  }

  @Test
  public void anArchiveOver32KbytesReadsToItsLastEntry() {
    // Each entry is under 32768 bytes, but the archive as a whole may be larger.
    assertEquals("xyz", new ResourceArchive("/big.pak", true).getString("/b.txt"));
  }
}
