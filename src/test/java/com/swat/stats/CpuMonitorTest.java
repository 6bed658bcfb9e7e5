/*
 * Parses a temp-file /proc/stat. The total is the first line's values summed, 100+20+30+400+50+6+7
 * = 613. Idle is the fourth value, 400, and usage is 613 − 400 = 213.
 */
package com.amazon.swat.stats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** J21: the CPU monitor reads the idle time from /proc/stat's idle column. */
public class CpuMonitorTest {
    @Test
    public void idleIsTheFourthColumn() throws Exception {
        File stat = File.createTempFile("stat", "");
        Files.write(stat.toPath(), "cpu  100 20 30 400 50 6 7 0 0 0\ncpu0 1 2 3 4 5 6 7 0 0 0\n".getBytes());
        CpuStat cpu = CpuMonitor.getGlobalCpuStat(stat);
        assertEquals(613, cpu.getCpuTotal());
        assertEquals(400, cpu.getCpuIdle());
        assertEquals(213, cpu.getCpuUsage());
        stat.delete();
    }
}
