/*
 * Converts a boxed number to another numeric wrapper or big-number type. It picks a branch by the
 * source object's runtime class name and then by the requested class name. Supported types are
 * Integer, Long, Short, Float, Double, BigDecimal and BigInteger. Narrowing steps keep Java's
 * truncation and overflow rules.
 */
package solberel.util;

import java.math.BigDecimal;
import java.math.BigInteger;

public class MathUtil {

    /**
     * Changes the type of a numeric object to a different numeric type.
     *
     * @param obj
     *   the value represented as a generic Object
     * @param type
     *   the desired type
     */
    public static Object changeType(Object obj, Class type) throws Exception {
	// A null obj throws NullPointerException here, and a null type throws it two lines below.
	Class sclass = obj.getClass();
	String sType = sclass.getName();
	String dType = type.getName();
	// Each source branch below assigns n, but a destination it does not list falls back to the
	// source object itself, so the result is not always an instance of type.
	Number n = null;
	//no changes required
	if ( sType.equals(dType) ) return obj;

	//sType is Integer
        if ( sType.equalsIgnoreCase("java.lang.Integer") ) {
	    Integer in = (Integer) obj;
	    if ( dType.equalsIgnoreCase("java.lang.Long") ) {
		n = new Long(in.longValue());
	    } else if ( dType.equalsIgnoreCase("java.math.BigDecimal") ) {
		// Every int is exact as a double, so 7 becomes BigDecimal 7 with no rounding.
		n = new BigDecimal(in.doubleValue());
	    } else if ( dType.equalsIgnoreCase("java.math.BigInteger")) {
                // Building from the decimal string keeps the value exact.
                n = new BigInteger(in.toString());
            } else if ( dType.equalsIgnoreCase("java.lang.Float") ) {
		n = new Float(in.floatValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Double") ) {
		n = new Double(in.doubleValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Short") ) {
		// shortValue keeps only the low 16 bits, so 70000 becomes 4464.
		n = new Short(in.shortValue());
	    } else {
		n = in;
	    }
        }

	//sType is Long
	else if ( sType.equalsIgnoreCase("java.lang.Long") ) {
	    Long lo = (Long) obj;
	    if ( dType.equalsIgnoreCase("java.lang.Integer") ) {
		// The cast keeps the low 32 bits, so 4294967297L becomes 1.
		n = new Integer((int)lo.longValue());
	    } else if ( dType.equalsIgnoreCase("java.math.BigDecimal") ) {
		// The long constructor is exact, unlike the double-based paths used for Integer, Float,
		// Double and Short sources.
		n = new BigDecimal(lo.longValue());
	    } else if ( dType.equalsIgnoreCase("java.math.BigInteger")) {
                n = new BigInteger(lo.toString());
	    } else if ( dType.equalsIgnoreCase("java.lang.Float") ) {
		n = new Float(lo.floatValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Double") ) {
		n = new Double(lo.doubleValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Short") ) {
		n = new Short((short)lo.longValue());
	    } else {
		n = lo;
	    }
	}
	
	//sType is BigDecimal
	else if ( sType.equalsIgnoreCase("java.math.BigDecimal") ) {
	    BigDecimal bd = (BigDecimal) obj;
	    if ( dType.equalsIgnoreCase("java.lang.Integer") ) {
		// intValue drops the fraction and then keeps the low bits, so 3.99 becomes 3.
		n = new Integer(bd.intValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Long") ) {
		n = new Long(bd.longValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Double") ) {
		n = new Double(bd.doubleValue());
	    } else if ( dType.equalsIgnoreCase("java.math.BigInteger")) {
                // toBigInteger truncates toward zero, so -2.7 becomes -2.
                n = bd.toBigInteger();
            } else if ( dType.equalsIgnoreCase("java.lang.Float") ) {
		n = new Float(bd.floatValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Short") ) {
		n = new Short(bd.shortValue());
	    } else {
		n = bd;
	    }
	}
	
	//sType is BigInteger
	else if ( sType.equalsIgnoreCase("java.math.BigInteger") ) {
	    BigInteger bi = (BigInteger) obj;
	    if ( dType.equalsIgnoreCase("java.lang.Integer") ) {
		n = new Integer(bi.intValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Long") ) {
		n = new Long(bi.longValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Double") ) {
		n = new Double(bi.doubleValue());
	    } else if ( dType.equalsIgnoreCase("java.math.BigDecimal")) {
                // The result has scale 0, so 12 stays 12 with no decimal places.
                n = new BigDecimal(bi);
            } else if ( dType.equalsIgnoreCase("java.lang.Float") ) {
		n = new Float(bi.floatValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Short") ) {
		n = new Short(bi.shortValue());
	    } else {
		n = bi;
	    }
	}

	//sType is Float 
	else if ( sType.equalsIgnoreCase("java.lang.Float") ) {
	    Float fl = (Float) obj;
	    if ( dType.equalsIgnoreCase("java.lang.Integer") ) {
		// Float-to-int narrowing saturates and maps NaN to 0, so 3e10f becomes 2147483647.
		n = new Integer(fl.intValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Long") ) {
		n = new Long(fl.longValue());
	    } else if ( dType.equalsIgnoreCase("java.math.BigDecimal") ) {
		// The float widens to double exactly, so 0.1f becomes 0.100000001490116119384765625 rather
		// than 0.1.
		n = new BigDecimal(fl.doubleValue());
	    } else if ( dType.equalsIgnoreCase("java.math.BigInteger")) {
                // Going through BigDecimal truncates the fraction toward zero. NaN or infinity
                // makes the BigDecimal constructor throw NumberFormatException.
                n = new BigDecimal(fl.doubleValue()).toBigInteger();
	    } else if ( dType.equalsIgnoreCase("java.lang.Double") ) {
		n = new Double(fl.doubleValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Short") ) {
		n = new Short(fl.shortValue());
	    } else {
		n = fl;
	    }
	}
	//sType is Double 
	else if ( sType.equalsIgnoreCase("java.lang.Double") ) {
	    Double db = (Double) obj;
	    if ( dType.equalsIgnoreCase("java.lang.Integer") ) {
		// Like the float case, 1e10 saturates to 2147483647 and NaN gives 0.
		n = new Integer(db.intValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Long") ) {
		n = new Long(db.longValue());
	    } else if ( dType.equalsIgnoreCase("java.math.BigDecimal")) {
                // The double constructor keeps the full binary value, so 0.1 becomes
                // 0.1000000000000000055511151231257827021181583404541015625 rather than 0.1.
                n = new BigDecimal(db.doubleValue());
            } else if ( dType.equalsIgnoreCase("java.math.BigInteger")) {
                // NaN or infinity throws NumberFormatException here, and finite values lose their
                // fraction toward zero.
                n = new BigDecimal(db.doubleValue()).toBigInteger();
	    } else if ( dType.equalsIgnoreCase("java.lang.Float") ) {
		n = new Float(db.floatValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Short") ) {
		n = new Short(db.shortValue());
	    } else {
		n = db;
	    }
	}
	//sType is Short 
	else if ( sType.equalsIgnoreCase("java.lang.Short") ) {
	    Short sh = (Short) obj;
	    if ( dType.equalsIgnoreCase("java.lang.Integer") ) {
		n = new Integer(sh.intValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Long") ) {
		n = new Long(sh.longValue());
	    } else if ( dType.equalsIgnoreCase("java.math.BigDecimal")) {
                n = new BigDecimal(sh.doubleValue());
            } else if ( dType.equalsIgnoreCase("java.math.BigInteger")) {
                n = new BigInteger(sh.toString());
	    } else if ( dType.equalsIgnoreCase("java.lang.Double") ) {
		n = new Double(sh.doubleValue());
	    } else if ( dType.equalsIgnoreCase("java.lang.Short") ) {
		n = new Short(sh.shortValue());
	    } else {
		n = sh;
	    }
	}
	//else no conversions for other types, just return the object
	else {
	    // Sources outside the seven listed types, such as Byte or String, come back unchanged
	    // whatever type was asked for.
	    return obj;
	}
	// The converted value is typed as Number internally but returned as Object, so callers must
	// cast it.
	return n;
    }
}
