/*
 * Polls a single file on a daemon background thread and keeps the number found on its first line,
 * so other threads can read it at any time. start schedules readFile at a fixed rate, and stop
 * shuts the scheduler down. readOnce runs the same read on the caller's thread. readFile trims the
 * first line, stores it as the raw string, and parses it as a double; if that fails, extractNumber
 * recovers the first numeric run. The value and the raw string live in AtomicReferences, and a
 * failed or missing read leaves the previous values in place.
 */
package cn.fenrino.mafishaimod.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 文件数值读取器
 * 持续从指定文件读取数值
 *
 * 文件格式：文件第一行存一个整数或浮点数数值
 * 例如：
 * ```
 * 85.5
 * ```
 */
public class FileValueReader {
    // 配置项 - 可通过 API 修改
    private static String filePath = "D:/focusDemo/focus.txt";
    /**
     * The interval is only applied when the scheduler starts, which is why setReadInterval
     * restarts a running reader.
     */
    private static long readIntervalMs = 500; // 读取间隔（毫秒）

    // 当前读取的值
    private static final AtomicReference<Double> currentValue = new AtomicReference<>(0.0);
    /**
     * Both references start at 0.0 and an empty string, and they keep those values until a read
     * succeeds.
     */
    private static final AtomicReference<String> rawValue = new AtomicReference<>("");

    // 读取线程
    private static ScheduledExecutorService scheduler;
    /**
     * Volatile so that isRunning sees updates made by start/stop on other threads.
     */
    private static volatile boolean running = false;
    /**
     * Last seen modification time, used only when onlyReadOnChange is on; 0 forces the next read.
     */
    private static long lastModified = 0;
    private static boolean onlyReadOnChange = false;

    /**
     * 设置文件路径
     */
    public static void setFilePath(String path) {
        filePath = path;
        // With onlyReadOnChange on, a new file whose timestamp matched the old one would otherwise
        // be skipped.
        lastModified = 0; // 重置修改时间，强制重新读取
    }

    /**
     * 获取当前文件路径
     */
    public static String getFilePath() {
        return filePath;
    }

    /**
     * 设置读取间隔（毫秒）
     */
    public static void setReadInterval(long intervalMs) {
        // Values below 10 are raised to 10, e.g. 5 becomes 10 and 0 becomes 10.
        readIntervalMs = Math.max(10, intervalMs); // 最小间隔10ms
        if (running) {
            // 重启以应用新间隔
            stop();
            start();
        }
    }

    /**
     * 设置是否仅在文件修改时读取
     */
    public static void setOnlyReadOnChange(boolean value) {
        onlyReadOnChange = value;
    }

    /**
     * 启动文件读取线程
     */
    public static synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        // Daemon thread, so a running reader does not keep the JVM alive on exit.
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "FileValueReader-Thread");
            t.setDaemon(true);
            return t;
        });
        // The initial delay is 0, so the first read happens right away, then one every
        // readIntervalMs.
        scheduler.scheduleAtFixedRate(FileValueReader::readFile, 0, readIntervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * 停止文件读取线程
     */
    public static synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (scheduler != null) {
            scheduler.shutdown();
            try {
                // Running reads get up to 1 s to finish before the thread is interrupted.
                if (!scheduler.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
                    scheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                scheduler.shutdownNow();
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            // Dropping the scheduler lets a later start create a fresh one.
            scheduler = null;
        }
    }

    /**
     * 检查是否正在运行
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * 获取当前读取的数值（Double类型）
     */
    public static double getValue() {
        return currentValue.get();
    }

    /**
     * 获取当前读取的数值（Float类型）
     */
    public static float getValueFloat() {
        return currentValue.get().floatValue();
    }

    /**
     * 获取当前读取的数值（Integer类型）
     */
    public static int getValueInt() {
        // intValue truncates toward zero, e.g. 85.9 gives 85 and -2.7 gives -2.
        return currentValue.get().intValue();
    }

    /**
     * 获取当前读取的原始字符串值
     */
    public static String getRawValue() {
        return rawValue.get();
    }

    /**
     * 立即读取一次文件（不依赖定时线程）
     */
    public static void readOnce() {
        // Runs on the caller's thread, concurrently with any scheduled read.
        readFile();
    }

    /**
     * 从文件读取数值
     */
    private static void readFile() {
        try {
            File file = new File(filePath);
            // A missing file is not an error; the previous value stays.
            if (!file.exists()) {
                return;
            }

            // 检查文件修改时间（如果配置了仅在修改时读取）
            if (onlyReadOnChange) {
                long modified = file.lastModified();
                if (modified == lastModified) {
                    return;
                }
                // The timestamp is recorded before reading, so a change is consumed even if the
                // read below throws.
                lastModified = modified;
            }

            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line = reader.readLine();
                // An empty file yields a null line and leaves both values unchanged.
                if (line != null) {
                    line = line.trim();
                    // The raw string is stored even when no number can be parsed from it.
                    rawValue.set(line);

                    // 尝试解析为数字
                    try {
                        currentValue.set(Double.parseDouble(line));
                    } catch (NumberFormatException e) {
                        // 非数字格式，尝试提取数字部分
                        String numStr = extractNumber(line);
                        // When extraction finds nothing, the previous numeric value is kept, e.g.
                        // for a line "abc".
                        if (!numStr.isEmpty()) {
                            try {
                                currentValue.set(Double.parseDouble(numStr));
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // 读取失败时保持上次的值
        }
    }

    /**
     * 从字符串中提取数字部分
     */
    private static String extractNumber(String str) {
        StringBuilder sb = new StringBuilder();
        boolean foundDigit = false;
        boolean foundDot = false;
        boolean foundMinus = false;

        // The scan returns the first numeric run, e.g. "focus: -12.5%" gives "-12.5". Non-digits
        // seen before any digit clear the buffer, and the first non-digit after a digit ends the
        // scan, so "1.2.3" gives "1.2".
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // A minus sign is accepted only before the first digit. A lone "-" can be returned,
            // which then fails to parse and is ignored by the caller.
            if (c == '-' && !foundDigit && !foundMinus) {
                sb.append(c);
                foundMinus = true;
            } else if (c == '.' && foundDigit && !foundDot) {
                sb.append(c);
                foundDot = true;
            } else if (Character.isDigit(c)) {
                sb.append(c);
                foundDigit = true;
            } else if (foundDigit) {
                // 已经找到数字后遇到非数字字符，结束提取
                break;
            } else {
                // 还没找到数字，继续查找
                sb.setLength(0);
                // Clearing the minus flag allows a later minus sign, as in "x-5", to start a new
                // candidate.
                foundMinus = false;
            }
        }
        return sb.toString();
    }
}
