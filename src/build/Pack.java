/*
 * Builds one archive for each subfolder of args[0]. Each folder's regular files are read in sorted
 * order and checked, then appended to two in-memory buffers, one for the index and one for the
 * data. The header, index and data are then written to args[1]/<folder>.pak.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Packs each folder under args[0] into args[1]/<folder>.pak, in the format ResourceArchive reads:
 * three big-endian ints (total size with the 12-byte header, index size, entry count), the index
 * (per entry a 4-byte big-endian size, the name, CR), then the entries' data in index order.
 */
public class Pack {
  public static void main(String[] args) throws IOException {
    File out = new File(args[1]);
    out.mkdirs();
    for (File folder : new File(args[0]).listFiles(File::isDirectory)) {
      File[] files = folder.listFiles(File::isFile);
      // Sorting fixes the entry order, so the index and the data list the files in the same order
      // on every run.
      Arrays.sort(files);
      ByteArrayOutputStream index = new ByteArrayOutputStream();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      for (File file : files) {
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (bytes.length >= 32768) {
          throw new IOException(file + ": an entry must stay under 32768 bytes");
        }
        byte[] size = intBytes(bytes.length);
        // Every size is under 32768, so the top two bytes are always zero and only the low two can
        // equal CR. For example, a 13-byte file gives 00 00 00 0D and is refused.
        for (byte b : size) {
          if (b == 0x0D) {
            throw new IOException(file + ": a size byte is CR (0x0D); change the file's length");
          }
        }
        index.write(size);
        index.write(file.getName().getBytes("ISO-8859-1"));
        index.write(0x0D);
        data.write(bytes);
      }
      // The 12 counts the header's own three ints. For example, a 40-byte index with 200 bytes of
      // data gives 252.
      int total = 12 + index.size() + data.size();
      try (FileOutputStream pak = new FileOutputStream(new File(out, folder.getName() + ".pak"))) {
        pak.write(intBytes(total));
        pak.write(intBytes(index.size()));
        pak.write(intBytes(files.length));
        index.writeTo(pak);
        data.writeTo(pak);
      }
    }
  }

  private static byte[] intBytes(int value) {
    return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
  }
}
