/*
 * Extracts a zip archive into a directory on its own thread and reports through ZipListener:
 * zipStart first, then zipProgress with rising percentages, then zipSuccess, or zipFail on an
 * IOException. run first sums the uncompressed sizes of all entries with ZipFile. It then streams
 * the entries with ZipInputStream, creates directories and files under the output path, and turns
 * the bytes written into a percent of that sum. An entry name with a ".." part ends the
 * extraction. Output paths are joined by plain concatenation, so the output path needs a trailing
 * separator.
 */
package net.telretec.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnZipUtil extends Thread {
    private ZipListener listener;

    private int lastProgress=0;
    public UnZipUtil(String zipFile, String outPath, ZipListener listener) {
        this.zipFileString = zipFile;
        // Any "SDcard/" text in the path is removed before use.
        this.outPathString = outPath.replace("SDcard/","");
        this.listener = listener;
    }

    private String outPathString;
    private String zipFileString;
    /**
     * 递归创建文件的上级目录
     */
    private void fileProber(File file) {
        File parentFile = file.getParentFile();
        // Recursion reaches the topmost missing ancestor first, so directories are made from the
        // outermost down.
        if (!parentFile.exists()) {
            // 递归寻找上级目录
            fileProber(parentFile);
            parentFile.mkdir();
        }
    }

    private static boolean isEntryNameWithinOutPath(String entryName) {
        // Splits on both "/" and "\\" and rejects only parts that are exactly "..": "a/../b" is
        // refused, while "a..b/c" is allowed.
        for (String part : entryName.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    private long getZipTrueSize(String mFilePath) {
        ZipFile f = null;
        long mSize = 0;
        try {
            f = new ZipFile(mFilePath);
            Enumeration<? extends ZipEntry> entries = f.entries();
            while (entries.hasMoreElements()) {
                ZipEntry fileEntry = (ZipEntry) entries.nextElement();
                // Sizes are summed over all entries before any extraction; on an IOException the
                // listener gets zipFail and the sum so far, possibly 0, is returned.
                mSize += fileEntry.getSize();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(listener!=null)listener.zipFail();
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mSize;
    }

    /**
     * 更新解压进度
     */
    private void updateProgress(int progress,ZipListener listener) {
        if(this.listener != null){
            // A percent is reported only when it is above the last one, so repeats from small
            // reads are dropped.
            if(progress > lastProgress){
                lastProgress = progress;
                listener.zipProgress(progress);
            }
        }
    }

    /**
     * 启动解压文件的线程
     *
     * @param zipFileString
     *            解压路径（含有文件名）
     * @param outPathString
     *            解压到目录
     * @param listener
     *            线程回调
     */

    public void UnZipFile(String zipFileString, String outPathString, ZipListener listener) {
        // Starts a separate worker with these arguments; this instance's own paths and listener
        // are not used.
        UnZipUtil worker = new UnZipUtil(zipFileString, outPathString, listener);
        worker.start();
    }

    /**
     * 压缩包解压线程
     */
    @Override
    public void run() {
        super.run();
        try {
            if(listener!=null)listener.zipStart();
            long zipTrueSize = getZipTrueSize(zipFileString); // 获取压缩包的真实大小，byte
            long currentTrueSize = 0;
            int readCount = 0;
            FileInputStream fis = new FileInputStream(zipFileString);
            ZipInputStream zipis = new ZipInputStream(fis);

            File f = new File(outPathString);
            if(!f.exists()){
                f.mkdir();
            }
            ZipEntry mZipEntry = null;
            while ((mZipEntry = zipis.getNextEntry()) != null) {
                String fileNameString = mZipEntry.getName();
                if (!isEntryNameWithinOutPath(fileNameString)) {
                    throw new IOException("Invalid zip entry name: " + fileNameString);
                }
                if (mZipEntry.isDirectory()) {
                    // Directory names end with "/", which is cut off before the path is built.
                    String dirstr = fileNameString.substring(0,
                            fileNameString.length() - 1);
                    File f1 = new File(outPathString + dirstr);
                    f1.mkdirs();
                    Log.d("UnZipUtil", "file DIR path:" + outPathString + dirstr);
                } else {
                    Log.d("UnZipUtil","file path:"+  outPathString + fileNameString);
                    File outFile = new File(outPathString
                            + fileNameString);
                    fileProber(outFile);
                    outFile.createNewFile();
                    FileOutputStream out = new FileOutputStream(outFile);
                    byte[] buffer = new byte[1024];
                    while ((readCount = zipis.read(buffer)) != -1) {
                        currentTrueSize += readCount;// 当前文件读取大小，byte
                        // The percent is all bytes so far over the summed size, so after 1024 of
                        // 2000 bytes it is 51. A sum of 0 makes this division throw
                        // ArithmeticException, which reaches the generic catch below.
                        int progressTemp = (int) (currentTrueSize * 100 / zipTrueSize) ;
                        updateProgress(progressTemp,listener);
                        out.write(buffer, 0, readCount);
                        out.flush();
                    }
                    out.close();
                }
            }// end while
            if(listener!=null)listener.zipSuccess();
            zipis.close();
        } catch (IOException e) {
            if(listener!=null)listener.zipFail();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接口回调
     */
    public interface ZipListener {
        public void zipProgress(int progress);

        public void zipSuccess();

        public void zipFail();

        public void zipStart();
    }
}
