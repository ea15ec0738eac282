/*
 * Sorts file names into display categories by testing the name's suffix against regular
 * expressions that ignore case. Each category carries four Android resource ids: a list icon, a
 * thumbnail icon, a thumbnail color and a label string. getType and getTsBgType run near-identical
 * ordered chains of checks, so when two patterns share a suffix the earlier check wins. Every
 * static predicate returns false for a null or empty name before any matching. Folder status comes
 * from the caller's flag, never from the name.
 */
package com.dalvolor.utils;

import android.text.TextUtils;

import com.dalvolor.base.R;

import java.util.regex.Pattern;

/**
 * Each constant passes its ids in constructor order: list icon, thumbnail icon, thumbnail color,
 * then label string.
 */
public enum FileType {
    IMAGE(R.drawable.icon_list_pic, R.drawable.icon_thumb_image, R.color.thumb_image, R.string.type_pic),
    VIDEO(R.drawable.icon_list_video, R.drawable.icon_list_file_video, R.color.thumb_video, R.string.type_video),
    MUSIC(R.drawable.icon_list_audiofile, R.drawable.icon_share_music_play, R.color.thumb_music, R.string.type_audio),
    DOC(R.drawable.icon_list_doc, R.drawable.icon_thumb_doc, R.color.thumb_doc, R.string.feed_type_doc),
    EXCEL(R.drawable.icon_list_excel, R.drawable.icon_thumb_xls, R.color.thumb_xls, R.string.feed_type_xls),
    TXT(R.drawable.icon_list_txtfile, R.drawable.icon_thumb_txt, R.color.thumb_txt, R.string.feed_type_txt),
    PPT(R.drawable.icon_list_ppt, R.drawable.icon_thumb_ppt, R.color.thumb_ppt, R.string.feed_type_ppt),
    PDF(R.drawable.icon_list_pdf, R.drawable.icon_thumb_pdf, R.color.thumb_pdf, R.string.feed_type_pdf),
    HTML(R.drawable.icon_list_html, R.drawable.icon_thumb_html, R.color.thumb_html, R.string.feed_type_html),
    VSD(R.drawable.icon_list_visio, R.drawable.icon_thumb_vsd, R.color.thumb_vsd, R.string.feed_type_vsd),
    VCF(R.drawable.fitype_icon_vcf, R.drawable.icon_thumb_vcf, R.color.thumb_vcf, R.string.feed_type_vcf),
    BT(R.drawable.icon_list_bt, R.drawable.icon_thumb_bt, R.color.thumb_bt, R.string.feed_type_bt),
    APK(R.drawable.icon_list_apk, R.drawable.icon_thumb_apk, R.color.thumb_apk, R.string.type_app),
    ZIP(R.drawable.icon_list_compressfile, R.drawable.icon_thumb_zip, R.color.thumb_zip, R.string.feed_type_zip),
    UNKNOWN(R.drawable.fitype_icon_other, R.drawable.icon_thumb_unknow, R.color.thumb_unknow, R.string.feed_type_file),
    /**
     * FOLDER reuses one drawable for both list and thumbnail and shares UNKNOWN's thumbnail color.
     */
    FOLDER(R.drawable.icon_list_folder, R.drawable.icon_list_folder, R.color.thumb_unknow, R.string.type_folder);
    /**
     * Each pattern needs a literal dot, then a listed suffix in any case, and then the end of the
     * name, because of $. For example "photo.GIF" matches, but "gif" alone or "a.gif.bak" does
     * not.
     */
    private static final Pattern GIF_PATTERN = Pattern.compile("\\.(?i)(gif)$");
    private static final Pattern IMAGE_LIVP_PATTERN = Pattern.compile("\\.(?i)(livp)$");
    /**
     * "asf" is in both VIDEO_PATTERN and MUSIC_PATTERN. getType tests music first, so "clip.asf"
     * becomes MUSIC, while getTsBgType tests video first and gives the same name the video
     * background.
     */
    private static final Pattern VIDEO_PATTERN = Pattern.compile("\\.(?i)(flv|mpeg4|mpeg2|3gp|rm|mov|rmvb|mkv|wmv|avi|f4v|mp4|m3u8|m3u|asf|3g2|mj2|mpeg|ts|m4v|webm|swf|dat|divx|wmx|wm|mpg|mpga|qt|wmz|wmd|wvx)$");
    private static final Pattern MUSIC_PATTERN = Pattern.compile("\\.(?i)(aac|mp3|wma|wav|mid|amr|asf|asx|ra|aac\\+|eaac\\+|midi|mp2|ogg|aif|mpega|ra|m4a)$");
    /**
     * MUSIC_PLAY_PATTERN adds 3gpp, ac3, ape, m2a and ram, and drops mid and midi. So "song.ape"
     * passes isCanPlayMusic but fails isMusic, and getType returns UNKNOWN for it.
     */
    private static final Pattern MUSIC_PLAY_PATTERN = Pattern.compile("\\.(?i)(aac|mp3|wma|wav|amr|asf|asx|ra|aac\\+|eaac\\+|mp2|ogg|aif|mpega|m4a|3gpp|ac3|ape|m2a|ram)$");
    /**
     * Bare lowercase suffixes with no leading dot; no matcher in this enum reads them.
     */
    public static final String[] MUSIC_SUFFIX = {"aac", "mp3", "wav", "wma", "amr", "asf", "asx", "aac+", "eaac+", "mp2", "ogg", "aif", "mpega", "m4a", "3gpp", "ac3", "ape", "m2a", "ram"};
    /**
     * Holds the same 32 suffixes as VIDEO_PATTERN, in a different order.
     */
    public static final String[] VIDEO_SUFFIX = {"flv", "mpeg4", "mpeg2", "3gp", "rm", "mov", "rmvb", "mkv", "wmv", "avi", "f4v", "mp4", "m3u8", "webm", "swf", "dat",
            "divx", "wmx", "wm", "mpg", "mpga", "qt", "wmz", "wmd", "wvx", "m3u", "asf", "3g2", "mj2", "mpeg", "ts", "m4v"};
    /**
     * Takes tar, gz and tgz beyond ZIP_OR_RAR_PATTERN. So "a.tar.gz" counts for isZipFile and the
     * ZIP type, but not for isZipOrRarFile.
     */
    private static final Pattern ZIP_PATTERN = Pattern.compile("\\.(?i)(zip|rar|7z|gz|tgz|tar)$");
    private static final Pattern ZIP_OR_RAR_PATTERN = Pattern.compile("\\.(?i)(zip|rar|7z)$");
    private static final Pattern F7Z_PATTERN = Pattern.compile("\\.(?i)(7z)$");
    /**
     * This is the broadest document pattern, and both chains test it last. Suffixes found only
     * here, such as umd and chm, reach the DOC type or the word background through this final
     * check.
     */
    private static final Pattern DOC_PATTERN = Pattern.compile("\\.(?i)(doc|docx|xls|xlsx|ppt|pptx|xlt|xltx|pdf|dot|dotx|txt|ods|xhtml|rtf|ots|odm|odt|html|umd|chm)$");
    /**
     * "ots" is in both WORD_PATTERN and EXCEL_PATTERN. Word is tested first, so "x.ots" becomes
     * DOC. "csv" appears only in EXCEL_PATTERN.
     */
    private static final Pattern WORD_PATTERN = Pattern.compile("\\.(?i)(doc|docx|dot|dotx|rtf|ots|odm|odt)$");
    private static final Pattern EXCEL_PATTERN = Pattern.compile("\\.(?i)(xls|xlsx|xlt|xltx|ots|ods|csv)$");
    private static final Pattern PPT_PATTERN = Pattern.compile("\\.(?i)(ppt|pptx)$");
    /**
     * "htm" is listed here but not in DOC_PATTERN, so only this check catches it.
     */
    private static final Pattern HTML_PATTERN = Pattern.compile("\\.(?i)(html|htm|xhtml)$");
    private static final Pattern PDF_PATTERN = Pattern.compile("\\.(?i)(pdf)$");
    private static final Pattern TXT_PATTERN = Pattern.compile("\\.(?i)(txt)$");
    private static final Pattern VCF_PATTERN = Pattern.compile("\\.(?i)(vcf)$");
    private static final Pattern VSD_PATTERN = Pattern.compile("\\.(?i)(vsd)$");
    private static final Pattern BT_PATTERN = Pattern.compile("\\.(?i)(torrent)$");
    private static final Pattern APK_PATTERN = Pattern.compile("\\.(?i)(apk)$");
    /**
     * Adds exe and msi to apk. getType uses only APK_PATTERN, so "setup.exe" comes out as UNKNOWN.
     */
    private static final Pattern APP_PATTERN = Pattern.compile("\\.(?i)(apk|exe|msi)$");
    /**
     * Includes gif and livp, so any name passing isGif or isLivp also passes isImage. Image is the
     * first check in both chains.
     */
    private static final Pattern IMAGE_PATTERN = Pattern.compile("\\.(?i)(png|jpeg|jpg|gif|bmp|cur|svg|svgz|tif|tiff|ico|jpe|webp|heic|heif|avci|livp)$");
    public int mResourceIdList;
    public int mResourceIdString;
    public int mResourceIdThumb;
    public int mResourceIdThumbColor;

