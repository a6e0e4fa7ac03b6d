/*
 * Edits a comma-separated list by whole element, stores it unquoted, and returns it wrapped in
 * double quotes after each edit.
 */
package solberel.connectorinstaller;

class QuotedList {
    String list;
    QuotedList(String l) {
        list = (l != null)? CIUtil.unquoteString(l) : "";
    }

    String removeElement(String e) {
        // Padding both sides with commas matches whole elements only, and the match index equals
        // the element's start in the list.
        int i=(","+list+",").indexOf(","+e+",");
        if (i >= 0) {
            StringBuffer listBuf = new StringBuffer(list);
            listBuf.delete(i, i+e.length());
            try {
                // Drops the separator left behind: removing "b" from "a,b" leaves "a,", and its
                // comma is deleted.
                if (i == 0 || --i >= 0)
                    if (listBuf.charAt(i) == ',')
                        listBuf.deleteCharAt(i);
            }
            catch (Exception el) {}
            list = listBuf.toString();
        }       
        return toString();
    }

    String appendElement(String e) {        
        if (list.length() > 0) {
            list = list+","+e;
        }
        else {
            list = e;
        }
        return toString();
    }

    public String toString() {
        return "\""+list+"\"";
    }
}
