/*
 * Checks that successive VAULTUUID OIds are related, and tests VaultTimestamp's parsing,
 * formatting, precision switch and GMT conversion. The static precision flag and the default time
 * zone are both changed here. Each is restored in a finally block, so later tests see the defaults
 * even if an assertion fails.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Test;

public class VAULTUUIDTest
{
    @Test
    public void successiveOIdsShareTheCommonPartAndCount() throws Exception
    {
        byte[] l_First = VAULTUUID.getOId();
        byte[] l_Second = VAULTUUID.getOId();

        assertEquals(16, l_First.length);
        assertArrayEquals(Arrays.copyOf(l_First, 12), Arrays.copyOf(l_Second, 12));
        // ByteBuffer reads big-endian by default, so the last four bytes of the second OId, taken
        // as an int, must be exactly one more than those of the first.
        assertEquals(ByteBuffer.wrap(l_First, 12, 4).getInt() + 1, ByteBuffer.wrap(l_Second, 12, 4).getInt());
    }

    @Test
    public void timestampPrecision() throws Exception
    {
        VaultTimestamp l_Parsed = VaultTimestamp.valueOf("2024-01-02 03:04:05.678");
        assertEquals("2024-01-02 03:04:05.678", l_Parsed.toString());
        assertTrue(l_Parsed.before(new VaultTimestamp(l_Parsed.getTime() + 1)));
        try
        {
            VaultTimestamp.disableMilliSecPrec();
            // With millisecond precision off, 1500 ms is cut to the whole second, 1000.
            assertEquals(1000, new VaultTimestamp(1500).getTime());
        }
        finally
        {
            VaultTimestamp.enableMilliSecPrec();
        }
        TimeZone l_Zone = TimeZone.getDefault();
        try
        {
            // summer in Paris: two hours ahead of GMT
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
            // Timestamp.valueOf reads 10:00 in the same Paris zone. So getGMTTime must move local
            // 12:00 back by the two-hour offset to match it.
            assertEquals(Timestamp.valueOf("2024-07-01 10:00:00").getTime(), VaultTimestamp.valueOf("2024-07-01 12:00:00").getGMTTime());
        }
        finally
        {
            TimeZone.setDefault(l_Zone);
        }
    }
}
