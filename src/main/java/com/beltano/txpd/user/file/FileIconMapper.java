/*
 * Maps a file name's extension to an icon drawable resource id. Two tables run from lowercase
 * extension to drawable id: one holds the session icons and the other holds the detail icons. Both
 * are filled once in the static initializer when the class loads and are not changed afterwards.
 * getFileIcon extracts the extension, lowercases it and looks it up in the session table. It falls
 * back to the unknown-file session icon for any extension that is not listed.
 */
package com.beltano.txpd.user.file;

import com.beltano.txpd.user.R;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 由文件后缀名映射到图标
 */
public class FileIconMapper {
    // 注意：没有的表示使用未知文件的图标
    private static final Map<String, Integer> iconsSession = new HashMap<String, Integer>();
    /**
     * Holds the same extensions as the session table, mapped to the detail variant of each icon;
     * it is assigned partway through the static block below.
     */
    private static final Map<String, Integer> iconsDetail;

    static {
        iconsSession.put("xls", R.drawable.file_ic_session_excel);
        iconsSession.put("ppt", R.drawable.file_ic_session_ppt);
        iconsSession.put("doc", R.drawable.file_ic_session_word);
        iconsSession.put("xlsx", R.drawable.file_ic_session_excel);
        iconsSession.put("pptx", R.drawable.file_ic_session_ppt);
        iconsSession.put("docx", R.drawable.file_ic_session_word);
        iconsSession.put("pdf", R.drawable.file_ic_session_pdf);
        iconsSession.put("html", R.drawable.file_ic_session_html);
        iconsSession.put("htm", R.drawable.file_ic_session_html);
        iconsSession.put("txt", R.drawable.file_ic_session_txt);
        iconsSession.put("rar", R.drawable.file_ic_session_rar);
        iconsSession.put("zip", R.drawable.file_ic_session_zip);
        // Several extensions share one icon: 7z reuses the zip icon, the xls/xlsx, ppt/pptx and
        // doc/docx pairs each share one, and jpeg reuses jpg.
        iconsSession.put("7z", R.drawable.file_ic_session_zip);
        iconsSession.put("mp4", R.drawable.file_ic_session_mp4);
        iconsSession.put("mp3", R.drawable.file_ic_session_mp3);
        iconsSession.put("png", R.drawable.file_ic_session_png);
        iconsSession.put("gif", R.drawable.file_ic_session_gif);
        iconsSession.put("jpg", R.drawable.file_ic_session_jpg);
        iconsSession.put("jpeg", R.drawable.file_ic_session_jpg);


        iconsDetail = new HashMap<String, Integer>();
        iconsDetail.put("xls", R.drawable.file_ic_detail_excel);
        iconsDetail.put("ppt", R.drawable.file_ic_detail_ppt);
        iconsDetail.put("doc", R.drawable.file_ic_detail_word);
        iconsDetail.put("xlsx", R.drawable.file_ic_detail_excel);
        iconsDetail.put("pptx", R.drawable.file_ic_detail_ppt);
        iconsDetail.put("docx", R.drawable.file_ic_detail_word);
        iconsDetail.put("pdf", R.drawable.file_ic_detail_pdf);
        iconsDetail.put("html", R.drawable.file_ic_detail_html);
        iconsDetail.put("htm", R.drawable.file_ic_detail_html);
        iconsDetail.put("txt", R.drawable.file_ic_detail_txt);
        iconsDetail.put("rar", R.drawable.file_ic_detail_rar);
        iconsDetail.put("zip", R.drawable.file_ic_detail_zip);
        iconsDetail.put("7z", R.drawable.file_ic_detail_zip);
        iconsDetail.put("mp4", R.drawable.file_ic_detail_mp4);
        iconsDetail.put("mp3", R.drawable.file_ic_detail_mp3);
        iconsDetail.put("png", R.drawable.file_ic_detail_png);
        iconsDetail.put("gif", R.drawable.file_ic_detail_gif);
        iconsDetail.put("jpg", R.drawable.file_ic_detail_jpg);
        iconsDetail.put("jpeg", R.drawable.file_ic_detail_jpg);
    }

    public static int getFileIcon(String fileName) {
        // Lowercasing makes the lookup case-insensitive: "Report.PDF" gives "pdf" and the pdf
        // session icon, while "photo.bmp" gives "bmp", which is absent, so the unknown icon is
        // returned.
        String extName = FileUtil.getExtensionName(fileName).toLowerCase();
        Integer ret = iconsSession.get(extName);
        return ret == null ? R.drawable.file_ic_session_unknow : ret;
    }
}
