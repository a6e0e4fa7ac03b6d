package solberel.connectorinstaller;

import java.util.Enumeration;

import solberel.util.OrderedProperties;

/**
 * The attributes of one obj.conf or magnus.conf directive, such as
 * <code>fn="load-modules" shlib="..." funcs="..."</code>, in their order.
 */
class ObjLineProperties extends OrderedProperties {

    /**
     * Reads the pairs <code>name=value</code> or <code>name="value"</code>;
     * the quotes are dropped.
     */
    void fromString(String attrs) {
        int i = 0;
        int n = attrs.length();
        while (true) {
            while (i < n && Character.isWhitespace(attrs.charAt(i)))
                i++;
            int eq = attrs.indexOf('=', i);
            if (i >= n || eq < 0)
                break;
            String key = attrs.substring(i, eq).trim();
            int end;
            i = eq + 1;
            if (i < n && attrs.charAt(i) == '"') {
                end = attrs.indexOf('"', ++i);
                if (end < 0)
                    end = n;
                put(key, attrs.substring(i, end));
                i = end + 1;
            } else {
                end = i;
                while (end < n && !Character.isWhitespace(attrs.charAt(end)))
                    end++;
                put(key, attrs.substring(i, end));
                i = end;
            }
        }
    }

    /**
     * @return the pairs as <code>name="value" ...</code>
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (Enumeration e = keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(key).append("=\"").append(get(key)).append('"');
        }
        return sb.toString();
    }
}
