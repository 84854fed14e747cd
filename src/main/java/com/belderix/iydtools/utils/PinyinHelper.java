package com.belderix.iydtools.utils;

import android.icu.text.Transliterator;

/**
 * Spells Chinese characters in pinyin without tones, leaving other text as it is, so that names
 * can be sorted alongside Latin ones.
 */
public class PinyinHelper {

    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public String toPinyin(String text) {
        return transliterator.transliterate(text);
    }
}
