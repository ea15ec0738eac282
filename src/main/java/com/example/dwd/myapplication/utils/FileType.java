/*
 * Classifies a file by the extension at the end of its name and maps it to a display category,
 * with a folder flag that overrides the name. Each enum constant carries four Android resource
 * IDs: list icon, thumbnail drawable, thumbnail color and label string. Every static check matches
 * one of the case-insensitive, end-anchored regex patterns declared below, and returns false for a
 * null or empty name. getType and getTsBgType run ordered if-chains over these checks and take the
 * first match. The order of each chain decides which category wins when an extension appears in
 * more than one pattern.
 */
package com.example.dwd.myapplication.utils;

import android.text.TextUtils;

import com.example.dwd.myapplication.R;

import java.util.regex.Pattern;

/**
 * 文件类型查询
 */
public enum FileType {

    /**
     * Arguments are, in order, list icon, thumbnail drawable, thumbnail color and label string,
     * matching the constructor's parameter order.
     */
    IMAGE(R.drawable.icon_list_pic,R.drawable.icon_thumb_image,
            R.color.thumb_image,R.string.type_pic),

    VIDEO(R.drawable.icon_list_video,R.drawable.icon_list_file_video,
            R.color.thumb_video,R.string.type_video),

    MUSIC(R.drawable.icon_list_audiofile,R.drawable.icon_share_music_play,
            R.color.thumb_music,R.string.type_audio),

    DOC(R.drawable.icon_list_doc,R.drawable.icon_thumb_doc,
            R.color.thumb_doc,R.string.feed_type_doc),

    EXCEL(R.drawable.icon_list_excel,R.drawable.icon_thumb_xls,
            R.color.thumb_xls,R.string.feed_type_xls),

    TXT(R.drawable.icon_list_txtfile,R.drawable.icon_thumb_txt,
            R.color.thumb_txt,R.string.feed_type_txt),

    PPT(R.drawable.icon_list_ppt,R.drawable.icon_thumb_ppt,
            R.color.thumb_ppt,R.string.feed_type_ppt),

    PDF(R.drawable.icon_list_pdf,R.drawable.icon_thumb_pdf,
            R.color.thumb_pdf,R.string.feed_type_pdf),

    HTML(R.drawable.icon_list_html,R.drawable.icon_thumb_html,
            R.color.thumb_html,R.string.feed_type_html),

    VSD(R.drawable.icon_list_visio,R.drawable.icon_thumb_vsd,
            R.color.thumb_vsd,R.string.feed_type_vsd),

    VCF(R.drawable.fitype_icon_vcf,R.drawable.icon_thumb_vcf,
            R.color.thumb_vcf,R.string.feed_type_vcf),

    BT(R.drawable.icon_list_bt,R.drawable.icon_thumb_bt,
            R.color.thumb_bt,R.string.feed_type_bt),

    APK(R.drawable.icon_list_apk,R.drawable.icon_thumb_apk,
            R.color.thumb_apk,R.string.type_app),

    ZIP(R.drawable.icon_list_compressfile,R.drawable.icon_thumb_zip,
            R.color.thumb_zip,R.string.feed_type_zip),

    /**
     * Fallback for names that match none of the checks in getType, including null, empty and
     * extension-less names.
     */
    UNKNOWN(R.drawable.fitype_icon_other,R.drawable.icon_thumb_unknow,
            R.color.thumb_unknow,R.string.feed_type_file),

    /**
     * Used only when the caller passes folder=true. The same drawable serves as both list icon and
     * thumbnail, and the thumbnail color is shared with UNKNOWN.
     */
    FOLDER(R.drawable.icon_list_folder,R.drawable.icon_list_folder,
            R.color.thumb_unknow,R.string.type_folder);

    /**
     * Every pattern follows one form: a literal dot, then (?i) making the rest case-insensitive,
     * then an alternation anchored with $. Because of the anchor, find() only succeeds on the
     * final suffix, so "a.JPG" matches but "a.jpg.bak" does not.
     */
    private static final Pattern GIF_PATTERN = Pattern
            .compile("\\.(?i)(gif)$");
    private static final Pattern IMAGE_LIVP_PATTERN = Pattern
            .compile("\\.(?i)(livp)$");
    /**
     * "asf" is in both this pattern and MUSIC_PATTERN, so which category wins depends on each
     * caller's check order.
     */
    private static final Pattern VIDEO_PATTERN = Pattern
            .compile("\\.(?i)(flv|mpeg4|mpeg2|3gp|rm|mov|rmvb|mkv|wmv|avi|f4v|mp4|m3u8|m3u|asf|3g2|mj2|mpeg|ts|m4v|webm"
                    + "|swf|dat|divx|wmx|wm|mpg|mpga|qt|wmz|wmd|wvx)$");
    /**
     * The escaped plus in "aac\\+" matches a literal '+', so "song.aac+" is music.
     */
    private static final Pattern MUSIC_PATTERN = Pattern
            .compile("\\.(?i)(aac|mp3|wma|wav|mid|amr|asf|asx|ra|aac\\+|eaac\\+|midi|mp2|ogg|aif|mpega|ra|m4a)$");
    //可播放的音乐类型，不含mid
    private static final Pattern MUSIC_PLAY_PATTERN = Pattern
            .compile("\\.(?i)(aac|mp3|wma|wav|amr|asf|asx|ra|aac\\+|eaac\\+|mp2|ogg|aif|mpega|m4a|3gpp|ac3|ape|m2a|ram)$");

