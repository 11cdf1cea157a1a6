package com.galmera.applauncher.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in pinyin so that Chinese app names sort and index under A-Z.
 */
public class ConvertPinYin {

	/**
	 * Each Chinese character becomes its pinyin in lower case without tones, written with v for ü.
	 * Every other character is kept as it is. "" gives "".
	 */
	public static String getSpells(String name) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			return PinyinHelper.toHanYuPinyinString(name, format, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// not thrown for a format without tone marks
			return name;
		}
	}
}