    /**
     * Parameter order (list, thumb, color, string) differs from the order the fields are declared
     * in. Arguments must follow the parameters.
     */
    FileType(int resourceIdList, int resourceIdThumb, int resourceIdThumbColor, int resourceIdString) {
        mResourceIdList = resourceIdList;
        mResourceIdThumb = resourceIdThumb;
        mResourceIdThumbColor = resourceIdThumbColor;
        mResourceIdString = resourceIdString;
    }

    /**
     * 获取列表图标id
     */
    public static int getListDrawableId(String title) {
        // Always treats the title as a file. A name that matches nothing falls through to
        // UNKNOWN's list icon, so a valid id is always returned.
        FileType fileType = getType(title, false);
        return fileType.mResourceIdList;
    }

    public static int getListDrawableId(String title, boolean isFolder) {
        FileType fileType = getType(title, isFolder);
        return fileType.mResourceIdList;
    }

    /**
     * Picks a background drawable directly instead of reading the enum's fields. It keeps
     * getType's order except that video is tested before music. A true isFolder returns the folder
     * background whatever the name. A null, empty or unmatched name returns the generic
     * background.
     */
    public static int getTsBgType(String title, boolean isFolder) {
        if (isFolder) {
            return R.drawable.fitype_icon_tsbg_folder;
        }
        if (isImage(title)) {
            return R.drawable.icon_list_image;
        }
        if (isVideo(title)) {
            return R.drawable.icon_list_file_video;
        }
        if (isMusic(title)) {
            return R.drawable.fitype_icon_tsbg_music;
        }
        if (isZipFile(title)) {
            return R.drawable.fitype_icon_tsbg_archive;
        }
        if (isWhat(title, WORD_PATTERN)) {
            return R.drawable.fitype_icon_tsbg_word;
        }
        if (isWhat(title, EXCEL_PATTERN)) {
            return R.drawable.fitype_icon_tsbg_number;
        }
        if (isWhat(title, PPT_PATTERN)) {
            return R.drawable.fitype_icon_tsbg_ppt;
        }
        if (isWhat(title, HTML_PATTERN)) {
            return R.drawable.fitype_icon_tsbg_html;
        }
        if (isWhat(title, PDF_PATTERN)) {
            return R.drawable.fitype_icon_tsbg_pdf;
        }
        if (isWhat(title, TXT_PATTERN)) {
            return R.drawable.fitype_icon_tsbg_txt;
        }
        if (isWhat(title, VCF_PATTERN)) {
            return R.drawable.fitype_icon_tsbg_vcf;
        }
        if (isWhat(title, VSD_PATTERN)) {
            return R.drawable.fitype_icon_tsbg_vsd;
        }

        if (isWhat(title, BT_PATTERN)) {
            return R.drawable.fitype_icon_tsbg_bt;
        }

        if (isWhat(title, APK_PATTERN)) {
            return R.drawable.fitype_icon_tsbg_apk;
        }
        // DOC-only suffixes such as "book.chm" land here and share the word background.
        if (isWhat(title, DOC_PATTERN)) {
            return R.drawable.fitype_icon_tsbg_word;
        }
        return R.drawable.fitype_icon_tsbg_other;
    }