    /**
     * Plain suffixes without dots, holding the same set as MUSIC_PLAY_PATTERN except "ra". They
     * are not read anywhere in this enum.
     */
    public static final String[] MUSIC_SUFFIX = {"aac", "mp3", "wav", "wma", "amr", "asf", "asx", "aac+", "eaac+", "mp2",
            "ogg", "aif", "mpega", "m4a", "3gpp", "ac3", "ape", "m2a", "ram"};

    /**
     * The same 32 suffixes as VIDEO_PATTERN, in a different order and without dots.
     */
    public static final String[] VIDEO_SUFFIX = {"flv", "mpeg4", "mpeg2", "3gp", "rm", "mov", "rmvb", "mkv", "wmv",
            "avi", "f4v", "mp4", "m3u8", "webm", "swf", "dat", "divx", "wmx", "wm", "mpg", "mpga", "qt", "wmz", "wmd",
            "wvx","m3u","asf","3g2","mj2","mpeg","ts","m4v"};

    /**
     * Wider than ZIP_OR_RAR_PATTERN. For "a.tar.gz" only the last suffix is tested, and "gz"
     * matches here.
     */
    private static final Pattern ZIP_PATTERN = Pattern
            .compile("\\.(?i)(zip|rar|7z|gz|tgz|tar)$");

    private static final Pattern ZIP_OR_RAR_PATTERN = Pattern
            .compile("\\.(?i)(zip|rar|7z)$");
    private static final Pattern F7Z_PATTERN = Pattern.compile("\\.(?i)(7z)$");
    /**
     * A broad document catch-all. In getType and getTsBgType it is tried last, so it only decides
     * names that no narrower pattern took, such as ".umd" or ".chm".
     */
    private static final Pattern DOC_PATTERN = Pattern
            .compile(
                    "\\.(?i)(doc|docx|xls|xlsx|ppt|pptx|xlt|xltx|pdf|dot|dotx|txt|ods|xhtml|rtf|ots|odm|odt|html|umd|chm)$");
    /**
     * "ots" also appears in EXCEL_PATTERN. Both chains test this pattern first, so "a.ots" becomes
     * a word document.
     */
    private static final Pattern WORD_PATTERN = Pattern
            .compile("\\.(?i)(doc|docx|dot|dotx|rtf|ots|odm|odt)$");
    /**
     * "csv" is listed here but not in DOC_PATTERN.
     */
    private static final Pattern EXCEL_PATTERN = Pattern
            .compile("\\.(?i)(xls|xlsx|xlt|xltx|ots|ods|csv)$");
    private static final Pattern PPT_PATTERN = Pattern
            .compile("\\.(?i)(ppt|pptx)$");
    /**
     * "xhtml" also appears in DOC_PATTERN. HTML is checked earlier in both chains, so "page.xhtml"
     * resolves to HTML.
     */
    private static final Pattern HTML_PATTERN = Pattern
            .compile("\\.(?i)(html|htm|xhtml)$");
    private static final Pattern PDF_PATTERN = Pattern.compile("\\.(?i)(pdf)$");
    private static final Pattern TXT_PATTERN = Pattern.compile("\\.(?i)(txt)$");
    private static final Pattern VCF_PATTERN = Pattern.compile("\\.(?i)(vcf)$");
    private static final Pattern VSD_PATTERN = Pattern.compile("\\.(?i)(vsd)$");
    private static final Pattern BT_PATTERN = Pattern
            .compile("\\.(?i)(torrent)$");
    private static final Pattern APK_PATTERN = Pattern.compile("\\.(?i)(apk)$");
    /**
     * Adds exe and msi to apk. getType only uses APK_PATTERN, so "setup.exe" is UNKNOWN there even
     * though isApp returns true.
     */
    private static final Pattern APP_PATTERN = Pattern
            .compile("\\.(?i)(apk|exe|msi)$");
    /**
     * "livp" appears here as well as in IMAGE_LIVP_PATTERN, so a .livp file is both an image and a
     * livp.
     */
    private static final Pattern IMAGE_PATTERN = Pattern
            .compile("\\.(?i)(png|jpeg|jpg|gif|bmp|cur|svg|svgz|tif|tiff|ico|jpe|webp|heic|heif|avci|livp)$");

