package org.pack.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Pinyin of names (pinyin4j), for sorting and searching the phone book: "张三" gives "zhangsan" and "zs". */
public class PinYinManager {
	private static final PinYinManager instance = new PinYinManager();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private PinYinManager() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static PinYinManager getInstance() {
		return instance;
	}

	/** The pinyin of every Chinese character of s; other characters stay, in lower case. */
	public String getFullPinYin(String s) {
		return convert(s, false);
	}

	/** The first letter of each character's pinyin; other characters stay, in lower case. */
	public String getFirstPinYin(String s) {
		return convert(s, true);
	}

	private String convert(String s, boolean firstOnly) {
		StringBuilder sb = new StringBuilder();
		if (s == null) {
			return "";
		}
		for (char ch : s.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (py == null || py.length == 0) {
				sb.append(Character.toLowerCase(ch));
			} else {
				sb.append(firstOnly ? py[0].substring(0, 1) : py[0]);
			}
		}
		return sb.toString();
	}
}