    /**
     * Never returns null. A null or empty name fails every predicate and yields UNKNOWN, unless
     * isFolder is true.
     */
    public static FileType getType(String name, boolean isFolder) {
        if (isFolder) {
            return FOLDER;
        }
        if (isImage(name)) {
            return IMAGE;
        }
        // Music is tested before video, so suffixes in both patterns, such as asf, resolve to
        // MUSIC.
        if (isMusic(name)) {
            return MUSIC;
        }
        if (isVideo(name)) {
            return VIDEO;
        }
        if (isZipFile(name)) {
            return ZIP;
        }
        // Word is tested before Excel, so the shared "ots" suffix maps to DOC.
        if (isWhat(name, WORD_PATTERN)) {
            return DOC;
        }
        if (isWhat(name, EXCEL_PATTERN)) {
            return EXCEL;
        }
        if (isWhat(name, PPT_PATTERN)) {
            return PPT;
        }
        if (isWhat(name, HTML_PATTERN)) {
            return HTML;
        }
        if (isWhat(name, PDF_PATTERN)) {
            return PDF;
        }
        if (isWhat(name, TXT_PATTERN)) {
            return TXT;
        }
        if (isWhat(name, VCF_PATTERN)) {
            return VCF;
        }
        if (isWhat(name, VSD_PATTERN)) {
            return VSD;
        }

        if (isWhat(name, BT_PATTERN)) {
            return BT;
        }

        if (isWhat(name, APK_PATTERN)) {
            return APK;
        }
        // Catch-all for document suffixes not matched by the specific checks above, for example
        // "notes.umd" returns DOC.
        if (isWhat(name, DOC_PATTERN)) {
            return DOC;
        }
        return UNKNOWN;
    }