    /**
     * Resource IDs taken from the constructor arguments; callers read them directly from the
     * constant returned by getType.
     */
    public int mResourceIdList;
    public int mResourceIdString;
    public int mResourceIdThumb;
    public int mResourceIdThumbColor;

    /**
     * The parameter order (list, thumb, thumbColor, string) differs from the field declaration
     * order. Keep the enum arguments aligned with these parameters.
     */
    FileType(int resIdList,int resIdThumb,
             int resIdThumbColor,int resIdString){
        this.mResourceIdList=resIdList;
        this.mResourceIdThumb=resIdThumb;
        this.mResourceIdThumbColor=resIdThumbColor;
        this.mResourceIdString=resIdString;
    }

    /**
     * 获取列表图标（按文件夹处理）
     */
    public static int getListDrawableId(final String fileName) {
        // Passes folder=true, so the name is never examined and the result is always FOLDER's list
        // icon.
        return getType(fileName, true).mResourceIdList;
    }

    /**
     * 获得文件类型图标.
     *
     * @return resourceId
     */
    public static int getListDrawableId(final String fileName,
                                        final boolean folder) {
        return getType(fileName, folder).mResourceIdList;
    }

    /**
     * Returns a drawable ID directly instead of going through an enum constant. Video is tested
     * before music here, the reverse of getType, so "a.asf" gets the video drawable here but MUSIC
     * from getType.
     */
    public static int getTsBgType(final String fileName, final boolean folder) {
        int resId;
        if (folder) {
            resId = R.drawable.fitype_icon_tsbg_folder;
        } else if (isImage(fileName)) {
            // Images use a list drawable here rather than one of the tsbg drawables used for the
            // other branches.
            resId = R.drawable.icon_list_image;
        } else if (isVideo(fileName)) {
            resId = R.drawable.icon_list_file_video;
        } else if (isMusic(fileName)) {
            resId = R.drawable.fitype_icon_tsbg_music;
        } else if (isZipFile(fileName)) {
            resId = R.drawable.fitype_icon_tsbg_archive;
        } else {
            // These branches follow the same order as the document checks in getType.
            if (isWhat(fileName, WORD_PATTERN)) {
                resId = R.drawable.fitype_icon_tsbg_word;
            } else if (isWhat(fileName, EXCEL_PATTERN)) {
                // Spreadsheet names, including csv, map to the tsbg_number drawable.
                resId = R.drawable.fitype_icon_tsbg_number;
            } else if (isWhat(fileName, PPT_PATTERN)) {
                resId = R.drawable.fitype_icon_tsbg_ppt;
            } else if (isWhat(fileName, HTML_PATTERN)) {
                resId = R.drawable.fitype_icon_tsbg_html;
            } else if (isWhat(fileName, PDF_PATTERN)) {
                resId = R.drawable.fitype_icon_tsbg_pdf;
            } else if (isWhat(fileName, TXT_PATTERN)) {
                resId = R.drawable.fitype_icon_tsbg_txt;
            } else if (isWhat(fileName, VCF_PATTERN)) {
                resId = R.drawable.fitype_icon_tsbg_vcf;
            } else if (isWhat(fileName, VSD_PATTERN)) {
                resId = R.drawable.fitype_icon_tsbg_vsd;
            } else if (isWhat(fileName, BT_PATTERN)) {
                resId = R.drawable.fitype_icon_tsbg_bt;
            } else if (isWhat(fileName, APK_PATTERN)) {
                resId = R.drawable.fitype_icon_tsbg_apk;
            } else if (isWhat(fileName, DOC_PATTERN)) {
                // Reached only for DOC_PATTERN names not claimed above, such as "a.chm", which
                // then share the word drawable.
                resId = R.drawable.fitype_icon_tsbg_word;
            } else {
                resId = R.drawable.fitype_icon_tsbg_other;
            }
        }
        return resId;
    }

