/*
 * Maps language tags such as "ja" or "zh-tw" to arrays of charset names, filled once in the static
 * block and read through lookup. A tag that is not found as given is retried with only the part
 * before its first hyphen, so region tags fall back to their language entry.
 */
package solberel.util;

import java.util.Hashtable;

public  class Locale2Charset  {
    /**
     * Keys are lower-case tags and values are String arrays. The arrays are handed to callers as
     * stored, so changing one alters every later lookup of that key.
     */
    private static Hashtable map = new Hashtable();

    static {
        map.put("en", new String[] {"iso-8859-1"});
        map.put("en-us", new String[] {"iso-8859-1"});
        map.put("zh-tw", new String[] {"big5"});
        // Some languages carry several candidate charsets, kept in the order listed here.
        map.put("ja", new String[] {"shift_jis", "iso-2022-jp", "euc-jp"});
        
        map.put("ar", new String[] {"iso-8859-6"});
        map.put("be", new String[] {"iso-8859-5"});
        map.put("bg", new String[] {"iso-8859-5"});
        map.put("ca", new String[] {"iso-8859-1"});
        map.put("cs", new String[] {"iso-8859-2"});
        map.put("da", new String[] {"iso-8859-1"});
        map.put("de", new String[] {"iso-8859-1"});
        map.put("el", new String[] {"iso-8859-7"});
        map.put("es", new String[] {"iso-8859-1"});
        map.put("et", new String[] {"iso-8859-1"});
        map.put("fi", new String[] {"iso-8859-1"});
        map.put("fr", new String[] {"iso-8859-1"});
        map.put("he", new String[] {"iso-8859-8"});
        map.put("hr", new String[] {"iso-8859-2"});
        map.put("hu", new String[] {"iso-8859-2"});
        map.put("is", new String[] {"iso-8859-1"});
        map.put("it", new String[] {"iso-8859-1"});
        map.put("iw", new String[] {"iso-8859-8"});
        map.put("ko", new String[] {"euc-kr"});
        map.put("lt", new String[] {"iso-8859-2"});
        map.put("lv", new String[] {"iso-8859-2"});
        map.put("mk", new String[] {"iso-8859-5"});
        map.put("nl", new String[] {"iso-8859-1"});
        map.put("no", new String[] {"iso-8859-1"});
        map.put("pl", new String[] {"iso-8859-2"});
        map.put("pt", new String[] {"iso-8859-1"});
        map.put("ro", new String[] {"iso-8859-2"});
        map.put("ru", new String[] {"iso-8859-5"});
        map.put("sh", new String[] {"iso-8859-5"});
        map.put("sk", new String[] {"iso-8859-2"});
        map.put("sl", new String[] {"iso-8859-2"});
        map.put("sq", new String[] {"iso-8859-2"});
        map.put("sr", new String[] {"iso-8859-5"});
        map.put("sv", new String[] {"iso-8859-1"});
        map.put("tr", new String[] {"iso-8859-9"});
        map.put("uk", new String[] {"iso-8859-5"});
        map.put("zh", new String[] {"gb2312"});
	map.put("th", new String[] {"tis-620", "MS874", "Cp874", "Cp838"});
	map.put("hi", new String[] {"utf-8"});
    }

    public static String[] lookup(String code) {
        // The exact, case-sensitive match is tried first, so "zh-tw" gets big5 instead of the
        // gb2312 of "zh". A null code throws from Hashtable.get.
        String[] charsets =  (String[])map.get(code);
		if ( charsets == null) {
	  		int idx = code.indexOf("-");
			// Only the text before the first hyphen is kept: "zh-cn" becomes "zh" and yields
			// gb2312, while "xx-yy" still yields null.
			if ( idx != -1 ) { code = code.substring(0, idx); charsets =  (String[])map.get(code);}
		}
			// Null means neither the full tag nor its language part is mapped.
			return (charsets);
		}
    }