    /**
     * 是否为gif图片
     */
    public static boolean isGif(String filename) {
        // Matches only the final suffix, so "anim.gif.tmp" returns false.
        return !TextUtils.isEmpty(filename) && GIF_PATTERN.matcher(filename).find();
    }

    /**
     * 文件名是否匹配给定的后缀规则
     */
    public static boolean isWhat(String name, Pattern pattern) {
        // An empty or null name short-circuits, so the pattern is only used when the name has
        // text. find() searches anywhere, but the patterns' $ anchor limits matches to the end of
        // the name.
        return !TextUtils.isEmpty(name) && pattern.matcher(name).find();
    }

    /**
     * Accepts zip, rar, 7z, gz, tgz and tar suffixes, any case.
     */
    public static boolean isZipFile(String filename) {
        return !TextUtils.isEmpty(filename) && ZIP_PATTERN.matcher(filename).find();
    }

    public static boolean isZipOrRarFile(String filename) {
        return !TextUtils.isEmpty(filename) && ZIP_OR_RAR_PATTERN.matcher(filename).find();
    }

    /**
     * 是否为7z文件
     */
    public static boolean is7zFile(String filename) {
        return !TextUtils.isEmpty(filename) && F7Z_PATTERN.matcher(filename).find();
    }

    public static boolean isVideo(String filename) {
        return !TextUtils.isEmpty(filename) && VIDEO_PATTERN.matcher(filename).find();
    }
    public static boolean isMusic(String filename) {
        return !TextUtils.isEmpty(filename) && MUSIC_PATTERN.matcher(filename).find();
    }
    /**
     * Uses the wider playable list, which differs from isMusic as described above.
     */
    public static boolean isCanPlayMusic(String filename) {
        return !TextUtils.isEmpty(filename) && MUSIC_PLAY_PATTERN.matcher(filename).find();
    }
    public static boolean isDoc(String filename) {
        return !TextUtils.isEmpty(filename) && DOC_PATTERN.matcher(filename).find();
    }
    public static boolean isWord(String filename) {
        return !TextUtils.isEmpty(filename) && WORD_PATTERN.matcher(filename).find();
    }
    public static boolean isExcel(String filename) {
        return !TextUtils.isEmpty(filename) && EXCEL_PATTERN.matcher(filename).find();
    }
    public static boolean isPpt(String filename) {
        return !TextUtils.isEmpty(filename) && PPT_PATTERN.matcher(filename).find();
    }
    public static boolean isHtml(String filename) {
        return !TextUtils.isEmpty(filename) && HTML_PATTERN.matcher(filename).find();
    }
    public static boolean isPDF(String filename) {
        return !TextUtils.isEmpty(filename) && PDF_PATTERN.matcher(filename).find();
    }
    public static boolean isTxt(String filename) {
        return !TextUtils.isEmpty(filename) && TXT_PATTERN.matcher(filename).find();
    }
    public static boolean isVcf(String filename) {
        return !TextUtils.isEmpty(filename) && VCF_PATTERN.matcher(filename).find();
    }
    public static boolean isVsd(String filename) {
        return !TextUtils.isEmpty(filename) && VSD_PATTERN.matcher(filename).find();
    }

    public static boolean isBT(String filename) {
        return !TextUtils.isEmpty(filename) && BT_PATTERN.matcher(filename).find();
    }
    public static boolean isApk(String filename) {
        return !TextUtils.isEmpty(filename) && APK_PATTERN.matcher(filename).find();
    }
    public static boolean isApp(String filename) {
        return !TextUtils.isEmpty(filename) && APP_PATTERN.matcher(filename).find();
    }
    /**
     * 是否是图片、视频
     *
     * @param fileName 文件名字
     */
    public static boolean isImageOrVideo(String fileName) {
        // True when either the image check or the video check accepts the name. For example
        // "clip.MP4" passes through the video check.
        return !TextUtils.isEmpty(fileName) && (isImage(fileName) || isVideo(fileName));
    }

    /**
     * 是否是图片
     *
     * @param fileName 文件名字
     */
    public static boolean isImage(String fileName) {
        return !TextUtils.isEmpty(fileName) && IMAGE_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否是 livp
     *
     * @param fileName 文件名字
     */
    public static boolean isLivp(String fileName) {
        // Uses isWhat, so a null or empty name returns false just like the other predicates.
        return isWhat(fileName, IMAGE_LIVP_PATTERN);
    }

    /**
     * Compares enum identity only; the static isImage(String) instead tests a file name.
     */
    public boolean isImage() {
        return this == IMAGE;
    }

    public boolean isVideo() {
        return this == VIDEO;
    }

    /**
     * Counts image, video and music; every other constant, including FOLDER, returns false.
     */
    public boolean isMedia() {
        return this == VIDEO || this == MUSIC || this == IMAGE;
    }
}