    /**
     * The first matching branch wins. For example, "clip.asf" fails isImage, passes isMusic, and
     * returns MUSIC before isVideo is ever tried. A null name fails every check and ends as
     * UNKNOWN unless folder is true.
     */
    public static FileType getType(final String fileName, final boolean folder) {
        FileType type;
        if (folder) {
            type = FOLDER;
        } else if (isImage(fileName)) {
            type = IMAGE;
        } else if (isMusic(fileName)) {
            type = MUSIC;
        } else if (isVideo(fileName)) {
            type = VIDEO;
        } else if (isZipFile(fileName)) {
            type = ZIP;
        } else if (isWhat(fileName, WORD_PATTERN)) {
            type = DOC;
        } else if (isWhat(fileName, EXCEL_PATTERN)) {
            type = EXCEL;
        } else if (isWhat(fileName, PPT_PATTERN)) {
            type = PPT;
        } else if (isWhat(fileName, HTML_PATTERN)) {
            type = HTML;
        } else if (isWhat(fileName, PDF_PATTERN)) {
            type = PDF;
        } else if (isWhat(fileName, TXT_PATTERN)) {
            type = TXT;
        } else if (isWhat(fileName, VCF_PATTERN)) {
            type = VCF;
        } else if (isWhat(fileName, VSD_PATTERN)) {
            type = VSD;
        } else if (isWhat(fileName, BT_PATTERN)) {
            type = BT;
        } else if (isWhat(fileName, APK_PATTERN)) {
            type = APK;
        } else if (isWhat(fileName, DOC_PATTERN)) {
            type = DOC;
        } else {
            type = UNKNOWN;
        }
        return type;
    }

    /**
     * 是否为7z
     */
    public static boolean is7zFile(final String fileName) {
        // The empty check comes first, so the matcher is never built on a null name.
        return !TextUtils.isEmpty(fileName)
                && F7Z_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为apk
     */
    public static boolean isApk(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && APK_PATTERN.matcher(fileName).find();
    }

    /**
     * Broader than isApk: it also accepts .exe and .msi.
     */
    public static boolean isApp(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && APP_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为bt类型
     */
    public static boolean isBT(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && BT_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为可播放的音乐
     */
    public static boolean isCanPlayMusic(final String fileName) {
        // Its pattern can return true where isMusic returns false, e.g. "a.ape" or "a.ac3". It
        // returns false for "a.mid" and "a.midi" even though isMusic accepts both.
        return !TextUtils.isEmpty(fileName)
                && MUSIC_PLAY_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为文档文件
     */
    public static boolean isDoc(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && DOC_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为excel相关文件
     */
    public static boolean isExcel(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && EXCEL_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为gif文件
     */
    public static boolean isGif(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && GIF_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为html
     */
    public static boolean isHtml(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && HTML_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为图片
     */
    public static boolean isImage(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && IMAGE_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为img或video
     */
    public static boolean isImageOrVideo(final String fileName) {
        // True when either isImage or isVideo is true. The outer empty check repeats the one
        // inside each callee.
        return !TextUtils.isEmpty(fileName)
                && (isImage(fileName) || isVideo(fileName));
    }

    public static boolean isLivp(final String fileName) {
        // Goes through isWhat, which applies the same null and empty guard as the other checks.
        return isWhat(fileName, IMAGE_LIVP_PATTERN);
    }

    /**
     * 是否为音乐文件
     */
    public static boolean isMusic(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && MUSIC_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为PDF文件
     */
    public static boolean isPDF(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && PDF_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为ppt相关文件
     */
    public static boolean isPpt(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && PPT_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为文本文件
     */
    public static boolean isTxt(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && TXT_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为vcf
     */
    public static boolean isVcf(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && VCF_PATTERN.matcher(fileName).find();
    }

    public static boolean isVideo(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && VIDEO_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为VSD文件
     */
    public static boolean isVsd(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && VSD_PATTERN.matcher(fileName).find();
    }

    /**
     * The shared form of every check above. The pattern argument must be non-null, while a null or
     * empty name short-circuits to false before the pattern is used.
     */
    public static boolean isWhat(final String fileName, final Pattern pattern) {
        return !TextUtils.isEmpty(fileName)
                && pattern.matcher(fileName).find();
    }

    /**
     * 是否为word相关文件,只包括doc docx dot dotx rtf ots odm odt
     */
    public static boolean isWord(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && WORD_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为压缩文件
     */
    public static boolean isZipFile(final String fileName) {
        // Includes gz, tgz and tar. Use isZipOrRarFile for only zip, rar and 7z.
        return !TextUtils.isEmpty(fileName)
                && ZIP_PATTERN.matcher(fileName).find();
    }

    /**
     * 是否为压缩文件,只包括zip、rar或7z
     */
    public static boolean isZipOrRarFile(final String fileName) {
        return !TextUtils.isEmpty(fileName)
                && ZIP_OR_RAR_PATTERN.matcher(fileName).find();
    }

    /**
     * Identity comparison works because each enum constant is a single instance. Typically called
     * on the result of getType.
     */
    public boolean isImage() {
        return this == IMAGE;
    }

    /**
     * 是否为媒体类型（视频、音乐、图片）
     */
    public boolean isMedia() {
        // True for exactly three of the sixteen constants. FOLDER and UNKNOWN are never media.
        return this == VIDEO || this == MUSIC  || this == IMAGE;
    }

    public boolean isVideo() {
        return this == VIDEO;
    }
}
