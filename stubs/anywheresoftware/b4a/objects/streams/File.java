// Stand-in for the B4A runtime's File object (outside code that no registry serves), written from
// this project's callers: text files, and lists of one item a line.
package anywheresoftware.b4a.objects.streams;

import android.os.Environment;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class File {
    /** Marks the APK's assets, which are no folder on disk. */
    public static final String ASSETS = "AssetsDir";

    public static String getDirAssets() {
        return ASSETS;
    }

    public static String getDirInternal() {
        return BA.applicationContext.getFilesDir().toString();
    }

    public static String getDirRootExternal() {
        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * Exists and ReadString here always treat dir as a folder on disk, even when it is
     * getDirAssets(), so files in the APK's assets are not found, unlike B4A's File, which reads
     * assets for that dir.
     */
    public static boolean Exists(String dir, String fileName) {
        return new java.io.File(dir, fileName).exists();
    }

    public static boolean Delete(String dir, String fileName) {
        return new java.io.File(dir, fileName).delete();
    }

    public static String ReadString(String dir, String fileName) throws IOException {
        return new String(Files.readAllBytes(new java.io.File(dir, fileName).toPath()), StandardCharsets.UTF_8);
    }

    public static void WriteString(String dir, String fileName, String text) throws IOException {
        Files.write(new java.io.File(dir, fileName).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static List ReadList(String dir, String fileName) throws IOException {
        List list = new List();
        list.Initialize();
        BufferedReader reader = new BufferedReader(new StringReader(ReadString(dir, fileName)));
        for (String line = reader.readLine(); line != null; line = reader.readLine())
            list.Add(line);
        return list;
    }

    public static void WriteList(String dir, String fileName, List list) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getSize(); i++)
            text.append(list.Get(i)).append('\n');
        WriteString(dir, fileName, text.toString());
    }
}
