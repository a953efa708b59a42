/*
 * Reads an archive made of a four-byte magic header and a zip masked by XOR with an 8-byte key,
 * and keeps the bytes of its index.dat entry. setKey must run before load or parse, because
 * decrypt reads key. load reads a stream into memory and passes it to parse, which checks the
 * header, unmasks the bytes in place and scans the zip entries. toString then returns the kept
 * entry as text, or null if nothing was kept.
 */
package app.support2;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EncryptedZipReader {
    private byte[] key = null;
    private byte[] data = null;
    
    private boolean isValidHeader(byte[] file) {
        boolean ret = false;

        if (file != null && file.length > 3) {
            // The first four bytes are read as a little-endian int; a null array or one shorter
            // than four bytes fails, so load returns false when reading the stream failed.
            int headervalue = (file[3] & 0xff)<<24 |
                            (file[2] & 0xff)<<16 |
                            (file[1] & 0xff)<<8 |
                            (file[0] & 0xFF);
            if (headervalue == 0x42554b41)
                ret =  true;
        }

        return ret;
    }

    private byte[] readStream(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count =  0;

        try {
            // Reads to end of stream; on a ZipInputStream that end is the end of the current
            // entry, which is how parse extracts index.dat alone.
            while ((count = is.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }

            buffer = bos.toByteArray();
            bos.close();

            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void decrypt(byte[] file) {
        for (int i = 4; i < file.length; ++i) {
            // Each byte from index 4 is XORed with the key, which repeats every 8 bytes: index 4
            // uses key[0], index 11 uses key[7] and index 12 uses key[0] again, while the header
            // is left as it is.
            file[i] = (byte) (file[i] ^ key[(i - 4) % 8]);
        }
    }

    public void setKey(int key1, int key2) {
        // The key bytes are key2 then key1, each low byte first, so key2 = 0x04030201 puts 01 02
        // 03 04 in key[0..3].
        key = new byte[]{
                (byte) key2, (byte) (key2>>8), (byte) (key2>>16), (byte) (key2>>24),
                (byte) key1, (byte) (key1>>8), (byte) (key1>>16), (byte) (key1>>24),
        };
    }

    public boolean load(InputStream is)  {
        byte[] file = null;
        file = readStream(is);
        return parse(file);
    }

    public boolean parse(byte[] file) {
        boolean ret = false;
        BufferedInputStream bis = null;
        ByteArrayInputStream bais = null;
        ZipInputStream zis = null;
        ZipEntry entry = null;

        try {
            if (isValidHeader(file)) {

                decrypt(file);

                bais = new ByteArrayInputStream(file, 4, file.length - 4);
                bis = new BufferedInputStream(bais);
                zis = new ZipInputStream(bis);

                while ((entry = zis.getNextEntry()) != null) {
                    if (entry.getName().equals("index.dat")) {
                        data = readStream(zis);
                        if (data != null)
                            ret = true;
                        break;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    @Override
    public String toString() {
        return data!=null ? new String(data) : null;
    }
}
