/*
 * Puts one plain-text string on the system clipboard through the ClipboardManager service.
 */
package com.system.cirport;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * <pre>
 * クリップボードに関するヘルパークラス。
 * </pre>
 */
public class ClipboardHelper {
    /**
     * クリップボードに文字列をコピーします。
     * 
     * @param context
     *             コンテキスト
     * @param text
     *             コピーする文字列
     */
    public static final void copyToClipboard(final Context context, final String text) {
        ClipboardManager clipboard;
        ClipData.Item item = new ClipData.Item(text);
        // The clip is labelled "text_data" with the plain-text MIME type, and setPrimaryClip
        // replaces whatever was on the clipboard.
        ClipData data = new ClipData(new ClipDescription("text_data",
                new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }), item);
        clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(data);
    }
}
