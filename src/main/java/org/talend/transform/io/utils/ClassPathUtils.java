package org.talend.transform.io.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads resources of a class loader.
 */
public class ClassPathUtils {

    private ClassPathUtils() {
    }

    /**
     * Reads a whole resource as a string.
     *
     * @param path the resource path (a leading '/' is ignored)
     * @throws IOException when the resource is missing or can't be read
     */
    public static String getAsString(ClassLoader cl, String path, String charset) throws IOException {
        InputStream in = cl.getResourceAsStream(stripLeadingSlash(path));
        if (in == null) {
            throw new IOException("Resource not found: " + path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), charset);
        } finally {
            in.close();
        }
    }

    /**
     * Tells whether a resource (a file or a folder) exists.
     *
     * @param path the resource path (a leading '/' is ignored)
     */
    public static boolean resourceExists(ClassLoader cl, String path) {
        String p = stripLeadingSlash(path);
        if (cl.getResource(p) != null) {
            return true;
        }
        // a folder of a jar built without folder entries
        return !p.endsWith("/") && !p.isEmpty() && cl.getResource(p + "/") != null;
    }

    /**
     * Gives the resource paths, from the class path root (e.g. <code>__tdm/p/Databases/db.properties</code>),
     * of the files directly in a resource folder, from folders on disk and from jars. Empty when the folder
     * doesn't exist.
     *
     * @param folder the resource path of the folder (a leading '/' is ignored)
     */
    public static List<String> getFilesFromResourceFolderContent(ClassLoader cl, String folder) throws IOException {
        String p = stripLeadingSlash(folder);
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        Set<String> files = new LinkedHashSet<String>();
        Enumeration<URL> urls = cl.getResources(p);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                addFolderFiles(url, p, files);
            } else if ("jar".equals(url.getProtocol())) {
                addJarFiles(url, p, files);
            }
        }
        List<String> result = new ArrayList<String>(files);
        Collections.sort(result);
        return result;
    }

    private static void addFolderFiles(URL url, String folder, Set<String> files) throws IOException {
        File dir;
        try {
            dir = new File(url.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            dir = new File(url.getPath());
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isFile()) {
                files.add(folder.isEmpty() ? child.getName() : folder + "/" + child.getName());
            }
        }
    }

    private static void addJarFiles(URL url, String folder, Set<String> files) throws IOException {
        URLConnection connection = url.openConnection();
        if (!(connection instanceof JarURLConnection)) {
            return;
        }
        JarURLConnection jarConnection = (JarURLConnection) connection;
        jarConnection.setUseCaches(false);
        String prefix = folder.isEmpty() ? "" : folder + "/";
        JarFile jar = jarConnection.getJarFile();
        try {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!entry.isDirectory() && name.startsWith(prefix) && name.length() > prefix.length()
                        && name.indexOf('/', prefix.length()) < 0) {
                    files.add(name);
                }
            }
        } finally {
            jar.close();
        }
    }

    private static String stripLeadingSlash(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }
}
