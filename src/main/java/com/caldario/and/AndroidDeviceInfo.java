/*
 * Collects device facts from Build constants, procfs and sysfs files and the activity manager.
 * getAndroidDeviceInfo packs a chosen set of these facts into one JSON string. Each reader is an
 * independent static method that catches its own I/O or parse failures and returns a fallback (0
 * or Build.HARDWARE) instead of throwing. Total memory needs a Context taken from ActManager, so
 * that class must hold one before getAndroidDeviceInfo runs. There are two frequency readers:
 * getMaxCpuFreqKHz scans every cpuN directory, while getCPUMaxFreqKHz walks indices up to the core
 * count.
 */
package com.caldario.and;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AndroidDeviceInfo {
    /**
     * 获取设备信息的方法
     * @return 设备信息的 JSON 字符串
     */
    public static String getAndroidDeviceInfo() {
        //系统版本号
        String android_version = getAndroidVersion();

        //手机型号
        String phone_model = getModel();

        //厂商
        String phone_brand = getBrand();

        //cpu 型号
        String cpu_model = getCpuModel();

        // 总内存 MB
        double total_ram = getTotalMemory(ActManager.getContext());

        // 总核心数
        int cpu_cores = getNumberOfCPUCores();

        // 最大频率 kHz
        String cpu_frequency = getMaxCpuFreqKHz() + "";
        // These keys are what the consumer of the string parses. cpu_maxHz carries a kHz value as
        // text, and total_memory is megabytes as a double.
        JSONObject jsonObject = new JSONObject();
        // If a put throws, the catch keeps the keys already added, and that partial object is
        // still serialized and returned.
        try {
            jsonObject.put("android_version", android_version);
            jsonObject.put("android_model", phone_model);
            jsonObject.put("android_brand", phone_brand);
            jsonObject.put("total_memory", total_ram);
            jsonObject.put("cpuCores", cpu_cores);
            jsonObject.put("cpu_model", cpu_model);
            jsonObject.put("cpu_maxHz", cpu_frequency);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Reads cpuinfo_max_freq for cpu0 up to the core count minus one and keeps the largest value.
     * A core whose file is missing or unreadable is skipped, and a core count of 0 gives 0.
     */
    public static int getCPUMaxFreqKHz() {
        int maxFreq = 0;
        int freq = 0;
        try {
            for (int i = 0; i < getNumberOfCPUCores(); i++) {
                String filename = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        // One read of at most 128 bytes is enough for the single number the file
                        // holds.
                        stream.read(buffer);
                        // Counts leading digits so the trailing newline is dropped, e.g.
                        // "1804800\n" gives endIndex 7 and freq 1804800.
                        int endIndex = 0;
                        //Trim the first number out of the byte buffer.
                        while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length) {
                            endIndex++;
                        }
                        String str = new String(buffer, 0, endIndex);
                        // If the first byte is not a digit, the string is empty and parseInt
                        // throws. The empty catch then skips that core.
                        freq = Integer.parseInt(str);
                        if (freq > maxFreq)
                            maxFreq = freq;
                    } catch (NumberFormatException e) {
                    }finally {
                        stream.close();
                    }
                }
            }
        } catch (IOException e) {
            // Any I/O failure discards the cores already read and reports 0.
            maxFreq = 0;
        }

        return maxFreq;
    }

    /**
     * Returns the value of the Hardware field only when it is the last line of /proc/cpuinfo.
     * Otherwise, or on a read error, it falls back to Build.HARDWARE.
     */
    public static String getCPUName() {
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fileReader);
            String lastLine = "";
            String line = reader.readLine();
            while (line != null) {
                lastLine = line;
                line = reader.readLine();
            }
            if (lastLine.contains("Hardware")) {
                // Splits once at the first colon followed by whitespace, so "Hardware : ABC 123"
                // yields "ABC 123" with its inner spaces kept.
                String[] parts = lastLine.split(":\\s+", 2);
                return parts[1];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the FileReader releases the file; the BufferedReader only wraps it.
                if (fileReader != null)
                    fileReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Build.HARDWARE;
    }

    public static String getCpuModel() {
        return Build.HARDWARE;
    }

    /**
     * Lists /sys/devices/system/cpu entries named cpu plus digits (cpu0 or cpu7, not cpufreq).
     * Returns the highest cpuinfo_max_freq among them in kHz, or 0 when none can be read.
     */
    public static long getMaxCpuFreqKHz() {
        long maxFreq = 0;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(file -> file.getName().matches("cpu[0-9]+"));
            // listFiles returns null when the directory cannot be listed.
            if (files == null)
                return maxFreq;
            for (File f : files) {
                String freqPath = f.getAbsolutePath() + "/cpufreq/cpuinfo_max_freq";
                File freqFile = new File(freqPath);
                if (!freqFile.exists())
                    continue;
                try (BufferedReader br = new BufferedReader(new FileReader(freqFile))) {
                    // A null first line throws NullPointerException here. The catch logs it like a
                    // parse failure and skips that core.
                    long freq = Long.parseLong(br.readLine().trim());
                    if (freq > maxFreq)
                        maxFreq = freq;
                } catch (Exception e) {
                    Log.e("CPU", "Error reading " + freqPath, e);
                }
            }
        } catch (Exception e) {
            Log.e("CPU", "Failed to scan CPU frequencies", e);
        }
        return maxFreq;
    }

    public static String getModel() {
        return Build.MODEL;
    }
    /**
     * The counting method depends on the ABI. On arm it counts lines containing "processor" in
     * /proc/cpuinfo. On x86 it counts cpu entries whose names match cpu plus a number. Any other
     * ABI returns 0.
     */
    public static int getNumberOfCPUCores() {
        // Build.CPU_ABI is the primary ABI, lowercased so that "arm64-v8a" and "armeabi-v7a" both
        // take the arm branch.
        String abi = Build.CPU_ABI.toLowerCase();
        int curNumberOfCores = 0;
        if (abi.contains("arm")) {
            File cpuInfoFile = new File("/proc/cpuinfo");
            if (cpuInfoFile.exists()) {
                try {
                    FileReader fileReader = new FileReader(cpuInfoFile);
                    BufferedReader reader = new BufferedReader(fileReader);

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Any line containing the word counts, so the total is the number of
                        // matching lines.
                        if (line.contains("processor"))
                            curNumberOfCores++;
                    }
                    reader.close();
                    fileReader.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        } else if(abi.contains("x86")) {
            try {
                File dir = new File("/sys/devices/system/cpu");
                File[] files = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return Pattern.matches("cpu[0-9]+", pathname.getName());
                    }
                });
                // If the directory cannot be listed, files is null, the NullPointerException is
                // caught and the count stays 0.
                curNumberOfCores = files.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return curNumberOfCores;
    }
    public static double getTotalMemory(Context context) {
        // MemoryInfo.totalMem exists from API 16 on; older releases report 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            // Converts bytes to megabytes, e.g. 2147483648 becomes 2048.0.
            return memoryInfo.totalMem / 1024.0 / 1024.0;
        }
        return 0;
    }
}
