/*
 * Copies files packed under the APK's assets to a target path, either as one entry or as pieces of
 * at most 1,024,000 bytes named with a ".cut" suffix and an index. Both public entry points skip
 * the work when a target of the expected length already exists, and otherwise delete it. They then
 * derive the piece count from the length, copy, and delete the target on failure.
 * extractAssetWithRetry copies through FileUtil.copyAssetFile and retries, while extractAsset
 * reads entries straight from the APK opened as a zip file. The remaining static helpers strip
 * bracketed text and test a mode value and flag bits.
 */
package com.valsaro.inputmethod.service.asset;

import android.content.Context;

import com.valsaro.common.util.file.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * @brief AssetManager工具类
 */
public final class AssetExtractor {

    /**
     * 移除括号内容，只保留不在括号字符
     * 
     * 
     * @param str 原始字符串
     * @return 处理后的字符串
     */
    public static String stripBracketContent(String str) {
        // Drops every character from a '(' to the next ')', along with both brackets. Brackets do
        // not nest, so "a(b(c)d)e" gives "ade" because the first ')' ends the span. A stray ')' is
        // simply dropped, an unclosed '(' drops the rest of the string, and a null str throws on
        // length().
        StringBuilder sb = new StringBuilder();
        boolean insideBracket = false;
        for (int i = 0, length = str.length(); i < length; i++) {
            char c = str.charAt(i);
            if (c == '(') {
                insideBracket = true;
                continue;
            }
            if (c == ')') {
                insideBracket = false;
                continue;
            }
            if (!insideBracket) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 判断输入模式是否为类型一
     * @param inputMode 输入模式
     * @return 是否为类型一
     */
    public static final boolean isTypeOne(int inputMode) {
        // True only for mode value 1.
        return inputMode == 1;
    }

    /**
     * assets中单个分片的最大尺寸
     */
    private static final long ASSET_MAX_LENGTH = 1000*1024L;

    /**
     * 是否资源可以访问
     * @param flags 资源flag
     * @return 是否资产是可读的
     */
    public static boolean isReadableFlag(int flags) {
        // Readable only when bit 0x1 is set and bit 0x20 is clear, so flags 0x01 give true and
        // 0x21 give false.
        return (flags & 0x1) != 0 && (flags & 0x20) == 0;
    }

    /**
     * 是否 有压缩文件，即无法直接读取的资源
     * @param flags 资源flag
     * @return 是否 有压缩文件，即无法直接读取的资源
     */
    public static boolean hasCompressionFlag(int flags) {
        // True when any one of bits 0x100, 0x400 or 0x1000 is set, so flags 0 or 0x1 give false.
        if ((flags & 0x100) != 0) {
            return true;
        }
        if ((flags & 0x400) != 0) {
            return true;
        }
        if ((flags & 0x1000) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 
     * @param mContext 上下文
     * @param assetDir asset下一级文件夹
     * @param fileName 
     * @param targetPath 目标文件路径
     * @param blocks 文件以切割份数
     * @return 是否成功
     */
    private static boolean copyFromAssets(Context mContext, String assetDir, String fileName, String targetPath, int blocks) {
        boolean ret = true;
        // One block means the asset is stored whole at assetDir/fileName. Otherwise the pieces
        // fileName.cut0 up to .cut(blocks-1) are copied in index order into the same target, and
        // the first failed piece ends the copy with false. With blocks 0 the loop is skipped and
        // true is returned.
        if(blocks == 1) {
             ret = FileUtil.copyAssetFile(mContext, assetDir + File.separator +  fileName, targetPath, false, true);
        } else {
            String subDir = assetDir + File.separator + fileName + ASSETS_CUT;
            for (int i = 0; i < blocks; i++) {
                ret = FileUtil.copyAssetFile(mContext, subDir + 
                        i, 
                        targetPath,
                        true, false);
                if(!ret) {
                    return false;
                }
            }
        }
        return ret;
    }


    /**
     * 从Assets中复制，失败后重试机制。
     * @param mContext 上下文类
     * @param assetDir asset下一级文件夹
     * @param fileName 文件名
     * @param targetPath 文件目标路径
     * @param length 
     * @param retryTime 重试次数
     * @return 结果
     */
    public static boolean extractAssetWithRetry(Context mContext, String assetDir, String fileName, String targetPath, int length, int retryTime) {
        // An existing target whose size equals length counts as already extracted. A target of any
        // other size is deleted so the copy starts from nothing.
        File target = new File(targetPath);
        if(target.exists()) {
            if(target.length() == length) {
                return true;
            } else {
                target.delete();
            }
        }

        boolean ret;
        int assestFileLength = 0;
        // The piece count is length divided by 1,024,000, rounded up. For 2,500,000 that is 2
        // whole pieces plus a remainder of 452,000, so 3. Exactly 1,024,000 gives 1 and takes the
        // single-file path.
        assestFileLength = (int)(length / ASSET_MAX_LENGTH);
        if(length%ASSET_MAX_LENGTH != 0) {
            assestFileLength += 1;
        }
        int i = 0;
        // The body runs at least once, and each attempt deletes partial output first. With
        // retryTime 3 there are at most 3 attempts, while 0 or 1 still gives one attempt.
        do {
            target.delete();
            ret = copyFromAssets(mContext, assetDir, fileName, targetPath, assestFileLength);
        } while(!ret && (++i < retryTime));
        // A failed last attempt leaves no partial file at targetPath.
        if(!ret) {
            target.delete();
        }

        return ret;
    }

    /**
     * 拷贝asset中的文件
     * @param mContext 上下文类
     * @param assetDir asset下一级文件夹
     * @param filename 文件名
     * @param target 要拷贝的目标文件目录
     * @param assetFileLength 文件长度
     * @return 是否成功
     */
    public static boolean extractAsset(Context mContext, String assetDir, String filename, String target, int assetFileLength) {
        // Same size check as extractAssetWithRetry: a matching size returns true without reading
        // the APK.
        File f = new File(target);
        if(f.exists()) {
            if(f.length() == assetFileLength) {
                return true;
            } else {
                f.delete();
            }
        }
        
        boolean ret = false;
        int assetPackCnt = 0;
        // Same rounding up to whole pieces of ASSET_MAX_LENGTH as in extractAssetWithRetry.
        assetPackCnt = (int)(assetFileLength / ASSET_MAX_LENGTH);
        if(assetFileLength%ASSET_MAX_LENGTH != 0) {
            assetPackCnt += 1;
        }
        //拷贝asset中的文件
        ret = extractFromZip(mContext, assetDir, filename, target, assetPackCnt);
        if(!ret) {
            f.delete(); //拷贝失败则删除
        }        
        return ret;        
    }

    /**
     * Placed between the file name and the piece index, as in name.cut0.
     */
    private static final String ASSETS_CUT = ".cut";

    /**
     * 拷贝asset中的文件
     * @param mContext 上下文类
     * @param assetDir asset下一级文件夹
     * @param filename 文件名
     * @param target 要拷贝的目标文件目录
     * @param assetPackCnt 分片数
     * @return 是否拷贝成功
     */
    private static boolean extractFromZip(Context mContext, String assetDir, String filename, String target, int assetPackCnt) {
        ZipFile apk = null; 
        InputStream in = null;
        boolean ret = false;

        try {
            // The APK at sourceDir is opened as a zip so assets are read by entry name under
            // "assets". A missing entry returns false, and the finally block still runs on those
            // early returns.
            apk = new ZipFile(new File(mContext.getApplicationInfo().sourceDir), ZipFile.OPEN_READ);
            ZipEntry entry;
            if(assetPackCnt == 1) {
                //单一文件
                entry = apk.getEntry("assets" + File.separator + assetDir + File.separator + filename);
                if (entry == null) {
                    return false;
                }
                in = apk.getInputStream(entry);
                ret = FileUtil.writeStream(target, in, true, true);
            } else {
                //栽切文件
                String subDir = "assets" + File.separator +  
                assetDir + File.separator + filename + ASSETS_CUT;
                String fileName;
                // Pieces are read in index order and each is written through
                // FileUtil.writeStreamPart to the same target. Each piece stream is closed before
                // the next one opens.
                for (int i = 0; i < assetPackCnt; i++) {
                    fileName = subDir + i;            
                    entry = apk.getEntry(fileName);
                    if (entry == null) {
                        return false;
                    }
                    InputStream partIn = null;
                    try {
                        partIn = apk.getInputStream(entry);
                        if(!FileUtil.writeStreamPart(target, partIn, false, true)) {
                            return false;
                        }
                    } catch (Exception e) {
                        // 单个分片读写异常时返回失败
                        return false;
                    } finally {
                        if(partIn != null) {
                            try {
                                partIn.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Reached only when every piece entry exists and no write returned false. A piece
                // that throws returns false before this result is set.
                ret = true;
            }
        } catch (Exception e) {
            // Any exception from opening the zip or reading the single entry yields false.
            ret = false;
        } finally {      
            if(in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            // Exceptions from closing are ignored so the result computed above is what gets
            // returned.
            try {
                apk.close();
            } catch (Exception e) {
            } 
        }
        return ret;
    }

}
