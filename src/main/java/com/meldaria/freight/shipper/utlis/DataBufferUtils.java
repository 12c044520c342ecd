/*
 * Saves objects by Java serialization into files named by the caller under the app's private files
 * directory. writeData and writeUser both go through write, and readData and readUserInfo read a
 * file back by the same name. The user record always uses the fixed name in USER, and passing null
 * for it deletes that file instead of writing.
 */
package com.meldaria.freight.shipper.utlis;

import android.content.Context;

import com.meldaria.freight.shipper.vo.UserVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.UUID;

/**
 * 列表与用户信息的本地缓存：按名称保存在应用的 files 目录下
 */
public class DataBufferUtils {
    private static final String USER = "userInfo";

    /**
     * Returns null when the file is missing or cannot be read or deserialized. The cast is
     * unchecked, so a type that does not match T fails only where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> T readData(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeData(Context context, List<?> list, String name) {
        write(context, list, name);
    }

    /** 删除一个缓存 */
    public static void closeFile(Context context, String name) {
        new File(context.getFilesDir(), name).delete();
    }

    /** user 为 null 时清除缓存的用户信息 */
    public static void writeUser(Context context, UserVo.User user) {
        if (user == null) {
            closeFile(context, USER);
        } else {
            write(context, user, USER);
        }
    }

    public static UserVo.User readUserInfo(Context context) {
        return readData(context, USER);
    }

    /** 本地图片的随机文件名 */
    public static String getRandomString() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Overwrites any existing file of that name. An IOException is printed and not rethrown, so
     * callers get no sign of failure.
     */
    private static void write(Context context, Object data, String name) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
