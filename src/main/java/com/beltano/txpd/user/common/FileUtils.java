/*
 * Copies a file byte by byte, and deletes either a file or the entries directly inside a
 * directory, working from path strings. Each instance holds a Context that neither operation uses.
 * Errors during the copy are swallowed, so a caller cannot tell a finished copy from a partial or
 * missing one.
 */
package com.beltano.txpd.user.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @explain: 文件工具
 */
public class FileUtils extends IOException {
    private static final long serialVersionUID = 1L;

    private Context context;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public FileUtils(Context context) {
        this.context = context;
    }

    /**
     * 复制文件
     *
     * @param source    源文件
     * @param target    输出文件
     * @param overwrite 是否覆盖
     */
    public void copyFile(String source, String target, Boolean overwrite) {
        //输入文件
        File sourceFile = new File(source);
        File targetFile = new File(target);
        //文件存在，读取
        if (sourceFile.exists() && sourceFile.isFile()
                && sourceFile.canRead()) {
            //目录不存在：创建
            File mParent = targetFile.getParentFile();
            // Parent folders of the target are created first, even when the copy is then skipped
            // because the target already exists.
            if (!mParent.exists()) {//不存在
                mParent.mkdirs();
            }
            //已存在且不允许覆盖：不复制
            if (targetFile.exists() && !overwrite) {
                // With overwrite false, an existing target is left untouched and nothing is
                // reported.
                return;
            }
            //已存在且允许覆盖：删除
            if (targetFile.exists() && overwrite) {
                targetFile.delete();
            }
            //开始读取流 → 写文件流
            try (FileInputStream inputStream = new FileInputStream(sourceFile);
                 FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                //创建数组记录缓存
                byte[] buffer = new byte[1024];
                //按实际读取长度写入
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    // Only the count actually read is written, so a final chunk of 300 bytes is
                    // not padded out to 1024.
                    outputStream.write(buffer, 0, read);
                }
                //关闭输入流
                inputStream.close();
                //关闭输出流
                outputStream.close();
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
    }

    /**
     * 删除文件，目录时只删除其中的文件
     *
     * @param path 文件路径
     * @return boolean 是否成功
     */
    public boolean deleteRecursively(String path) {
        // The result is true only when a file was deleted or the directory held at least one
        // entry. An empty directory gives false even though it is removed, and the individual
        // delete results are never checked.
        boolean successfully = false;
        File file = new File(path);
        if (file.exists()) {//指定文件或目录存在
            if (file.isFile()) {//删除文件
                file.delete();
                successfully = true;
            } else if (file.isDirectory()) {//目录存在
                // Only direct entries are removed. A subdirectory that still holds files fails to
                // delete, and then the directory itself fails too.
                File[] files = file.listFiles();//listFiles方法列出目录所有的文件和子目录条目
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();//删除文件
                    successfully = true;
                }
                file.delete();//删除目录
            }
        }
        return successfully;
    }

}
