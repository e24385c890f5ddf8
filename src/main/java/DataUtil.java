import com.jalrorel.sdk.android.AlertTask;
import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.DataReader;
import com.jalrorel.sdk.android.DataWriter;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/**
 * The game's helpers: the text table ("text.txt", key=value lines), string arrays (a file of
 * lines), numbers kept as decimal strings, easing, fixed-point maths, random numbers, the record
 * arrays of GameProgress and the removal of records.
 */
final class DataUtil {
    private static Properties texts;
    private static Random random = new Random();

    /** The UI text of a key; a key the table lacks is its own text. */
    static String getText(String key) {
        if (texts == null) {
            texts = new Properties();
            try {
                InputStream in = AlertTask.openResource("/text.txt");
                texts.load(new InputStreamReader(in, "UTF-8"));
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return texts.getProperty(key, key);
    }

    /** The lines of the resource of that name. */
    static String[] loadStringArray(String name) {
        Vector lines = new Vector();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(AlertTask.openResource("/" + name), "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.addElement(line.trim());
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] array = new String[lines.size()];
        lines.copyInto(array);
        return array;
    }

    /** The whole resource, or null when it is missing. */
    static byte[] loadBytes(String name) {
        InputStream in = AlertTask.openResource(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static void clearCache() {
        texts = null;
    }

    static void deleteRecord(String name) {
        AppCtrl.context.deleteFile(name);
    }

    static String replaceChar(String text, char c, String value) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                sb.append(value);
            } else {
                sb.append(text.charAt(i));
            }
        }
        return sb.toString();
    }

    /** The number a decimal string holds, 0 when it holds none. */
    static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Adds delta to the decimal string, giving at least the given count of digits. */
    static String addToNumber(String number, int delta, int digits) {
        long value = 0;
        try {
            value = Long.parseLong(number.trim());
        } catch (Exception e) {
        }
        value += delta;
        StringBuffer sb = new StringBuffer(Long.toString(Math.abs(value)));
        while (sb.length() < digits) {
            sb.insert(0, '0');
        }
        if (value < 0) {
            sb.insert(0, '-');
        }
        return sb.toString();
    }

    static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /** Moves value the given percentage of the way to target, at least by 1. */
    static int approach(int value, int target, int percent) {
        int step = (target - value) * percent / 100;
        if (step == 0 && target != value) {
            step = target > value ? 1 : -1;
        }
        return value + step;
    }

    /** A triangle wave: 0 up to amplitude and back down, period 2 * amplitude. */
    static int pingPong(int t, int amplitude) {
        if (amplitude <= 0) {
            return 0;
        }
        t %= amplitude << 1;
        if (t < 0) {
            t += amplitude << 1;
        }
        return t > amplitude ? (amplitude << 1) - t : t;
    }

    static int hash(int value) {
        value ^= value >>> 16;
        value *= 0x45d9f3b;
        value ^= value >>> 16;
        value *= 0x45d9f3b;
        return value ^ (value >>> 16);
    }

    /** A random non-negative int. */
    static int random() {
        return random.nextInt() >>> 1;
    }

    /** A random int from min to max, both included. */
    static int randomRange(int min, int max) {
        return min + random() % (max - min + 1);
    }

    static void reseed() {
        random = new Random(System.currentTimeMillis());
    }

    /** The sine of an angle in degrees, 65536 being 1. */
    static int sine(int degrees) {
        return (int) Math.round(Math.sin(Math.toRadians(degrees)) * 65536);
    }

    static int sqrt(int value) {
        return value <= 0 ? 0 : (int) Math.sqrt(value);
    }

    /** Whether x, y lies inside the polygon given as x, y pairs. */
    static boolean hitTest(short[] polygon, int x, int y) {
        boolean inside = false;
        int n = polygon.length >> 1;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            int xi = polygon[i << 1];
            int yi = polygon[(i << 1) + 1];
            int xj = polygon[j << 1];
            int yj = polygon[(j << 1) + 1];
            if ((yi > y) != (yj > y) && x < xi + (long) (xj - xi) * (y - yi) / (yj - yi)) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** How many tiles of that size cover the total. */
    static int rowsFor(int total, int tile) {
        return (total + tile - 1) / tile;
    }

    /** Density-independent pixels to pixels, divided by den. */
    static int scale(int value, int den) {
        return Math.round(value * Resources.getSystem().getDisplayMetrics().density / den);
    }

    static int[] resizeInts(int[] values, int size) {
        int[] resized = new int[size];
        if (values != null) {
            System.arraycopy(values, 0, resized, 0, Math.min(values.length, size));
        }
        return resized;
    }

    static byte[] resizeBytes(byte[] values, int size) {
        byte[] resized = new byte[size];
        if (values != null) {
            System.arraycopy(values, 0, resized, 0, Math.min(values.length, size));
        }
        return resized;
    }

    static String[] readStrings(DataReader in) throws IOException {
        String[] values = new String[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readString();
        }
        return values;
    }

    static boolean[] readBooleans(DataReader in) throws IOException {
        boolean[] values = new boolean[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readBoolean();
        }
        return values;
    }

    static byte[] readBytes(DataReader in) throws IOException {
        byte[] values = new byte[in.readInt()];
        in.readFully(values);
        return values;
    }

    static int[] readInts(DataReader in) throws IOException {
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    static void writeStrings(DataWriter out, String[] values) throws IOException {
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeString(values[i]);
        }
    }

    static void writeBooleans(DataWriter out, boolean[] values) throws IOException {
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeBoolean(values[i]);
        }
    }

    static void writeBytes(DataWriter out, byte[] values) throws IOException {
        out.writeInt(values.length);
        out.write(values);
    }

    static void writeInts(DataWriter out, int[] values) throws IOException {
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }
}
