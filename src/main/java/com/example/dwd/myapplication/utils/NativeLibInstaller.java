package com.example.dwd.myapplication.utils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts a folder first among the native library folders of an Android class loader
 * (BaseDexClassLoader.pathList: DexPathList, API 25+), so System.loadLibrary finds the .so files
 * in it. Throws when the class loader is not such a loader.
 */
public class NativeLibInstaller {

    @SuppressWarnings("unchecked")
    public static void install(ClassLoader classLoader, File folder) throws Exception {
        Object pathList = field(classLoader, "pathList").get(classLoader);
        Field dirsField = field(pathList, "nativeLibraryDirectories");
        // Copied into a new list, which then replaces the loader's own list below.
        List<File> dirs = new ArrayList<>((List<File>) dirsField.get(pathList));
        // Removed first, so installing the same folder twice leaves one entry, at the front.
        dirs.remove(folder);
        dirs.add(0, folder);
        dirsField.set(pathList, dirs);
        // This order is the search order: the folder, the earlier app folders, then the system
        // folders.
        List<File> all = new ArrayList<>(dirs);
        all.addAll((List<File>) field(pathList, "systemNativeLibraryDirectories").get(pathList));
        // Looked up only on the loader's own path-list class. It throws NoSuchMethodException
        // where the method has another signature.
        Method make = pathList.getClass().getDeclaredMethod("makePathElements", List.class);
        make.setAccessible(true);
        field(pathList, "nativeLibraryPathElements").set(pathList, make.invoke(pathList, all));
    }

    private static Field field(Object obj, String name) throws NoSuchFieldException {
        // Walks up the class chain, since the field may be declared in a superclass.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + obj.getClass());
    }
}
