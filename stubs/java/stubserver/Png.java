package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Small generated PNG images: a square whose colours follow from the address asked for. */
final class Png {
    private static final int SIZE = 32;

    private Png() {
    }

    /**
     * Every image served here is a 32×32 checkerboard tinted by the seed's hash, not the picture
     * the real file holds.
     */
    static byte[] make(String seed) {
        int h = seed.hashCode();
        int r = 64 + (h & 0x7f), g = 64 + ((h >> 7) & 0x7f), b = 64 + ((h >> 14) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < SIZE; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < SIZE; x++) {
                boolean light = ((x / 8) + (y / 8)) % 2 == 0;
                raw.write(light ? r : r / 2);
                raw.write(light ? g : g / 2);
                raw.write(light ? b : b / 2);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(SIZE);
            hd.writeInt(SIZE);
            hd.write(new byte[]{8, 2, 0, 0, 0}); // 8 bit, RGB
            chunk(d, "IHDR", ihdr.toByteArray());
            Deflater def = new Deflater();
            def.setInput(raw.toByteArray());
            def.finish();
            byte[] buf = new byte[8192];
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            while (!def.finished()) {
                z.write(buf, 0, def.deflate(buf));
            }
            def.end();
            chunk(d, "IDAT", z.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
