/*
 * Tests OID, ENVAccess and FILEServices, with files kept in a JUnit temporary folder. The tests
 * check that OIDs are new and nonzero, and that the environment lookup sees this JVM's
 * environment. They also check that file times and modes read back as set, that checksums equal
 * java.util.zip.CRC32, and that free space matches Java's usable space in KB.
 */
package com.lanvebex.enovaultclientjava.jnivault;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JNIVaultTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void oidsAreNewAndNonZero() {
        byte[] first = new byte[16];
        byte[] second = new byte[16];
        OID.getOID(first);
        OID.getOID(second);
        // Neither OID may be all zero bytes, and two successive calls must differ.
        assertFalse(Arrays.equals(new byte[16], first));
        assertFalse(Arrays.equals(new byte[16], second));
        assertFalse(Arrays.equals(first, second));
    }

    @Test
    public void envReadsTheProcessEnvironment() {
        // This passes only when the test run sets VAULT_TEST_ENV to this exact value in the JVM's
        // environment; a name that is not set gives null.
        assertEquals("from-the-test-jvm", ENVAccess.getEnv("VAULT_TEST_ENV"));
        assertNull(ENVAccess.getEnv("VAULT_TEST_ENV_NOT_SET"));
    }

    @Test
    public void timesSetAreReadBackAndChmodChangesTheMode() throws Exception {
        File f = tmp.newFile("times");
        String p = f.getPath();
        // Times are in seconds, so 1200000000 s shows up in File.lastModified as 1200000000000 ms.
        // utime returns 0 on success and -1 for a missing path.
        assertEquals(0, FILEServices.utime(p, 1000000000L, 1200000000L));
        assertEquals(1000000000L, FILEServices.getLastAccessTime(p));
        assertEquals(1200000000L, FILEServices.getLastModifTime(p));
        assertEquals(1200000000L * 1000, f.lastModified());

        String missing = new File(tmp.getRoot(), "missing").getPath();
        assertEquals(-1, FILEServices.utime(missing, 1, 1));
        assertEquals(-1, FILEServices.getLastModifTime(missing));

        // Octal modes: 0400 is owner read only, and 0640 adds owner write and group read. Reading
        // them back needs a POSIX file system.
        assertEquals(0, FILEServices.chmod(p, 0400));
        assertEquals("r--------", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));
        assertEquals(0, FILEServices.chmod(p, 0640));
        assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));
    }

    @Test
    public void checksumIsTheCRC32OfTheBytes() throws Exception {
        File f = tmp.newFile("data");
        byte[] bytes = new byte[200000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31 + i / 7);
        Files.write(f.toPath(), bytes);
        long before = FILEServices.getCKSum(f.getPath());
        assertEquals(crc32(bytes), before);

        // Flipping the low bit of a single byte must be enough to change the checksum.
        bytes[150000] ^= 1;
        Files.write(f.toPath(), bytes);
        long after = FILEServices.getCKSum(f.getPath());
        assertEquals(crc32(bytes), after);
        assertNotEquals(before, after);
        // A missing file gives -1, which no CRC32 value can equal, since CRC32 values lie in 0 to
        // 2^32-1.
        assertEquals(-1, FILEServices.getCKSum(new File(tmp.getRoot(), "missing").getPath()));
    }

    @Test
    public void freeSpaceIsInKBAsJavaSeesIt() {
        // Other processes may write meanwhile, so allow 64 MB either way.
        File dir = tmp.getRoot();
        // Usable bytes are divided by 1024 to compare in KB; the delta of 65536 KB is the 64 MB
        // allowance.
        assertEquals(dir.getUsableSpace() / 1024, FILEServices.getFreeDiskSpace(dir.getPath()), 65536);
        // a bare file name has a null parent: the current directory
        assertEquals(new File(".").getUsableSpace() / 1024, FILEServices.getFreeDiskSpace(null), 65536);
    }

    private static long crc32(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }
}
